/*
 * Receives the current-condition result for the style-1 widget. Success stores the weather in the
 * shared WeatherManager cache that ClockWeatherWidgetProvider2 and WeatherActivity also read, sets
 * SUCESSED and redraws; a library or connection error sets FAILED and redraws.
 */
package unnamed;

import android.content.Context;

import app.theme.rolling.waves.tfboyswangyuan.ClockWeatherWidgetProvider;
import app.theme.rolling.waves.tfboyswangyuan.ClockWeatherWidgetProvider.WeatherState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

/**
 * Ends the style-1 widget's current-condition request: keeps the weather and redraws.
 */
public class CurrentConditionCallback implements WeatherClient.WeatherEventListener {
    private final Context context;

    public CurrentConditionCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(CurrentWeather weather) {
        // The weather is stored and the state set before the redraw, so the redraw shows the new
        // values.
        WeatherManager.getInstance(context).setCurrentWeather(weather);
        ClockWeatherWidgetProvider.setWeatherState(WeatherState.SUCESSED);
        ClockWeatherWidgetProvider.refreshWidget(context);
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        fail();
    }

    @Override
    public void onConnectionError(Throwable t) {
        fail();
    }

    private void fail() {
        ClockWeatherWidgetProvider.setWeatherState(WeatherState.FAILED);
        ClockWeatherWidgetProvider.refreshWidget(context);
    }
}
