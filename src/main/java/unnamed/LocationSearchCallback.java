/*
 * Handles the answer to a city search by the device's position. A non-empty list starts the
 * weather request for its first city, whose own callback later sets the widget's state. An empty
 * or null list and both kinds of error mark the widget failed and redraw it.
 */
package unnamed;

import android.content.Context;

import app.theme.rolling.waves.tfboyswangyuan.ClockWeatherWidgetProvider2;
import app.theme.rolling.waves.tfboyswangyuan.ClockWeatherWidgetProvider2.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/**
 * Ends the style-2 widget's city lookup by the device's position: the first city's weather is
 * requested next.
 */
public class LocationSearchCallback implements WeatherClient.CityEventListener {
    private final Context context;

    public LocationSearchCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        // A null list is treated like an empty one, so neither reaches get(0).
        if (cities == null || cities.isEmpty()) {
            fail();
        } else {
            // Only the first city is used; the others are ignored.
            ClockWeatherWidgetProvider2.requestWeatherForCity(context, cities.get(0).getId());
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
        ClockWeatherWidgetProvider2.setLoadState(LoadState.FAILED);
        ClockWeatherWidgetProvider2.refreshViews(context);
    }
}
