package a;

import android.content.Context;

import pro.caltalio.miweather8.structures.WeatherData;

/**
 * Updates the weather of every saved city whose forecast was published more than an hour ago.
 */
public class ForecastUpdater extends CurrentWeatherUpdater {

    public ForecastUpdater(Context context) {
        super(context);
    }

    @Override
    public long publishTime(WeatherData weather) {
        return weather.getForecast() == null ? 0 : weather.getForecast().getPublishTime();
    }
}
