package unnamed;

import android.content.Context;

import pro.caltalio.miweather8.structures.CityData;

/**
 * Updates the weather of the city located by the device, while locating is on.
 */
public class LocationUpdater extends BackgroundUpdater {

    public LocationUpdater(Context context) {
        super(context, "pro.caltalio.miweather8.BACKGROUND_LOCATION_UPDATE_COMPLETED", "is_location_update_fail_key");
    }

    @Override
    public boolean covers(CityData city) {
        return city.isGps() && CityStore.getLocateMode(this.context) == 1;
    }
}
