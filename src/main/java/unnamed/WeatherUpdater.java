package unnamed;

import android.content.Context;

import pro.caltalio.miweather8.structures.CityData;

/**
 * Updates the weather of the saved cities that are not located by the device.
 */
public class WeatherUpdater extends BackgroundUpdater {

    public WeatherUpdater(Context context) {
        super(context, "pro.caltalio.miweather8.BACKGROUND_WEATHER_UPDATE_COMPLETED", "is_weather_update_fail_key");
    }

    @Override
    public boolean covers(CityData city) {
        return !city.isGps();
    }
}
