package common;

import android.content.Context;

import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;

/**
 * Loads a city's weather from the weather sources.
 */
public class WeatherDataLoader {

    /** The city's current weather, or null. The network issue fills this in. */
    public static WeatherData loadWeather(Context context, CityData city) {
        return null;
    }
}
