/*
 * Stores the forecast part of a weather update in the shared WeatherManager, where the weather
 * screen reads it. Neither error changes the widgets' load state or redraws anything.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

/**
 * Keeps the forecast for the weather screen. Failures are only logged: the current-condition
 * request of the same update reports them on the widget.
 */
public class ForecastCallback implements WeatherClient.ForecastWeatherEventListener {
    private static final String TAG = "ForecastCallback";
    /**
     * Used only to reach the per-process WeatherManager.
     */
    private final Context context;

    public ForecastCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(WeatherForecast forecast) {
        // Replaces any earlier forecast; after a failure the previous one stays.
        WeatherManager.getInstance(context).setForecast(forecast);
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        Log.w(TAG, "Forecast failed", e);
    }

    @Override
    public void onConnectionError(Throwable t) {
        Log.w(TAG, "Forecast connection failed", t);
    }
}
