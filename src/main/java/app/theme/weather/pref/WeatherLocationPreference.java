/*
 * Reduces the location setting to its city id: the text before the first comma, trimmed, or "" for
 * a null or empty setting.
 */
package app.theme.weather.pref;

/**
 * The location setting holds "&lt;city id&gt;,&lt;city name&gt;" (e.g. "2151330,Beijing") or just the id.
 */
public class WeatherLocationPreference {

    public static String getCityId(String setting) {
        if (setting == null || setting.isEmpty()) {
            return "";
        }
        int comma = setting.indexOf(',');
        return (comma < 0 ? setting : setting.substring(0, comma)).trim();
    }
}
