/*
 * Checks each widget job end to end. setUp clears the providers' static state and the weather
 * singleton, home runs the HomeScreen steps with chosen settings, and each test then redraws a
 * style and reads the texts its canvas recorded, or reads the load states by reflection. LEGACY
 * graphics mode is needed because only the legacy shadow canvas keeps a history of drawn text.
 * Beijing (2151330) comes back as -2°C; London, by id 44418 or by position, comes back as 8°C,
 * which is 46°F: (46 − 32) × 5 / 9 ≈ 7.8, rounded to 8.
 */
package app.theme.rolling.waves.tfboyswangyuan;

import static app.theme.rolling.waves.tfboyswangyuan.HomeScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.AlarmClock;
import android.text.format.DateFormat;

import app.theme.weather.pref.WeatherLocationPreference;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLegacyCanvas;

import unnamed.SettingsHelper;
import unnamed.WeatherManager;
import weatherstub.WeatherServiceStub;

/** The jobs of shared/PLAN.md, through the app's own classes, the real WeatherLib and the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WidgetJobsTest {
    /**
     * Static, so the weather service starts only on the first setUp; JUnit builds a new test
     * instance for each test.
     */
    private static boolean stubStarted;
    private static final Class<?> STYLE1 = ClockWeatherWidgetProvider.class;
    private static final Class<?> STYLE2 = ClockWeatherWidgetProvider2.class;
    private Context context;

    @Before
    public void setUp() throws Exception {
        if (!stubStarted) {
            WeatherServiceStub.start();
            stubStarted = true;
        }
        context = RuntimeEnvironment.getApplication();
        // The providers keep the bitmap, canvas, clock intent, last location and battery level in
        // static fields that outlive a test; clearing them makes each test draw afresh and load
        // its first city.
        for (Class<?> provider : new Class<?>[] {STYLE1, STYLE2}) {
            for (String field : new String[] {"bitmap", "canvas", "clockIntent"}) {
                set(provider, field, null);
            }
            set(provider, "lastLocation", "");
            set(provider, "batteryLevel", 0);
        }
        set(STYLE1, "pendingIntentReady", false);
        set(STYLE2, "intentInitialized", false);
        // States go back to UNKOWN so awaitLoaded waits for this test's load, not one left from
        // the previous test; clearing WeatherManager's instance makes the next getInstance build a
        // client on this test's application.
        ClockWeatherWidgetProvider.setWeatherState(ClockWeatherWidgetProvider.WeatherState.UNKOWN);
        ClockWeatherWidgetProvider2.setLoadState(ClockWeatherWidgetProvider2.LoadState.UNKOWN);
        set(WeatherManager.class, "instance", null);
    }

    private static void set(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        // The receiver is null because every field set here is static.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Places both styles for the given settings and waits for their weather. */
    private int[] home(String location, String unit, String position, boolean clockApp) throws Exception {
        // Settings, position and the clock app go in before the widgets are placed, and the
        // battery broadcast is sticky, so the first load and draw see all of them.
        settings(context, location, unit);
        position(context, position);
        if (clockApp) {
            installClockApp(context);
        }
        battery(context, 76);
        int[] ids = placeWidgets(context);
        startService();
        awaitLoaded();
        return ids;
    }

    /** The texts of one full redraw of a style. */
    private List<String> redraw(Class<?> provider) {
        // Resetting before the refresh leaves only this redraw's texts; the canvas field is filled
        // only once the style has drawn, so home must have run.
        ShadowLegacyCanvas canvas = Shadow.extract(state(provider, "canvas"));
        canvas.resetCanvasHistory();
        if (provider == STYLE1) {
            ClockWeatherWidgetProvider.refreshWidget(context);
        } else {
            ClockWeatherWidgetProvider2.refreshViews(context);
        }
        return drawn(provider);
    }

    private static List<String> drawn(Class<?> provider) {
        ShadowLegacyCanvas canvas = Shadow.extract(state(provider, "canvas"));
        List<String> texts = new ArrayList<>();
        // Texts in drawing order, so the last one is the last text drawn.
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** The temperature or state text that a style shows now: the last text of its last redraw. */
    private static String shown(Class<?> provider) {
        List<String> texts = drawn(provider);
        // Throws IndexOutOfBoundsException when nothing was drawn since the last reset.
        return texts.get(texts.size() - 1);
    }

    /** Asserts the texts hold the current time in each pattern, read before or after the redraw. */
    private static void assertNow(List<String> texts, Date before, String... patterns) {
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            String now = format.format(new Date());
            // Either the time read after the redraw or the one read before passes, so a minute
            // change during the redraw does not fail the test: at 10:59:59 before and 11:00:00
            // now, the drawn "10" matches the earlier read.
            assertTrue(texts + " lacks " + now, texts.contains(now) || texts.contains(format.format(before)));
        }
    }

    @Test
    public void style1DrawsClockDateBatteryAndTemperature() throws Exception {
        // Beijing in Celsius, no device position and no clock app.
        int[] ids = home("2151330,Beijing", "C", null, false);
        Date before = new Date();
        List<String> texts = redraw(STYLE1);
        // The hour pattern follows the device's 24-hour setting, and the AM/PM text appears only
        // in 12-hour mode.
        String hour = DateFormat.is24HourFormat(context) ? "HH" : "hh";
        assertNow(texts, before, hour, "mm", "EEEE", "MM", "yyyy");
        assertEquals(!DateFormat.is24HourFormat(context), texts.contains(new SimpleDateFormat("a", Locale.ENGLISH).format(new Date())));
        // "76%" is the level sent by home, and "-2°C" is Beijing's °F value converted.
        assertTrue(texts.containsAll(List.of("~", "76%", "-2°C")));
        assertNotNull(widgetBitmap(ids[0], R.id.widget));
    }

    @Test
    public void style2DrawsOnItsOwnLayout() throws Exception {
        int[] ids = home("2151330,Beijing", "C", null, false);
        Date before = new Date();
        List<String> texts = redraw(STYLE2);
        // Style 2 draws month and day together, e.g. "Mar 07", and no year.
        assertNow(texts, before, DateFormat.is24HourFormat(context) ? "HH" : "hh", "mm", "EEEE", "MMM dd");
        assertTrue(texts.containsAll(List.of("76%", "-2°C")));
        assertNotNull(widgetBitmap(ids[1], R.id.widget_2));
        // Style 1's view has no style-2 image view, so each style draws on its own layout.
        assertNull(widgetView(ids[0]).findViewById(R.id.widget_2));
    }

    @Test
    public void cityWeatherInTheUnitSetting() throws Exception {
        home("2151330,Beijing", "C", null, false);
        WeatherManager weather = WeatherManager.getInstance(context);
        // The forecast request of the same load has also arrived, with three days.
        assertEquals("Beijing", weather.getCurrentWeather().weather.location.getCity());
        assertEquals(3, weather.getForecast().getForecast().size());
        assertEquals("-2°C", shown(STYLE1));
        assertEquals("-2°C", shown(STYLE2));
        // Setting LOADDING first makes awaitLoaded wait for the London answer instead of returning
        // at once on the earlier SUCESSED.
        ClockWeatherWidgetProvider.setWeatherState(ClockWeatherWidgetProvider.WeatherState.LOADDING);
        ClockWeatherWidgetProvider.refreshWeather(context, "44418");
        ClockWeatherWidgetProvider2.setLoadState(ClockWeatherWidgetProvider2.LoadState.LOADDING);
        ClockWeatherWidgetProvider2.requestWeatherForCity(context, "44418");
        awaitLoaded();
        assertEquals("8°C", shown(STYLE1));
        assertEquals("8°C", shown(STYLE2));
        // The city id stays 44418, so no reload happens; only the unit changes, and the stored
        // 46°F is drawn unconverted.
        settings(context, "44418,London", "F");
        assertTrue(redraw(STYLE1).contains("46°F"));
        assertTrue(redraw(STYLE2).contains("46°F"));
    }

    @Test
    public void weatherFromTheDeviceLocation() throws Exception {
        // No city setting, only a network position near London: the widgets search for cities by
        // position and load the first one's weather.
        home("", "C", "51.5,-0.1", false);
        assertEquals("SUCESSED", state(STYLE1, "weatherState").toString());
        assertEquals("SUCESSED", state(STYLE2, "loadState").toString());
        assertTrue(redraw(STYLE1).contains("8°C"));
        assertTrue(redraw(STYLE2).contains("8°C"));
        assertEquals("London", WeatherManager.getInstance(context).getCurrentWeather().weather.location.getCity());
    }

    @Test
    public void noProviderShowsNoLocation() throws Exception {
        // No city and every provider disabled, so both styles stop at NOPROVIDER without sending a
        // request.
        home("", "C", null, false);
        assertEquals("NOPROVIDER", state(STYLE1, "weatherState").toString());
        assertEquals("NOPROVIDER", state(STYLE2, "loadState").toString());
        assertTrue(redraw(STYLE1).contains("No location"));
        assertTrue(redraw(STYLE2).contains("No location"));
    }

    @Test
    public void failedRequestShowsNoData() throws Exception {
        // An id the weather service doesn't know ends in the error callbacks.
        home("999999,Nowhere", "C", null, false);
        assertEquals("FAILED", state(STYLE1, "weatherState").toString());
        assertEquals("FAILED", state(STYLE2, "loadState").toString());
        assertTrue(redraw(STYLE1).contains("No data"));
        assertTrue(redraw(STYLE2).contains("No data"));
    }

    @Test
    public void clockTapOpensTheClockApp() throws Exception {
        int[] ids = home("2151330,Beijing", "C", null, true);
        // With the clock app registered, style 2's clock area starts the show-alarms activity.
        widgetView(ids[1]).findViewById(R.id.widget_clock_2).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void noClockAppNoClockClick() throws Exception {
        int[] ids = home("2151330,Beijing", "C", null, false);
        // Without the clock app the clock area gets no click listener, while the weather area
        // always gets one.
        assertFalse(widgetView(ids[0]).findViewById(R.id.widget_clock).hasOnClickListeners());
        assertTrue(widgetView(ids[0]).findViewById(R.id.widget_weather).hasOnClickListeners());
    }

    @Test
    public void weatherTapShowsWeatherAndForecast() throws Exception {
        int[] ids = home("2151330,Beijing", "C", null, false);
        Activity activity = tapWeather(ids[0], R.id.widget_weather);
        // City, temperature in the unit setting and condition, then one line per forecast day with
        // its low and high.
        assertEquals("Beijing\n-2°C\nSunny", text(activity, R.id.weather_now));
        assertEquals("Sunny  -8°C / 1°C\nCloudy  -7°C / 2°C\nSnow  -6°C / -1°C", text(activity, R.id.weather_forecast));
    }

    @Test
    public void serviceRedrawsOnTimeTickAndBattery() throws Exception {
        home("2151330,Beijing", "C", null, false);
        // Both histories are cleared so only texts drawn after this point are checked.
        for (Class<?> provider : new Class<?>[] {STYLE1, STYLE2}) {
            ((ShadowLegacyCanvas) Shadow.extract(state(provider, "canvas"))).resetCanvasHistory();
        }
        // The update service redraws both styles on each minute tick; idling runs its receiver.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawn(STYLE1).contains("76%") && drawn(STYLE2).contains("76%"));
        // A battery change redraws both styles by itself, without a tick.
        battery(context, 42);
        assertTrue(drawn(STYLE1).contains("42%") && drawn(STYLE2).contains("42%"));
    }

    @Test
    public void alarmReloadsWeatherUntilTheLastWidgetGoes() throws Exception {
        home("2151330,Beijing", "C", null, false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // A second ENABLED starts the service again and schedules again, but the equal
        // PendingIntent replaces the alarm, so exactly one remains.
        new ClockWeatherWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals(WidgetUpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        // A fresh service receives the alarm's intent.
        WidgetUpdateService service = startService();
        // fireAlarm sends the refresh intent, and deliver hands it over; the service sets both
        // styles loading at once.
        alarms.fireAlarm(alarm);
        deliver(service);
        assertEquals("LOADDING", state(STYLE1, "weatherState").toString());
        assertEquals("LOADDING", state(STYLE2, "loadState").toString());
        awaitLoaded();
        assertEquals("SUCESSED", state(STYLE1, "weatherState").toString());

        // Disabling each style drops its bitmap; after the last one no alarm remains.
        for (Class<?> provider : new Class<?>[] {STYLE1, STYLE2}) {
            ((android.appwidget.AppWidgetProvider) provider.getConstructor().newInstance())
                    .onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
            assertNull(state(provider, "bitmap"));
        }
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void onlyAChangedCityReloads() throws Exception {
        home("2151330,Beijing", "C", null, false);
        // Redrawing with an unchanged city starts no load, so both states stay SUCESSED.
        redraw(STYLE1);
        redraw(STYLE2);
        assertEquals("SUCESSED", state(STYLE1, "weatherState").toString());
        assertEquals("SUCESSED", state(STYLE2, "loadState").toString());
        // A different city id makes the next redraw start a load.
        settings(context, "44418,London", "C");
        redraw(STYLE1);
        redraw(STYLE2);
        assertEquals("LOADDING", state(STYLE1, "weatherState").toString());
        assertEquals("LOADDING", state(STYLE2, "loadState").toString());
        awaitLoaded();
        assertTrue(redraw(STYLE1).contains("8°C"));
    }

    @Test
    public void loadingGuardsAgainstASecondRequest() throws Exception {
        settings(context, "2151330,Beijing", "C");
        // With both styles already LOADDING, fetchWeather and loadWeather must send nothing: after
        // about half a second of idling no weather is stored and the state has not moved.
        ClockWeatherWidgetProvider.setWeatherState(ClockWeatherWidgetProvider.WeatherState.LOADDING);
        ClockWeatherWidgetProvider2.setLoadState(ClockWeatherWidgetProvider2.LoadState.LOADDING);
        ClockWeatherWidgetProvider.fetchWeather(context);
        ClockWeatherWidgetProvider2.loadWeather(context);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(WeatherManager.getInstance(context).getCurrentWeather());
        assertEquals("LOADDING", state(STYLE1, "weatherState").toString());
    }

    @Test
    public void settingRules() {
        // getCityId trims the part before the comma and gives "" for null or an empty value.
        assertEquals("2151330", WeatherLocationPreference.getCityId(" 2151330 ,Beijing"));
        assertEquals("44418", WeatherLocationPreference.getCityId("44418"));
        assertEquals("", WeatherLocationPreference.getCityId(null));
        assertEquals("", WeatherLocationPreference.getCityId(""));
        // 28°F: (28 − 32) × 5 = −20, / 9 = −2.22, rounded to −2; 0°F gives −17.78, rounded to −18;
        // without conversion the value is unchanged.
        assertEquals(-2, SettingsHelper.convertTemperature(28, true));
        assertEquals(-18, SettingsHelper.convertTemperature(0, true));
        assertEquals(28, SettingsHelper.convertTemperature(28, false));
    }
}
