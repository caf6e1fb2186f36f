/*
 * Drives the whole app as a launcher would: it writes the weather settings, sets the device
 * position, registers a clock app, places one widget of each style, starts the update service,
 * sends a battery level, then idles the main looper until both styles finish loading. run saves
 * both widget bitmaps and a drawn weather screen as PNG files and prints the load states and
 * screen text. Its static helpers are the steps WidgetJobsTest calls. Their order matters:
 * settings and position must be in place before the widgets are placed, because placing them
 * starts the first load.
 */
package app.theme.rolling.waves.tfboyswangyuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.SettingsHelper;
import weatherstub.WeatherServiceStub;

/**
 * The start: runs the app in Robolectric as a phone's home screen would (README "Run"). It is kept
 * out of the plain test run; the tests use its steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {

    /**
     * The system properties weather.location, weather.unit and device.position override the
     * defaults; with no device.position every location provider is disabled, so only the city
     * setting yields weather.
     */
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The weather service must be answering before the first request goes out.
        WeatherServiceStub.start();
        settings(context, System.getProperty("weather.location", "2151330,Beijing"), System.getProperty("weather.unit", "C"));
        position(context, System.getProperty("device.position"));
        installClockApp(context);
        int[] ids = placeWidgets(context);
        // Placing the widgets enables the providers, which queues the service's start intents;
        // startService hands those over.
        startService();
        // Sticky, so a receiver registered after this broadcast still receives the level.
        battery(context, 76);
        awaitLoaded();

        // Relative to the working directory; mkdirs does nothing when the directory already
        // exists.
        File dir = new File("target/home");
        dir.mkdirs();
        save(widgetBitmap(ids[0], R.id.widget), new File(dir, "widget-1.png"));
        save(widgetBitmap(ids[1], R.id.widget_2), new File(dir, "widget-2.png"));
        System.out.println("style 1: " + state(ClockWeatherWidgetProvider.class, "weatherState"));
        System.out.println("style 2: " + state(ClockWeatherWidgetProvider2.class, "loadState"));

        // Tapping style 1's weather area opens WeatherActivity with the intent the widget's
        // PendingIntent started.
        Activity activity = tapWeather(ids[0], R.id.widget_weather);
        View screen = activity.getWindow().getDecorView();
        // No window lays out the activity, so it is measured and laid out at 1080 × 1920 here; the
        // white fill gives the PNG a background where views draw none.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFFFFFFFF);
        screen.draw(new Canvas(shot));
        save(shot, new File(dir, "weather.png"));
        System.out.println("weather screen:\n" + text(activity, R.id.weather_now) + "\n" + text(activity, R.id.weather_forecast));
    }

    /** Writes the system settings that a launcher's weather settings hold; an empty location is none. */
    static void settings(Context context, String location, String unit) {
        // An empty or null location is written as null, the same as never set, so the widgets fall
        // back to the device position.
        Settings.System.putString(context.getContentResolver(), SettingsHelper.KEY_LOCATION,
                location == null || location.isEmpty() ? null : location);
        Settings.System.putString(context.getContentResolver(), SettingsHelper.KEY_TEMP_UNIT, unit);
    }

    /** With "lat,lon", the network provider alone is enabled at that position; with null, none is. */
    static void position(Context context, String latLon) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Every provider is disabled first, so a null position leaves getBestProvider nothing and
        // the widgets end in NOPROVIDER.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, false);
        }
        if (latLon != null && !latLon.isEmpty()) {
            // Expects "lat,lon", e.g. "51.5,-0.1"; a value without a comma throws
            // ArrayIndexOutOfBoundsException.
            String[] parts = latLon.split(",");
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            shadowOf(manager).simulateLocation(location);
        }
    }

    static void installClockApp(Context context) {
        // Registers a resolvable activity for ACTION_SHOW_ALARMS; without it the widgets give the
        // clock area no click.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "clock.app";
        info.activityInfo.name = "clock.app.Alarms";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(AlarmClock.ACTION_SHOW_ALARMS), info);
    }

    /** Places one widget of each style and tells each provider that it is enabled. */
    static int[] placeWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each widget gets its style's own layout; index 0 is style 1 and index 1 is style 2, as
        // the callers assume.
        int[] ids = {shadowOf(manager).createWidget(ClockWeatherWidgetProvider.class, R.layout.widget_main),
                shadowOf(manager).createWidget(ClockWeatherWidgetProvider2.class, R.layout.widget_main_2)};
        // Fresh provider instances are enough because the widget state they keep lives in static
        // fields.
        for (AppWidgetProvider provider : new AppWidgetProvider[] {new ClockWeatherWidgetProvider(), new ClockWeatherWidgetProvider2()}) {
            provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        }
        return ids;
    }

    /** Does the system's part: creates the service and hands it every intent that was sent to it. */
    static WidgetUpdateService startService() {
        // create() runs the service's onCreate before any intent reaches it.
        WidgetUpdateService service = Robolectric.buildService(WidgetUpdateService.class).create().get();
        deliver(service);
        return service;
    }

    static void deliver(WidgetUpdateService service) {
        // Drains the started-service intents in order, each with start id 1; intents sent after it
        // returns need another call.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    static void battery(Context context, int percent) {
        // 76% is sent as level 152 of scale 200, so the reader must divide by the scale and not
        // assume 100.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent * 2).putExtra(BatteryManager.EXTRA_SCALE, 200));
        // Idling runs the receivers on the main looper before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until both styles have left LOADDING, ten seconds at most, then a
     * little longer for the forecasts that the same loads asked for.
     */
    static void awaitLoaded() throws InterruptedException {
        // i caps the wait at 500 passes of 20 ms, about ten seconds; settled counts passes with
        // both styles out of LOADDING and never resets, so the tenth such pass ends the loop. A
        // timeout just returns and leaves the callers' assertions to fail.
        for (int i = 0, settled = 0; i < 500 && settled < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // States are compared by name through reflection, so this method needs neither
            // provider's enum type.
            if (!"LOADDING".equals(state(ClockWeatherWidgetProvider.class, "weatherState").toString())
                    && !"LOADDING".equals(state(ClockWeatherWidgetProvider2.class, "loadState").toString())) {
                settled++;
            }
            Thread.sleep(20);
        }
    }

    static Object state(Class<?> provider, String field) {
        try {
            Field f = provider.getDeclaredField(field);
            f.setAccessible(true);
            // The receiver is null because the fields are static; a missing field becomes an
            // AssertionError that fails the test.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static View widgetView(int id) {
        // The view Robolectric inflated from the last RemoteViews sent to that widget id.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
    }

    static Bitmap widgetBitmap(int id, int imageId) {
        // Each widget's picture is a Bitmap shown by one ImageView; any other drawable makes the
        // cast fail.
        return ((BitmapDrawable) ((ImageView) widgetView(id).findViewById(imageId)).getDrawable()).getBitmap();
    }

    /** Taps a widget's area and opens the activity that its PendingIntent names. */
    static Activity tapWeather(int id, int areaId) {
        widgetView(id).findViewById(areaId).performClick();
        // The click's PendingIntent is recorded as a started activity; buildActivity then runs the
        // full lifecycle with that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WeatherActivity.class, started).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void save(Bitmap bitmap, File file) throws Exception {
        // The quality argument is ignored for PNG, which is lossless; try-with-resources closes
        // the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
