package pro.caltalio.miweather8.data;

import android.content.Context;

import unnamed.AppContext;
import util.WeatherIcons;

/**
 * Weather helpers of this package; see {@link pro.caltalio.miweather8.structures.WeatherData}.
 */
public class WeatherData {

    /** The built-in icon of the weather type (weather_icon_N, N = 99 when unknown). */
    public static int getWeatherIconRes(int weatherType) {
        Context context = AppContext.get().getContext();
        return context.getResources().getIdentifier("weather_icon_" + WeatherIcons.toIconType(weatherType),
                "drawable", context.getPackageName());
    }

    public static String getWeatherName(int weatherType, Context context, boolean isNight) {
        return pro.caltalio.miweather8.structures.WeatherData.getWeatherName(weatherType, context, isNight);
    }

    /** The temperature (whole degrees Celsius) in the unit of the settings. */
    public static int convertTemperature(int temperature, Context context) {
        return pro.caltalio.miweather8.structures.WeatherData.getTemperatureValue(temperature, context);
    }
}
