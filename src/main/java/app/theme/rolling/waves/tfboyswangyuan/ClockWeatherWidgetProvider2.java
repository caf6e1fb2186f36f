/*
 * Renders the second clock-and-weather widget style into one shared bitmap and sends it to every
 * instance of this provider as a RemoteViews image. Each update runs createViews, which may notice
 * a new city, then buildViews, where applyFormats sets the time and date patterns and may start a
 * weather load, then renderBitmap and drawContent, and finally pushViews. All state is static and
 * shared within the process: the bitmap and canvas, lastLocation, is12Hour, batteryLevel and
 * loadState. Text is placed at fixed points of a 510 by 296 layout, scaled to the size of the
 * decoded background image.
 */
package app.theme.rolling.waves.tfboyswangyuan;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.lang.reflect.Field;
import java.util.Locale;

import unnamed.CurrentWeatherCallback;
import unnamed.DateTextHelper;
import unnamed.DimensionUtil;
import unnamed.ForecastCallback;
import unnamed.FontLoader;
import unnamed.ClockIntentFactory;
import unnamed.WeatherManager;
import unnamed.SettingsHelper;
import unnamed.WidgetAlarmHelper;
import unnamed.LocationSearchCallback;

public class ClockWeatherWidgetProvider2 extends AppWidgetProvider {
    private static boolean intentInitialized = false;
    private static PendingIntent clockIntent;
    private static final float refWidth = DimensionUtil.dpToPx(1080f);
    private static final float refWidgetWidth = DimensionUtil.dpToPx(510f);
    private static final float refWidgetHeight = DimensionUtil.dpToPx(296f);
    /**
     * The widget width grows by 20% above a screen width of 1080, but its height only above 1920.
     * Between those widths the ratio falls from about 296/510 ≈ 0.58 to about 296/612 ≈ 0.48.
     */
    private static final float widgetWidth = DimensionUtil.getScreenWidth() > 1080 ? (refWidgetWidth * 120 / 100) : refWidgetWidth;
    private static final float widgetHeight = DimensionUtil.getScreenWidth() > 1920 ? (refWidgetHeight * 120 / 100) : refWidgetHeight;
    private static final float ratio = widgetHeight / widgetWidth;
    private static final float scaleFactor = widgetWidth / refWidth;
    /**
     * This is the screen width scaled by widgetWidth/refWidth (about 510/1080 ≈ 0.47 when
     * unscaled), capped at widgetWidth. A 1080 wide screen gives about 510.
     */
    private static final int canvasWidth = Math.min((int) (DimensionUtil.getScreenWidth() * scaleFactor), (int) widgetWidth);
    /**
     * The canvas height keeps the widget's height to width ratio. For example, 510 × 0.58 ≈ 296.
     */
    private static final int canvasHeight = (int) (canvasWidth * ratio);
    private static final int padding = DimensionUtil.dpToPx(8f);
    /**
     * Holds the city id seen by the last createViews that started a fetch; createViews compares
     * the current setting against it, so a fetch starts only on a change.
     */
    private static String lastLocation = "";
    /**
     * Set by applyFormats on every build from the system 24-hour setting, and read by drawContent
     * to decide whether the AM/PM mark is drawn.
     */
    private static boolean is12Hour = false;
    private static String[] weekDays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * The bitmap and the canvas over it are shared by every render and every widget instance;
     * renderBitmap creates them when null and releaseBitmap drops them.
     */
    private static Bitmap bitmap;
    private static Canvas canvas;
    /**
     * Both are the layout size in dp, about 510 and 296, and drawContent divides by them to turn a
     * layout coordinate into a pixel offset inside the background image.
     */
    private static final int refWidthPx = DimensionUtil.pxToDp(refWidgetWidth);
    private static final int designHeightPx = DimensionUtil.pxToDp(refWidgetHeight);
    /**
     * Written by updateWithBattery and updateBatteryLevel just before they render, and read by
     * drawContent.
     */
    public static int batteryLevel;
    /**
     * drawContent compares the temperature unit setting with this value to choose Celsius
     * conversion.
     */
    private static String celsiusUnit = "C";
    private static String fahrenheitUnit = "F";

    /**
     * Progress of the weather load: loadWeather sets LOADDING, its failure branches set FAILED or
     * NOPROVIDER, and drawContent reads it only when no weather is cached, to pick the placeholder
     * text.
     */
    public enum LoadState {
        UNKOWN,
        LOADDING,
        SUCESSED,
        FAILED,
        NOPROVIDER
    }

    /**
     * Starting at UNKOWN lets the first build with no cached weather start a load from
     * applyFormats; once any other state is set, that automatic load no longer happens.
     */
    private static LoadState loadState = LoadState.UNKOWN;

    /**
     * This returns the given state so that callers can set it and use it in one expression.
     */
    public static LoadState setLoadState(LoadState state) {
        loadState = state;
        return state;
    }

    /**
     * Sends views the caller already built, for example from getViews, to all instances.
     */
    public static void updateWidget(Context context, RemoteViews views) {
        pushViews(context, views);
    }

    /**
     * Calls requestWeather directly, skipping loadWeather, so loadState is not changed and the
     * LOADDING guard does not apply.
     */
    public static void requestWeatherForCity(Context context, String city) {
        requestWeather(context, city);
    }

    /**
     * Builds through createViews without sending the result, so a changed city still starts a
     * fetch here.
     */
    public static RemoteViews getViews(Context context) {
        return createViews(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // All instances share one image, so the ids are ignored and the service redraws every
        // instance with its own last battery level.
        WidgetUpdateService.requestUpdate(context);
    }

    /**
     * Size changes are ignored; the bitmap keeps the size fixed by canvasWidth, canvasHeight and
     * padding.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance is placed: the service starts receiving time and battery
        // broadcasts, and WidgetAlarmHelper schedules the periodic requests.
        WidgetUpdateService.start(context);
        WidgetAlarmHelper.schedule(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed: the shared bitmap is released and the periodic
        // requests are cancelled.
        releaseBitmap();
        WidgetAlarmHelper.cancel(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * The battery level is stored before drawing so that this render shows it.
     */
    public static void updateWithBattery(Context context, boolean loadWeather, int level) {
        batteryLevel = level;
        // With loadWeather true, applyFormats starts a load even when the city and the cached
        // weather are unchanged, unless one is already LOADDING.
        pushViews(context, buildViews(context, loadWeather));
    }

    public static void updateBatteryLevel(Context context, int level) {
        batteryLevel = level;
        // Goes through createViews, so a battery change starts a fetch only when the city setting
        // changed or nothing has been tried yet.
        pushViews(context, createViews(context));
    }

    public static void refreshViews(Context context) {
        // The service calls this on every time broadcast; createViews keeps it from fetching
        // unless the city changed or no load has been tried with no weather cached.
        pushViews(context, createViews(context));
    }

    /**
     * Nulling both fields makes the next renderBitmap allocate a fresh bitmap and canvas.
     */
    private static void releaseBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (canvas != null) canvas = null;
    }

    private static RemoteViews buildViews(Context context, boolean loadWeather) {
        // A fresh RemoteViews carrying the whole widget is built for each update, because
        // updateAppWidget replaces what the instances showed before.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_2);
        // applyFormats must run before renderBitmap: it sets the time and date patterns and
        // is12Hour that drawContent reads.
        applyFormats(context, loadWeather);
        views.setImageViewBitmap(R.id.widget_2, renderBitmap(context));
        // The clock intent is built only once per process, even when the factory returns null. In
        // that case the clock area never gets a click handler.
        if (!intentInitialized) {
            clockIntent = ClockIntentFactory.create(context);
            intentInitialized = true;
        }
        if (clockIntent != null) views.setOnClickPendingIntent(R.id.widget_clock_2, clockIntent);
        // The weather area opens WeatherActivity; this PendingIntent is requested again on every
        // build.
        views.setOnClickPendingIntent(R.id.widget_weather_2, createClickIntent(context));
        return views;
    }

    private static RemoteViews createViews(Context context) {
        // Only the id part of the setting is compared: "2151330,Beijing" gives "2151330", so
        // renaming the city without changing its id starts no fetch.
        String preference = SettingsHelper.getLocationSetting(context.getContentResolver());
        String location = WeatherLocationPreference.getCityId(preference);
        RemoteViews views;
        // A fetch is requested only when the configured city differs from lastLocation. The first
        // build with no city and no previous city, or an unchanged city, redraws from cached
        // weather.
        if ((TextUtils.isEmpty(location) && TextUtils.isEmpty(lastLocation)) || lastLocation.equals(location)) {
            views = buildViews(context, false);
        } else {
            // lastLocation is updated before building, so when the nested loadWeather calls
            // createViews again the city already matches and no second fetch starts. Clearing a
            // city that was set also lands here, storing an empty lastLocation, and loadWeather
            // then falls back to the device location.
            lastLocation = location;
            views = buildViews(context, true);
        }
        return views;
    }

    private static void applyFormats(Context context, Boolean loadWeather) {
        boolean is24Hour = DateFormat.is24HourFormat(context);
        // The pattern is set again on every build, so a change to the system 24-hour setting shows
        // at the next redraw.
        if (is24Hour) {
            DateTextHelper.getInstance().setTimePattern("HH", "mm");
            is12Hour = false;
        } else {
            DateTextHelper.getInstance().setTimePattern("hh", "mm");
            is12Hour = true;
        }
        // On a CN locale the month and day carry the 月 and 日 suffixes. All other locales use the
        // short month name.
        if (Locale.getDefault().getCountry().equals("CN")) {
            DateTextHelper.getInstance().setDatePattern("MM月", "dd日", "yyyy");
        } else {
            DateTextHelper.getInstance().setDatePattern("MMM", "dd", "yyyy");
        }
        // The week stays in English on every locale so that its text matches the R.string field
        // names used in drawContent.
        DateTextHelper.getInstance().setWeekPattern("EEE", Locale.ENGLISH);
        DateTextHelper.getInstance().update(context);
        // && binds tighter than ||, so this loads when there is no cached weather and nothing has
        // been tried yet, or whenever the caller asks for it.
        if ((WeatherManager.getInstance(context).getCurrentWeather() == null) && loadState == LoadState.UNKOWN || loadWeather) {
            loadWeather(context);
        }
    }

    private static Bitmap renderBitmap(Context context) {
        // The bitmap is allocated once at the canvas size plus padding on every side and kept
        // until releaseBitmap. With padding = 8 dp, it is 16 dp wider and 16 dp taller than the
        // drawing area.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(canvasWidth + padding * 2, canvasHeight + padding * 2, Bitmap.Config.ARGB_8888);
        }

        if (canvas == null) {
            // The canvas draws straight into the shared bitmap, so the bitmap returned below is
            // the canvas's output.
            canvas = new Canvas(bitmap);
        }

        // The same bitmap and canvas are reused for every update, so clearing to transparent keeps
        // text from the previous frame from showing through.
        bitmap.eraseColor(Color.TRANSPARENT);
        drawContent(context);

        return bitmap;
    }

    private static void drawContent(Context context) {
        String country = Locale.getDefault().getCountry();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_2);
        Matrix matrix = new Matrix();
        // A scale of 1 on both axes leaves the size unchanged, so bw and bh below are the decoded
        // background's own size.
        matrix.postScale(1.0f, 1.0f);
        Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

        int bw = scaledBitmap.getWidth();
        int bh = scaledBitmap.getHeight();
        // The background is centred in the canvas area inside the padding: with padding 8,
        // canvasWidth 510 and bw 500, startX is 8 + 5 = 13. A background wider than canvasWidth
        // gives a smaller or negative offset and is cut at the edges.
        int startX = padding + (canvasWidth - bw) / 2;
        int startY = padding + (canvasHeight - bh) / 2;
        canvas.drawBitmap(scaledBitmap, startX, startY, paint);

        String clockPm = DateTextHelper.getInstance().getAmPm();
        String clockHour = DateTextHelper.getInstance().getHour();
        String clockMinute = DateTextHelper.getInstance().getMinute();
        String date = DateTextHelper.getInstance().getMonthAndDay();
        String week = DateTextHelper.getInstance().getWeek();
        Rect bounds = new Rect();

        // Hour and minute are drawn only together; if either string is empty, neither is drawn.
        if (!TextUtils.isEmpty(clockHour) && !TextUtils.isEmpty(clockMinute)) {
            // draw hour
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.hour_font_type_2)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.hour_font_size_2));
            paint.setColor(context.getResources().getColor(R.color.hour_font_color_2));
            paint.getTextBounds(clockHour, 0, clockHour.length(), bounds);
            // bw * 150 and refWidthPx are both ints, so the offset is truncated. For example, bw =
            // 500 and refWidthPx = 510 give 75000 / 510 = 147 px. The other text positions below
            // follow the same pattern.
            float x = startX + bw * 150 / refWidthPx + DimensionUtil.dpToPx(1f);
            // drawText takes the baseline, so adding the text's bounds height puts the top of the
            // glyphs near layout y 23 rather than above it.
            float y = startY + bh * 23 / designHeightPx + bounds.height() + DimensionUtil.dpToPx(5f);
            canvas.drawText(clockHour, x, y, paint);

            // Draw minute
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.min_font_type_2)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.min_font_size_2));
            paint.setColor(context.getResources().getColor(R.color.min_font_color_2));
            paint.getTextBounds(clockMinute, 0, clockMinute.length(), bounds);
            // The minute sits at layout point (277, 179), below and right of the hour at (150,
            // 23).
            x = startX + bw * 277 / refWidthPx + DimensionUtil.dpToPx(1f);
            y = startY + bh * 179 / designHeightPx + bounds.height() + DimensionUtil.dpToPx(5f);
            canvas.drawText(clockMinute, x, y, paint);
        }

        // The AM/PM mark is drawn only in 12-hour mode, even when getAmPm returns text.
        if (is12Hour && !TextUtils.isEmpty(clockPm)) {
            // Draw pm
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.pm_font_type_2)));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.pm_font_size_2));
            paint.setColor(context.getResources().getColor(R.color.pm_font_color_2));
            paint.getTextBounds(clockPm, 0, clockPm.length(), bounds);
            int xDistance = startX + (bw - clockPm.length()) / 2;
            xDistance += DimensionUtil.dpToPx(4);
            // This centres the text's bounds vertically in the background, then moves down by
            // their height so the baseline lies at the bottom of that box: bh 300 and a height of
            // 20 give startY + 140 + 20, less 1 dp.
            int yDistance = startY + (bh - bounds.height()) / 2;
            yDistance += bounds.height() - DimensionUtil.dpToPx(1);
            // Canvas angles are clockwise, so -50 turns the mark 50 degrees counter-clockwise
            // about its start point.
            drawRotatedText(canvas, clockPm, xDistance, yDistance, paint, -50f);
        }

        if (!TextUtils.isEmpty(week)) {
            // Resolve the week day text through the string resource of the same name
            try {
                // If no such field exists, the exception is printed and the unresolved text is
                // drawn as it is.
                Field field = R.string.class.getField(week);
                int resourceId = (Integer) field.get(null);
                week = context.getResources().getString(resourceId);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.week_font_type_2)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.week_font_size_2));
            paint.setColor(context.getResources().getColor(R.color.week_font_color_2));
            paint.getTextBounds(week, 0, week.length(), bounds);
            float x = startX + bw * 138 / refWidthPx + DimensionUtil.dpToPx(1f);
            float y = startY + bh * 126 / designHeightPx + bounds.height() + DimensionUtil.dpToPx(5f);
            canvas.drawText(week, x, y, paint);
        }

        // A level of 0 or below, including the default before any battery update, hides the
        // battery text.
        if (batteryLevel > 0) {
            String batteryText = batteryLevel + "%";
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.battery_font_type_2)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.battery_font_size_2));
            paint.setColor(context.getResources().getColor(R.color.battery_font_color_2));
            paint.getTextBounds(batteryText, 0, batteryText.length(), bounds);
            float x = startX + bw * 422 / refWidthPx + DimensionUtil.dpToPx(1f);
            float y = startY + bh * 103 / designHeightPx + bounds.height() + DimensionUtil.dpToPx(5f);
            canvas.drawText(batteryText, x, y, paint);
        }

        // On a CN locale the date is drawn with a fresh Paint, so it uses the default typeface
        // instead of the date font. The replacement paint carries over to the weather text below,
        // which sets its own typeface again.
        if (!TextUtils.isEmpty(date)) {
            if (country.equals("CN")) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            } else {
                paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.date_font_type_2)));
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size_2));
            paint.setColor(context.getResources().getColor(R.color.date_font_color_2));
            paint.getTextBounds(date, 0, date.length(), bounds);
            // The date shares layout y 126 with the week and starts further right at x 314, so the
            // two read as one line.
            float x = startX + bw * 314 / refWidthPx + DimensionUtil.dpToPx(1f);
            float y = startY + bh * 126 / designHeightPx + bounds.height() + DimensionUtil.dpToPx(5f);
            canvas.drawText(date, x, y, paint);
        }

        // Cached weather is drawn whatever loadState says, so a failed refresh keeps showing the
        // last temperature; the placeholder appears only when nothing is cached.
        CurrentWeather weather = WeatherManager.getInstance(context).getCurrentWeather();
        if (weather != null) {
            String temperatureUnit = SettingsHelper.getTemperatureUnit(context.getContentResolver());
            // The temperature is truncated to an int before conversion. The flag passed is true
            // only when the unit setting equals "C".
            String temperature = SettingsHelper.convertTemperature((int) weather.weather.temperature.getTemp(), temperatureUnit.equals(celsiusUnit)) + "\u00B0" + temperatureUnit;
            if (!TextUtils.isEmpty(temperature)) {
                paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.temp_font_type_2)));
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp_font_size_2));
                paint.setColor(context.getResources().getColor(R.color.temp_font_color_2));
                paint.getTextBounds(temperature, 0, temperature.length(), bounds);
                float x = startX + bw * 11 / refWidthPx + DimensionUtil.dpToPx(1f);
                float y = startY + bh * 71 / designHeightPx + bounds.height() + DimensionUtil.dpToPx(5f);
                canvas.drawText(temperature, x, y, paint);
            }
        } else {
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.loading_font_type_2)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size_2));
            paint.setColor(context.getResources().getColor(R.color.loading_font_color_2));

            String loading;
            if (loadState == LoadState.FAILED || loadState == LoadState.UNKOWN) {
                loading = context.getResources().getString(R.string.weather_no_data_1);
            } else if (loadState == LoadState.LOADDING) {
                loading = context.getResources().getString(R.string.text_loading);
            } else if (loadState == LoadState.NOPROVIDER) {
                loading = context.getResources().getString(R.string.weather_no_location);
            } else {
                // SUCESSED with no cached weather draws an empty string.
                loading = "";
            }
            paint.getTextBounds(loading, 0, loading.length(), bounds);

            // Same layout point as the temperature, so the placeholder takes the temperature's
            // place.
            float x = startX + bw * 11 / refWidthPx + DimensionUtil.dpToPx(1f);
            float y = startY + bh * 71 / designHeightPx + bounds.height() + DimensionUtil.dpToPx(5f);
            canvas.drawText(loading, x, y, paint);
        }
    }

    public static void loadWeather(Context context) {
        // This ignores repeat requests while a load is in progress.
        if (loadState == LoadState.LOADDING) {
            return;
        }
        loadState = LoadState.LOADDING;

        // Setting LOADDING before this call matters, because createViews can reach loadWeather
        // again through applyFormats when the location changed, and the early return above ends
        // that recursion. The views built here are not pushed; the call only refreshes
        // lastLocation and the date text.
        createViews(context);
        // The city id is read again after createViews; an empty id means no city is configured.
        String location = WeatherLocationPreference.getCityId(SettingsHelper.getLocationSetting(context.getContentResolver()));
        // With no configured city, the city is looked up from the device location provider
        // instead.
        if (TextUtils.isEmpty(location)) {
            final String locationProvider = SettingsHelper.getLocationProvider(context);
            if (locationProvider != null) {
                WeatherClient client = WeatherManager.getInstance(context).getClient();
                if (client != null) {
                    try {
                        // The search answers later through LocationSearchCallback; loadState stays
                        // LOADDING after this returns, and until it changes every other
                        // loadWeather call returns at once.
                        client.searchCityByLocation(WeatherClient.createDefaultCriteria(), new LocationSearchCallback(context));
                    } catch (LocationProviderNotFoundException e) {
                        // A missing provider or a denied location permission marks the load as
                        // failed and redraws right away.
                        loadState = LoadState.FAILED;
                        pushViews(context, createViews(context));
                    } catch (SecurityException e) {
                        loadState = LoadState.FAILED;
                        pushViews(context, createViews(context));
                    }
                } else {
                    // Without a client no search is possible, so the load fails right away.
                    loadState = LoadState.FAILED;
                    pushViews(context, createViews(context));
                }
            } else {
                // When there is no location provider, the state is NOPROVIDER and the widget is
                // redrawn.
                loadState = LoadState.NOPROVIDER;
                createViews(context);
                refreshViews(context);
            }
        } else {
            // As with the search, loadState stays LOADDING when this returns.
            requestWeather(context, location);
        }
    }

    /**
     * The current conditions and the forecast are requested with separate callbacks, using
     * imperial units and three days of results.
     */
    private static void requestWeather(final Context context, String city) {
        WeatherClient client = WeatherManager.getInstance(context).getClient();
        WeatherConfig config = WeatherManager.getInstance(context).getConfig();
        config.ApiKey = "YOUR_API_KEY";
        config.maxResult = 3;
        config.numDays = 3;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        // The changed config is handed to the client before either request is made.
        client.updateWeatherConfig(config);
        // One request is shared by both calls, so current conditions and forecast are for the same
        // city.
        WeatherRequest req = new WeatherRequest(city);
        client.getCurrentCondition(req, new CurrentWeatherCallback(context));
        client.getForecastWeather(req, new ForecastCallback(context));
    }

    /**
     * This replaces the views of every instance of this provider at once.
     */
    private static void pushViews(Context context, RemoteViews views) {
        // The ComponentName names only this provider class, so instances of the other widget style
        // are not touched.
        ComponentName widget = new ComponentName(context, ClockWeatherWidgetProvider2.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(widget, views);
    }

    private static PendingIntent createClickIntent(Context context) {
        // With request code 0, flags 0 and an identical Intent, getActivity hands back the same
        // PendingIntent on each build.
        return PendingIntent.getActivity(context, 0, new Intent(context, WeatherActivity.class), 0);
    }

    /**
     * The canvas is shared across renders, so each rotation about (x, y) is undone after drawing.
     * An angle of 0 skips both rotations.
     */
    static void drawRotatedText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }
}
