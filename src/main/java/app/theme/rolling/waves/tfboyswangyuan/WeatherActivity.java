/*
 * Shows the current weather and forecast cached in WeatherManager as plain text; it starts no
 * request, so it shows whatever was last stored there. Every temperature goes through the same
 * unit conversion as the widget.
 */
package app.theme.rolling.waves.tfboyswangyuan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import unnamed.SettingsHelper;
import unnamed.WeatherManager;

/**
 * The weather screen that the widgets' weather area opens: the current weather and the forecast.
 */
public class WeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        WeatherManager manager = WeatherManager.getInstance(this);
        String unit = SettingsHelper.getTemperatureUnit(getContentResolver());
        CurrentWeather current = manager.getCurrentWeather();
        TextView now = (TextView) findViewById(R.id.weather_now);
        // With no current weather the no-data text is shown; the forecast is handled on its own
        // and may still appear.
        if (current == null) {
            now.setText(R.string.weather_no_data_1);
        } else {
            now.setText(current.weather.location.getCity() + "\n"
                    + temperature(current.weather.temperature.getTemp(), unit) + "\n"
                    + current.weather.currentCondition.getCondition());
        }
        WeatherForecast forecast = manager.getForecast();
        // With no forecast, the forecast view keeps the text from the layout.
        if (forecast != null) {
            StringBuilder lines = new StringBuilder();
            for (DayForecast day : forecast.getForecast()) {
                lines.append(day.weather.currentCondition.getCondition()).append("  ")
                        .append(temperature(day.forecastTemp.min, unit)).append(" / ")
                        .append(temperature(day.forecastTemp.max, unit)).append('\n');
            }
            ((TextView) findViewById(R.id.weather_forecast)).setText(lines.toString().trim());
        }
    }

    private static String temperature(float fahrenheit, String unit) {
        // The value is truncated, not rounded, before conversion: 71.8 becomes 71. Only the
        // setting "C" selects Celsius.
        return SettingsHelper.convertTemperature((int) fahrenheit, unit.equals("C")) + "\u00B0" + unit;
    }
}
