/*
 * Holds the process's single weather client and the last current weather and forecast that
 * arrived. Callbacks write the results here and widgets and screens read them. The first
 * getInstance builds the client with the application context.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.client.okhttp.WeatherDefaultClient;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.yahooweather.YahooProviderType;

/**
 * One per process: the weather client, its config and the last weather that arrived. The city ids
 * are Yahoo WOEIDs, so the client uses the Yahoo provider; its OkHttp client ends each request in
 * a callback on the main thread.
 */
public class WeatherManager {
    private static WeatherManager instance;

    /**
     * The same object the client is built with, handed out by getConfig.
     */
    private final WeatherConfig config = new WeatherConfig();
    private WeatherClient client;
    private CurrentWeather currentWeather;
    private WeatherForecast forecast;

    private WeatherManager(Context context) {
        try {
            // The OkHttp-based default client class is passed in, and the builder creates it.
            client = new WeatherClient.ClientBuilder().attach(context).provider(new YahooProviderType())
                    .httpClient(WeatherDefaultClient.class).config(config).build();
        } catch (WeatherProviderInstantiationException e) {
            // On failure client stays null, and getClient returns null for the life of the
            // process.
            Log.e("WeatherManager", "No weather client", e);
        }
    }

    public static synchronized WeatherManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton holds no
            // activity or service.
            instance = new WeatherManager(context.getApplicationContext());
        }
        return instance;
    }

    public WeatherClient getClient() {
        return client;
    }

    public WeatherConfig getConfig() {
        return config;
    }

    /**
     * Null until the first successful current-weather result; a later failure leaves the previous
     * value.
     */
    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    public WeatherForecast getForecast() {
        return forecast;
    }

    public void setForecast(WeatherForecast forecast) {
        this.forecast = forecast;
    }
}
