package common;

import android.content.Context;

import pro.caltalio.miweather8.structures.CityData;

/**
 * The saved cities; see {@link unnamed.CityStore}.
 */
public class CityStore {

    /** The saved city with this id, or null. */
    public static CityData querySingleCity(Context context, String cityId) {
        return unnamed.CityStore.getCity(context, cityId);
    }
}
