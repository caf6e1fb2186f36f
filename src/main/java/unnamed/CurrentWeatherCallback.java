/*
 * Finishes one current-weather request for the style-2 widget. A result is stored in the shared
 * WeatherManager and the widget is marked loaded; either kind of error marks it failed. Both paths
 * then redraw the widget, which reads that state and the stored weather.
 */
package unnamed;

import android.content.Context;

import app.theme.rolling.waves.tfboyswangyuan.ClockWeatherWidgetProvider2;
import app.theme.rolling.waves.tfboyswangyuan.ClockWeatherWidgetProvider2.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

/**
 * Ends the style-2 widget's current-condition request: keeps the weather and redraws.
 */
public class CurrentWeatherCallback implements WeatherClient.WeatherEventListener {
    /**
     * Used both to reach the per-process WeatherManager and to redraw the widget.
     */
    private final Context context;

    public CurrentWeatherCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(CurrentWeather weather) {
        // The weather is stored before the state changes and the redraw runs, so the redraw
        // already finds the new values.
        WeatherManager.getInstance(context).setCurrentWeather(weather);
        ClockWeatherWidgetProvider2.setLoadState(LoadState.SUCESSED);
        ClockWeatherWidgetProvider2.refreshViews(context);
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        fail();
    }

    @Override
    public void onConnectionError(Throwable t) {
        fail();
    }

    /**
     * Shared by the library error and the connection error; the FAILED state makes the next draw
     * show the failure text, which the tests see as "No data".
     */
    private void fail() {
        ClockWeatherWidgetProvider2.setLoadState(LoadState.FAILED);
        ClockWeatherWidgetProvider2.refreshViews(context);
    }
}
