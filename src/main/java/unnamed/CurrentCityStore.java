package unnamed;

import android.content.Context;

import pro.caltalio.miweather8.structures.CityData;

/**
 * The city shown first when the weather screen opens, kept by id in the settings store and read
 * back, with its weather, through {@link CityStore}.
 */
public class CurrentCityStore {
    public static final String KEY_CURRENT_CITY = "current_city_id";

    /** The remembered city, or null when none is remembered or it is no longer saved. */
    public static CityData load(Context context) {
        return CityStore.getCity(context, WidgetSettings.getString(context, KEY_CURRENT_CITY, null));
    }

    public static void save(Context context, CityData city) {
        WidgetSettings.putString(context, KEY_CURRENT_CITY, city == null ? null : city.getCityId());
    }
}
