package a;

import android.content.Context;

import pro.caltalio.miweather8.structures.CityData;
import unnamed.BackgroundUpdater;

/**
 * Updates the weather of every saved city whose current weather is more than an hour old.
 */
public class CurrentWeatherUpdater extends BackgroundUpdater implements UpdateTask {

    public CurrentWeatherUpdater(Context context) {
        super(context, "pro.caltalio.miweather8.BACKGROUND_WEATHER_UPDATE_COMPLETED", "is_weather_update_fail_key");
    }

    @Override
    public boolean covers(CityData city) {
        return true;
    }

    @Override
    public boolean needsUpdate() {
        return isDue();
    }

    @Override
    public void run() {
        update();
    }
}
