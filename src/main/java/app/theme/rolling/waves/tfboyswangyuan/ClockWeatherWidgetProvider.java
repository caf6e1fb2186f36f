/*
 * Draws a clock-and-weather home screen widget into one shared off-screen bitmap and pushes that
 * bitmap to all instances of this provider as a single RemoteViews image. Entry points such as
 * updateWidget, updateBattery and refreshWidget build views through buildRemoteViews or
 * buildViews. Those first set date patterns and may start a weather fetch, then paint the
 * background, time, date, weekday, battery and temperature onto the cached canvas, then attach
 * click intents. Weather progress lives in the static weatherState, which fetchWeather and
 * setWeatherState change and drawWidget reads to pick placeholder text while no current weather is
 * cached. The bitmap and canvas stay allocated across updates until onDisabled releases them.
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

import unnamed.CityLookupCallback;
import unnamed.CurrentConditionCallback;
import unnamed.ClockIntentFactory;
import unnamed.DateTextHelper;
import unnamed.DimensionUtil;
import unnamed.FontLoader;
import unnamed.ForecastCallback;
import unnamed.SettingsHelper;
import unnamed.WeatherManager;
import unnamed.WidgetAlarmHelper;

public class ClockWeatherWidgetProvider extends AppWidgetProvider {
    /**
     * Last battery percentage passed to updateWidget or updateBattery; drawWidget draws it only
     * when above zero, so the initial 0 keeps the battery text hidden.
     */
    public static int batteryLevel = 0;
    /**
     * Set true after the first attempt to create the clock intent even when the factory returns
     * null, so a null result is not retried while this class stays loaded.
     */
    private static boolean pendingIntentReady = false;
    /**
     * Render target reused by every update; renderBitmap allocates it lazily and releaseBitmaps
     * recycles it.
     */
    private static Bitmap bitmap = null;
    private static Canvas canvas = null;
    private static final float designWidth = DimensionUtil.dpToPx(1080);
    private static final float baseWidth = DimensionUtil.dpToPx(420);
    private static final float baseHeight = DimensionUtil.dpToPx(270);
    /**
     * Grows the width by 20% on screens wider than 1080 px, for example 420 units becomes 504.
     */
    private static final float widgetWidth = (DimensionUtil.getScreenWidth()>1080)?(baseWidth*120/100):baseWidth;
    /**
     * The 1920 threshold is compared with the screen width, so on screens between 1081 and 1920 px
     * wide only the width grows, which lowers heightRatio.
     */
    private static final float widgetHeight = (DimensionUtil.getScreenWidth()>1920)?(baseHeight*120/100):baseHeight;
    private static final float heightRatio = widgetHeight/widgetWidth;
    private static final float widthScale = widgetWidth/designWidth;
    /**
     * Takes the smaller of the screen width scaled by widgetWidth/designWidth and widgetWidth
     * itself; if dpToPx returned its input on a 1080 px screen, widthScale is 420/1080 and
     * canvasWidth is 420, giving canvasHeight 270.
     */
    private static final int canvasWidth = (int)Math.min(DimensionUtil.getScreenWidth()*widthScale, widgetWidth);
    private static final int canvasHeight = (int)(canvasWidth*heightRatio);
    /**
     * Empty margin on every side of the bitmap, which is therefore canvasWidth + 2*padding by
     * canvasHeight + 2*padding.
     */
    private static final int padding = DimensionUtil.dpToPx(10);
    /**
     * City id seen by the previous buildRemoteViews call; a change from it triggers a weather
     * refetch.
     */
    private static String lastLocation = "";
    private static PendingIntent clockIntent;
    /**
     * Written by configureFormats from the system 24-hour setting and read by drawWidget to decide
     * whether am/pm is drawn.
     */
    private static boolean is12Hour = false;
    private static String[] weekdayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * drawWidget scales design coordinates by b_w/designWidthPx and b_h/designHeightPx, so an x of
     * 113 means 113 of designWidthPx units across the background image.
     */
    private static final int designWidthPx = DimensionUtil.pxToDp(baseWidth);
    private static final int  designHeightPx= DimensionUtil.pxToDp(baseHeight);
    private static String fahrenheitSymbol = "F";
    /**
     * Compared with the user's temperature unit setting to tell convertTemperature whether Celsius
     * was chosen.
     */
    private static String celsiusSymbol = "C";
    private static WeatherState weatherState = WeatherState.UNKOWN;

    /**
     * Progress of the weather fetch; with no cached weather, drawWidget shows no-data text for
     * FAILED and UNKOWN, loading text for LOADDING, no-location text for NOPROVIDER, and an empty
     * string for SUCESSED.
     */
    public enum WeatherState {
        UNKOWN,
        LOADDING,
        SUCESSED,
        FAILED,
        NOPROVIDER
    };

    /**
     * Only records the new state; the widget shows it at its next render, not immediately.
     */
    public static WeatherState setWeatherState(WeatherState state){
        weatherState = state;
        return weatherState;
    }

    public static void updateViews(Context context, RemoteViews remoteViews){
        pushViews(context, remoteViews);
    }

    public static void refreshWeather(Context context, String location){
        requestWeather(context, location);
    }

    public static RemoteViews getRemoteViews(Context context){
        return buildRemoteViews(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Drawing is delegated to the update service; appWidgetIds is not needed because pushViews
        // updates every instance by component name.
        WidgetUpdateService.requestUpdate(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions){

    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance is placed: starts the update service and schedules the
        // periodic alarm.
        WidgetUpdateService.start(context);
        WidgetAlarmHelper.schedule(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed, so the shared bitmap can be freed and the alarm
        // cancelled.
        releaseBitmaps();
        WidgetAlarmHelper.cancel(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

    }

    /**
     * The update flag reaches configureFormats and forces a weather fetch even when the location
     * has not changed.
     */
    public static void updateWidget(Context context, boolean update, int level){
        batteryLevel = level;
        RemoteViews remoteViews = buildViews(context, update);
        pushViews(context, remoteViews);
    }

    public static void updateBattery(Context context, int level){
        batteryLevel = level;
        // Goes through buildRemoteViews so a changed location setting still triggers a refetch
        // during a battery update.
        RemoteViews remoteViews = buildRemoteViews(context);
        pushViews(context, remoteViews);
    }

    public static void refreshWidget(Context context){
        RemoteViews remoteViews = buildRemoteViews(context);
        pushViews(context, remoteViews);
    }

    /**
     * The canvas is dropped along with the bitmap because it draws into that bitmap; renderBitmap
     * recreates both on the next render.
     */
    private static void releaseBitmaps(){
        if (null!=bitmap && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }

        if (null!=canvas){
            canvas = null;
        }
    }

    private static RemoteViews buildViews(Context context, boolean update){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_main);
        // Must run before renderBitmap so DateTextHelper holds the current patterns and is12Hour
        // matches the system setting when the text is drawn.
        configureFormats(context, update);
        remoteViews.setImageViewBitmap(R.id.widget, renderBitmap(context));

        if (!pendingIntentReady){
            clockIntent = ClockIntentFactory.create(context);
            pendingIntentReady = true;
        }

        // Without a clock intent the clock area stays without a click action while the weather
        // area still gets one.
        if (null != clockIntent){
            remoteViews.setOnClickPendingIntent(R.id.widget_clock, clockIntent);
        }

        remoteViews.setOnClickPendingIntent(R.id.widget_weather, createWeatherIntent(context));
        return remoteViews;
    }

    private static RemoteViews buildRemoteViews(Context context)
    {
        String location = WeatherLocationPreference.getCityId(SettingsHelper.getLocationSetting(context.getContentResolver()));

        boolean update = false;
        // Refetches when the ids are not both empty and differ: "" to "" does nothing, "" to "123"
        // refetches, "123" to "123" does nothing, and "123" to "" refetches and stores "".
        if ((!(TextUtils.isEmpty(location) && TextUtils.isEmpty(lastLocation))) && !lastLocation.equals(location))
        {
            update = true;
            lastLocation = location;
        }

        return buildViews(context, update);
    }

    /**
     * Sets time, date and weekday patterns, refreshes DateTextHelper, then may start a weather
     * fetch.
     */
    private static void configureFormats(Context context, Boolean update){
        if (DateFormat.is24HourFormat(context)){
            DateTextHelper.getInstance().setTimePattern("HH", "mm");
            is12Hour = false;
        }else{
            DateTextHelper.getInstance().setTimePattern("hh", "mm");
            is12Hour = true;
        }

        if (Locale.getDefault().getCountry().equals("CN")){
            DateTextHelper.getInstance().setDatePattern("MM", "dd", "yyyy");
        }else{
            DateTextHelper.getInstance().setDatePattern("MM", "dd", "yyyy");
        }
        // The weekday is fixed to the English abbreviation so drawWidget can look it up as a
        // string resource field name.
        DateTextHelper.getInstance().setWeekPattern("EEE", Locale.ENGLISH);
        DateTextHelper.getInstance().update(context);

        WeatherManager weatherManager  = WeatherManager.getInstance(context);
        // Fetches automatically only when nothing is cached and no fetch has been attempted yet;
        // after FAILED or NOPROVIDER a new fetch needs update to be true.
        if ((weatherManager.getCurrentWeather()==null && weatherState == WeatherState.UNKOWN) || update){
            fetchWeather(context);
        }
    }
    private static Bitmap renderBitmap(Context context){
        if (null == bitmap){
            bitmap = Bitmap.createBitmap(canvasWidth+(2*padding), canvasHeight+(2*padding),
                    Bitmap.Config.ARGB_8888);
        }
        if (null == canvas){
            canvas = new Canvas(bitmap);
        }
        // Clears the previous frame so old digits and text do not show through the transparent
        // areas.
        bitmap.eraseColor(Color.TRANSPARENT);
        drawWidget(context);
        return bitmap;
    }

    /**
     * Each element reuses one Paint, so typeface, size and color are set before getTextBounds,
     * whose result depends on them; the bound height is then added to y because drawText positions
     * text by its baseline.
     */
    private static void drawWidget(Context context){
        String countryCode = Locale.getDefault().getCountry();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The background is decoded on every render and drawn with its own size, centered in the
        // canvas.
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_1);
        Matrix matrix = new Matrix();
        matrix.postScale(1, 1);// 宽高的缩放
        b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        int b_w = b.getWidth();
        int b_h = b.getHeight();
        // Centers the image inside the padded canvas: with padding 10, canvasWidth 420 and b_w
        // 400, b_x is 10 + 10 = 20.
        int b_x = padding + (canvasWidth - b_w)/2;
        int b_y = padding + (canvasHeight - b_h)/2;
        canvas.drawBitmap(b, b_x, b_y, paint);

        String am_pm = DateTextHelper.getInstance().getAmPm();
        String hour = DateTextHelper.getInstance().getHour();
        String min = DateTextHelper.getInstance().getMinute();
        String month = DateTextHelper.getInstance().getMonth();
        String year = DateTextHelper.getInstance().getYear();
        String week = DateTextHelper.getInstance().getWeek();
        Rect bounds = new Rect();

        //大时
        if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(min)){
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources()
                    .getString(R.string.hour_font_type)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.hour_font_size));
            paint.setColor(context.getResources().getColor(R.color.hour_font_color));
            paint.getTextBounds(hour, 0, hour.length(), bounds);
            // Integer arithmetic truncates the design offset: b_w 400 with designWidthPx 420 gives
            // 45200/420 = 107 px, plus b_x and 1 dp.
            float hour1_x = ((b_w*113/designWidthPx)+b_x+ DimensionUtil.dpToPx(1f));
            float hour1_y = ((b_h*67/designHeightPx)+b_y+ bounds.height()+ DimensionUtil.dpToPx(5f));//标准还是要适当下移几个像素
            canvas.drawText(hour, hour1_x, hour1_y, paint);

            //大分
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources()
                    .getString(R.string.min_font_type)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.min_font_size));
            paint.setColor(context.getResources().getColor(R.color.min_font_color));
            paint.getTextBounds(min, 0, min.length(), bounds);
            float min1_x = ((b_w*249/designWidthPx)+b_x+ DimensionUtil.dpToPx(1f));
            float min1_y = ((b_h*119/designHeightPx)+b_y+ bounds.height()+ DimensionUtil.dpToPx(5f));//标准还是要适当下移几个像素
            canvas.drawText(min, min1_x, min1_y, paint);
        }

        //大午
        if (is12Hour && !TextUtils.isEmpty(am_pm)){
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources()
                    .getString(R.string.pm_font_type)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.pm_font_size));
            paint.setColor(context.getResources().getColor(R.color.pm_font_color));
            paint.getTextBounds(am_pm, 0, am_pm.length(), bounds);
            // Am/pm positions use float percentages of the background, 65% across and 12% down,
            // and the text is tilted -30 degrees about that point.
            float am_pm_x = ((b_w*65/100f)+b_x+ DimensionUtil.dpToPx(1f));
            float am_pm_y = ((b_h*12/100f)+b_y+ bounds.height()+ DimensionUtil.dpToPx(5f));
            drawRotatedText(canvas, am_pm, am_pm_x, am_pm_y, paint, -30f);
        }

        //大星期
        if (!TextUtils.isEmpty(week)){
            try {
                // The English weekday abbreviation from the "EEE" pattern is used as an R.string
                // field name, so "Mon" reads R.string.Mon. If no such field exists, the English
                // text is drawn unchanged.
                Field fieldsString = R.string.class.getField(week);
                // The field is static, so it is read with a null instance and holds the string
                // resource id.
                int resourceId = (Integer)fieldsString.get(null);
                week = context.getResources().getString(resourceId);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            paint.setTypeface(FontLoader.getTypeface(context, context.getResources()
                    .getString(R.string.week_font_type)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.week_font_size));
            paint.setColor(context.getResources().getColor(R.color.week_font_color));
            paint.getTextBounds(week, 0, week.length(), bounds);
            // Integer percentages of the background, 20% across and 75% down, truncated to whole
            // pixels before the rotated draw.
            int week_x = (int)((b_w*20/100)+b_x+ DimensionUtil.dpToPx(1f));
            int week_y = (int)((b_h*75/100)+b_y+ bounds.height()+ DimensionUtil.dpToPx(5f));
            drawRotatedText(canvas, week, week_x, week_y, paint, -30f);
        }

        //小 年月日
        if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month)){
            // Under a CN locale the date gets a fresh Paint with the default typeface; elsewhere
            // the date font is loaded, and both cases then get the same size and color.
            if (countryCode.equals("CN")){
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }else{
                paint.setTypeface(FontLoader.getTypeface(context, context.getResources()
                        .getString(R.string.date_font_type)));
            }

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size));
            paint.setColor(context.getResources().getColor(R.color.date_font_color));

            //月
            paint.getTextBounds(month, 0, month.length(), bounds);
            // Month, separator and year share one column at 193 design units across, stacked at
            // 87, 119 and 145 units down.
            float month_x = ((b_w*193/designWidthPx)+b_x+ DimensionUtil.dpToPx(1f));
            float month_y = ((b_h*87/designHeightPx)+b_y+ bounds.height()+ DimensionUtil.dpToPx(2f));//标准还是要适当下移几个像素
            canvas.drawText(month, month_x, month_y, paint);

            //～
            String separator = "~";
            paint.getTextBounds(separator, 0, separator.length(), bounds);
            // The separator sits 3 dp right of the column instead of 1 dp.
            float separator_x = ((b_w*193/designWidthPx)+b_x+ DimensionUtil.dpToPx(3f));
            float separator_y = ((b_h*119/designHeightPx)+b_y+ bounds.height()+ DimensionUtil.dpToPx(5f));//标准还是要适当下移几个像素
            canvas.drawText(separator, separator_x, separator_y, paint);

            //年
            paint.getTextBounds(year, 0, year.length(), bounds);
            float year_x = ((b_w*193/designWidthPx)+b_x+ DimensionUtil.dpToPx(1f));
            float year_y = ((b_h*145/designHeightPx)+b_y+ bounds.height()+ DimensionUtil.dpToPx(2f));//标准还是要适当下移几个像素
            canvas.drawText(year, year_x, year_y, paint);
        }

        //电量
        if (batteryLevel>0){
            String batteryText = batteryLevel + "%";
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.battery_font_type)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.battery_font_size));
            paint.setColor(context.getResources().getColor(R.color.battery_font_color));
            paint.getTextBounds(batteryText, 0, batteryText.length(), bounds);
            // Battery text is placed near the left edge, 4 units across and 150 units down on the
            // design grid.
            float battery_x = ((b_w*4/designWidthPx)+b_x+ DimensionUtil.dpToPx(1f));
            float battery_y = ((b_h*150/designHeightPx)+b_y+ bounds.height()+ DimensionUtil.dpToPx(3f));
            canvas.drawText(batteryText, battery_x, battery_y, paint);
        }

        // 温度
        CurrentWeather currentWeather = WeatherManager.getInstance(context).getCurrentWeather();

        if (null != currentWeather) {

            String temperatureUnit = SettingsHelper.getTemperatureUnit(context.getContentResolver());
            // Truncates the reading to whole degrees; requestWeather asks for the imperial unit
            // system, and convertTemperature receives whether the user chose the Celsius symbol.
            int temperatureValue = (int) currentWeather.weather.temperature.getTemp();
            String unitText = "°" + temperatureUnit;
            String strDTemperature = SettingsHelper.convertTemperature(temperatureValue, temperatureUnit.equals(celsiusSymbol)) + unitText;
            if (!TextUtils.isEmpty(strDTemperature)) {
                paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.temp_font_type)));
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp_font_size));
                paint.setColor(context.getResources().getColor(R.color.temp_font_color));
                paint.getTextBounds(strDTemperature, 0, strDTemperature.length(), bounds);
                float strTemp_x = ((b_w*328/designWidthPx)+b_x+ DimensionUtil.dpToPx(0f));
                float strTemp_y = ((b_h*71/designHeightPx)+b_y+ bounds.height()+ DimensionUtil.dpToPx(5f));
                canvas.drawText(strDTemperature, strTemp_x, strTemp_y, paint);
            }
        }else{
            String strDTemperature = "";
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.loading_font_type)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size));
            paint.setColor(context.getResources().getColor(R.color.loading_font_color));

            // The placeholder uses the same position as the temperature so the layout stays the
            // same whether or not weather is available.
            if (weatherState == WeatherState.FAILED || weatherState == WeatherState.UNKOWN){
                strDTemperature = context.getResources().getString(R.string.weather_no_data_1);
            }else if(weatherState == WeatherState.LOADDING){
                strDTemperature = context.getResources().getString(R.string.text_loading);
            }else if (weatherState == WeatherState.NOPROVIDER) {
                strDTemperature = context.getResources().getString(R.string.weather_no_location);
            }

            paint.getTextBounds(strDTemperature, 0, strDTemperature.length(), bounds);
            float strTemp_x = ((b_w*328/designWidthPx)+b_x+ DimensionUtil.dpToPx(0f));
            float strTemp_y = ((b_h*71/designHeightPx)+b_y+ bounds.height()+ DimensionUtil.dpToPx(5f));
            canvas.drawText(strDTemperature, strTemp_x, strTemp_y, paint);
        }
    }

    /**
     * Setting LOADDING before buildRemoteViews matters: that call reaches configureFormats, which
     * may call fetchWeather again, and the guard stops that nested call at once.
     */
    public static void fetchWeather(Context context){
        if (weatherState != WeatherState.LOADDING){
            weatherState = WeatherState.LOADDING;
            RemoteViews rv = buildRemoteViews(context);

            String location = WeatherLocationPreference.getCityId(SettingsHelper.getLocationSetting(context.getContentResolver()));

            // With no saved city id the city is looked up from the device location instead.
            if (TextUtils.isEmpty(location)){
                String locationProvider =  SettingsHelper.getLocationProvider(context);
                // Without a city id or an enabled location provider there is nothing to query, so
                // the widget shows the no-location text.
                if (locationProvider == null) {
                    weatherState = WeatherState.NOPROVIDER;
                    rv = buildRemoteViews(context);
                    refreshWidget(context);
                } else {
                    WeatherClient client = WeatherManager.getInstance(context).getClient();
                    if (null != client) {
                        try{
                            // The lookup is asynchronous; its outcome is handled by
                            // CityLookupCallback, not here.
                            client.searchCityByLocation(WeatherClient.createDefaultCriteria(), new CityLookupCallback(context));
                        }catch (LocationProviderNotFoundException e){
                            // Failures mark the state FAILED and push a fresh frame at once so the
                            // no-data text appears.
                            weatherState = WeatherState.FAILED;
                            rv = buildRemoteViews(context);
                            pushViews(context, rv);
                        }catch (SecurityException e){
                            weatherState = WeatherState.FAILED;
                            rv = buildRemoteViews(context);
                            pushViews(context, rv);
                        }
                    }else{
                        weatherState = WeatherState.FAILED;
                        rv = buildRemoteViews(context);
                        pushViews(context, rv);
                    }
                }
            }else{
                // A saved city id skips the location lookup and requests weather directly.
                requestWeather(context, location);
            }
        }
    }

    /**
     * Updates the shared client configuration with three results, three forecast days and imperial
     * units, then requests current conditions and the forecast for the same location; results
     * arrive asynchronously in the two callbacks.
     */
    private static void requestWeather(Context context, String location){
        WeatherClient client = WeatherManager.getInstance(context).getClient();
        WeatherConfig config = WeatherManager.getInstance(context).getConfig();
        config.ApiKey = "YOUR_API_KEY";
        config.maxResult = 3;
        config.numDays = 3;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        client.updateWeatherConfig(config);
        WeatherRequest req = new WeatherRequest(location);
        client.getCurrentCondition(req, new CurrentConditionCallback(context));
        client.getForecastWeather(req, new ForecastCallback(context));
    }

    /**
     * Addresses the provider by component name, so every placed instance of this widget receives
     * the same views.
     */
    private static void pushViews(Context context, RemoteViews remoteViews){
        ComponentName widget = new ComponentName(context, ClockWeatherWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(widget, remoteViews);
    }

    /**
     * Uses request code 0 and an Intent without extras, so repeated calls match the same pending
     * intent.
     */
    private static PendingIntent createWeatherIntent(Context context){
        return PendingIntent.getActivity(context, 0
                , new Intent(context, WeatherActivity.class), 0);
    }

    /**
     * Rotates the canvas about the text anchor, draws, then rotates back so later drawing on the
     * shared canvas is not tilted; an angle of 0 skips both rotations.
     */
    static void drawRotatedText(Canvas c, String text, float x, float y, Paint p, float degrees){
        if (degrees != 0f){
            c.rotate(degrees, x, y);
        }
        c.drawText(text, x, y, p);
        if (degrees != 0f){
            c.rotate(-degrees, x, y);
        }
    }
}
