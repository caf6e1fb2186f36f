/*
 * Reads the weather location and unit from the system settings and converts the °F values the
 * requests return. Callers pass a ContentResolver so the latest setting is read on each call
 * rather than cached.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.survivingwithandroid.weather.lib.WeatherClient;

/**
 * The weather settings live in the system settings, where the launcher's weather settings write
 * them. Weather arrives in °F, as the requests ask for imperial units.
 */
public class SettingsHelper {
    public static final String KEY_LOCATION = "weather_location";
    public static final String KEY_TEMP_UNIT = "weather_temp_unit";

    public static String getLocationSetting(ContentResolver resolver) {
        return Settings.System.getString(resolver, KEY_LOCATION);
    }

    public static String getTemperatureUnit(ContentResolver resolver) {
        String unit = Settings.System.getString(resolver, KEY_TEMP_UNIT);
        // An unset unit counts as "F", so temperatures are shown unconverted.
        return unit == null ? "F" : unit;
    }

    public static int convertTemperature(int temperature, boolean toCelsius) {
        // The subtraction and multiplication stay in int and the division by 9f makes a float: 46
        // gives (46 − 32) × 5 = 70, / 9 = 7.78, rounded to 8.
        return toCelsius ? Math.round((temperature - 32) * 5 / 9f) : temperature;
    }

    /**
     * The enabled provider that the weather library itself would use, or null when none is.
     */
    public static String getLocationProvider(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // enabledOnly is true, so disabled providers are skipped and null comes back when every
        // provider is off.
        return manager.getBestProvider(WeatherClient.createDefaultCriteria(), true);
    }
}
