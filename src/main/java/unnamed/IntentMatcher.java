package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.ui.activity.ActivityCityList;
import pro.caltalio.miweather8.ui.activity.ActivityCitySearcher;

/**
 * Opens the app's screens and reads the settings they share.
 */
public class IntentMatcher {
    /** Request code of the location permission request. */
    public static final int REQUEST_LOCATION = 1;

    /** The city search's location mode. */
    public static boolean isLocationModeOn(Context context) {
        return WidgetSettings.isSearchLocationMode(context);
    }

    public static void setLocationModeOn(Context context, boolean on) {
        WidgetSettings.setSearchLocationMode(context, on);
    }

    public static void setSearchPending(Context context, boolean pending) {
        WidgetSettings.setSearchPending(context, pending);
    }

    /**
     * The locate button: asks for the location permission when it is missing, opens the location
     * settings when location is off, else locates the device for the activity (a
     * {@link CityDataManager.CityTaskListener} gets the result).
     */
    public static void handleLocateClick(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        } else if (!LocationUtils.isLocationEnabled(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            CityStore.setLocateMode(activity, 1);
            new CityDataManager(activity).locate(activity);
        }
    }

    /** Opens the weather screen at the city, or at its current city when the id is null. */
    public static void openWeather(Activity activity, String cityId) {
        Intent intent = new Intent().setClassName(activity, "pro.caltalio.miweather8.ui.activity.ActivityWeatherView");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (cityId != null) {
            intent.putExtra("intent_key_city_id", cityId);
        }
        activity.startActivity(intent);
    }

    /** Opens the city search; the cities (may be null) tell it what is saved already. */
    public static void openCitySearch(Activity activity, ArrayList<CityData> cities) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("bundle_key_citybase_list", cities);
        Intent intent = new Intent(activity, ActivityCitySearcher.class);
        intent.putExtra("intent_key_citybase_list", bundle);
        activity.startActivity(intent);
    }

    /** Opens the city search with the saved cities. */
    public static void openAddCity(Activity activity) {
        openCitySearch(activity, CityStore.getCities(activity, null));
    }

    /** Opens the city list; with refresh, weather older than an hour is loaded again. */
    public static void openCityManager(Activity activity, boolean refresh) {
        Intent intent = new Intent(activity, ActivityCityList.class);
        intent.putExtra("boolean_key_is_set_city_refresh", refresh);
        activity.startActivity(intent);
    }
}
