package pro.caltalio.miweather8.tools.db;

import android.content.Context;

import java.util.ArrayList;

import common.AlertStore;

/**
 * The ids of the cities whose weather alerts are notified: the alert cities of the alert
 * settings.
 */
public class CityIdStore {

    public static ArrayList getWatchedCityIds(Context context) {
        return AlertStore.getAlertCities(context);
    }
}
