/*
 * Stores the ids of the cities that get alerts as one comma-joined string under alert_cities in
 * the widget settings, and reads it back as a new list. Until a value is stored, every saved city
 * from CityStore counts. It also saves a changed city through CityStore.
 */
package common;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import pro.caltalio.miweather8.structures.CityData;
import unnamed.CityStore;
import unnamed.WidgetSettings;

/**
 * The cities that get weather alerts (every saved city until the user chooses), and saving a
 * changed city.
 */
public class AlertStore {
    public static final String KEY_ALERT_CITIES = "alert_cities";

    public static ArrayList<String> getAlertCities(Context context) {
        String stored = WidgetSettings.getString(context, KEY_ALERT_CITIES, null);
        // Null means nothing was ever stored, so all saved cities count; a stored empty string
        // means none.
        if (stored == null) {
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<CityData> cities = CityStore.getCities(context, null);
            if (cities != null) {
                for (CityData city : cities) {
                    ids.add(city.getCityId());
                }
            }
            return ids;
        }
        // Copying out of Arrays.asList gives a list callers can grow; "a,b" reads as [a, b].
        return TextUtils.isEmpty(stored) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(stored.split(",")));
    }

    public static void setAlertCities(Context context, ArrayList<String> cityIds) {
        // An empty list stores an empty string, which reads back as no cities, not all.
        WidgetSettings.putString(context, KEY_ALERT_CITIES, TextUtils.join(",", cityIds));
    }

    public static void updateCity(Context context, CityData city) {
        CityStore.saveCity(context, city);
    }

    /** Asks for the location permissions with the request code. */
    public static void requestLocationPermission(android.app.Activity activity, int requestCode) {
        activity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }
}
