/*
 * Receives the city search result for the style-1 widget and turns it into a weather request or a
 * failure. A non-empty list hands the first city's id to refreshWeather; an empty or null list, a
 * library error and a connection error all go to fail.
 */
package unnamed;

import android.content.Context;

import app.theme.rolling.waves.tfboyswangyuan.ClockWeatherWidgetProvider;
import app.theme.rolling.waves.tfboyswangyuan.ClockWeatherWidgetProvider.WeatherState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/**
 * Ends the style-1 widget's city lookup by the device's position: the first city's weather is
 * requested next.
 */
public class CityLookupCallback implements WeatherClient.CityEventListener {
    private final Context context;

    public CityLookupCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        if (cities == null || cities.isEmpty()) {
            fail();
        } else {
            ClockWeatherWidgetProvider.refreshWeather(context, cities.get(0).getId());
        }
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
        // The state is set before the redraw so that the redraw already sees FAILED.
        ClockWeatherWidgetProvider.setWeatherState(WeatherState.FAILED);
        ClockWeatherWidgetProvider.refreshWidget(context);
    }
}
