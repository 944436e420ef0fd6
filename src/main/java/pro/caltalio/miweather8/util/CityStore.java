package pro.caltalio.miweather8.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import common.SelectedCityUri;
import pro.caltalio.miweather8.model.City;
import pro.caltalio.miweather8.structures.CityData;

/**
 * The saved cities ({@link unnamed.CityStore}) with the language each name was saved in (the
 * locale column of the selectedcity table).
 */
public class CityStore {

    /** Saved cities in list order; a non-null id keeps only that city. */
    public static ArrayList<City> getCities(Context context, String cityId) {
        HashMap<String, String> languages = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(SelectedCityUri.CONTENT_URI, new String[]{"posID", "locale"},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    languages.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        ArrayList<City> cities = new ArrayList<>();
        for (CityData city : unnamed.CityStore.getCities(context, cityId)) {
            cities.add(new City(city, languages.get(city.getCityKey())));
        }
        return cities;
    }

    /** Gives the saved city with the same id the found city's name, province and language. */
    public static void updateCity(Context context, City city) {
        ContentValues values = new ContentValues();
        values.put("name", city.getName());
        values.put("belongings", city.getProvince());
        values.put("locale", city.getLanguage());
        context.getContentResolver().update(SelectedCityUri.CONTENT_URI, values, "posID = ?",
                new String[]{city.getCityKey()});
    }
}
