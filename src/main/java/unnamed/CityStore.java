package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;

import java.util.ArrayList;

import common.RawDataUri;
import common.SelectedCityUri;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;

/**
 * The saved cities, read and written through the weather provider (table selectedcity), each
 * with its last weather from the raw table.
 */
public class CityStore {

    /**
     * Saved cities in list order, each with its stored weather. A non-null id keeps only that
     * city.
     */
    public static ArrayList<CityData> getCities(Context context, String cityId) {
        ArrayList<CityData> cities = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(SelectedCityUri.CONTENT_URI, null,
                cityId == null ? null : "posID = ?", cityId == null ? null : new String[]{cityId}, "position");
        if (cursor == null) {
            return cities;
        }
        try {
            while (cursor.moveToNext()) {
                CityData city = toCity(cursor);
                city.setWeather(loadWeather(context, city.getCityKey()));
                cities.add(city);
            }
        } finally {
            cursor.close();
        }
        return cities;
    }

    public static ArrayList<CityData> loadCities(Context context, String cityId) {
        return getCities(context, cityId);
    }

    /** The saved city with this id, or null. */
    public static CityData getCity(Context context, String cityId) {
        if (cityId == null) {
            return null;
        }
        ArrayList<CityData> cities = getCities(context, cityId);
        return cities.isEmpty() ? null : cities.get(0);
    }

    public static CityData findCity(Context context, String cityId) {
        return getCity(context, cityId);
    }

    public static CityData loadCity(Context context, String cityId) {
        return getCity(context, cityId);
    }

    public static CityData getCityById(Context context, String cityId) {
        return getCity(context, cityId);
    }

    /** Adds the city, or updates the saved one with the same id and type. */
    public static void saveCity(Context context, CityData city) {
        ContentValues values = new ContentValues();
        values.put("posID", city.getCityKey());
        values.put("flag", city.getType());
        values.put("position", city.getCityIndex());
        values.put("name", city.getName());
        values.put("longtitude", city.getLongitude());
        values.put("latitude", city.getLatitude());
        values.put("belongings", city.getProvince());
        values.put("extra", city.getCode());
        values.put("timezoneOffset", city.getTimezone());
        values.put("elevation", city.getIntegerValue());
        values.put("locale", common.AppUtils.getLanguage(context));
        if (context.getContentResolver().update(SelectedCityUri.CONTENT_URI, values, "posID = ? AND flag = ?",
                new String[]{city.getCityKey(), String.valueOf(city.getType())}) <= 0) {
            context.getContentResolver().insert(SelectedCityUri.CONTENT_URI, values);
        }
    }

    /** Stores the city's elevation on the saved city with its id. */
    public static void saveElevation(Context context, CityData city) {
        ContentValues values = new ContentValues();
        values.put("elevation", city.getIntegerValue());
        context.getContentResolver().update(SelectedCityUri.CONTENT_URI, values, "posID = ?",
                new String[]{city.getCityKey()});
    }

    /** Removes the saved city with this id and its stored weather. */
    public static void deleteCity(Context context, String cityId) {
        context.getContentResolver().delete(SelectedCityUri.CONTENT_URI, "posID = ?", new String[]{cityId});
        context.getContentResolver().delete(RawDataUri.CONTENT_URI, "city_id = ?", new String[]{cityId});
    }

    /** Stores the weather as the raw row of its city (WeatherData.cityId). */
    public static void saveWeather(Context context, WeatherData weather) {
        Parcel parcel = Parcel.obtain();
        try {
            weather.writeToParcel(parcel, 0);
            ContentValues values = new ContentValues();
            values.put("city_id", weather.getCityId());
            values.put("insert_time", String.valueOf(weather.getUpdateTime()));
            values.put("locale", common.AppUtils.getLanguage(context));
            values.put("data1", Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
            context.getContentResolver().insert(RawDataUri.CONTENT_URI, values);
        } finally {
            parcel.recycle();
        }
    }

    /** The stored weather of the city, or null. */
    public static WeatherData loadWeather(Context context, String cityId) {
        Cursor cursor = context.getContentResolver().query(RawDataUri.CONTENT_URI, new String[]{"data1"},
                "city_id = ?", new String[]{String.valueOf(cityId)}, null);
        if (cursor == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            byte[] data = Base64.decode(cursor.getString(0), Base64.NO_WRAP);
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            return WeatherData.CREATOR.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
            cursor.close();
        }
    }

    /**
     * Stores the locate mode (1 while the device location is used for the first city) in the
     * provider's config row.
     */
    public static void setLocateMode(Context context, int mode) {
        ContentValues values = new ContentValues();
        values.put("locateswitch", mode);
        context.getContentResolver().update(Uri.parse("content://weatherm8/config"), values, null, null);
    }

    /** The stored locate mode: 1 while the device location is used for the first city, else 0. */
    public static int getLocateMode(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://weatherm8/config"),
                new String[]{"locateswitch"}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Moves the saved city to a list position. */
    public static void setPosition(Context context, String cityId, int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        context.getContentResolver().update(SelectedCityUri.CONTENT_URI, values, "posID = ?", new String[]{cityId});
    }

    /** A city from a selectedcity row. */
    public static CityData toCity(Cursor cursor) {
        CityData city = new CityData();
        city.setCityKey(cursor.getString(cursor.getColumnIndexOrThrow("posID")));
        city.setType(cursor.getInt(cursor.getColumnIndexOrThrow("flag")));
        city.setCityIndex(cursor.getInt(cursor.getColumnIndexOrThrow("position")));
        city.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        city.setLongitude(cursor.getString(cursor.getColumnIndexOrThrow("longtitude")));
        city.setLatitude(cursor.getString(cursor.getColumnIndexOrThrow("latitude")));
        city.setProvince(cursor.getString(cursor.getColumnIndexOrThrow("belongings")));
        city.setCode(cursor.getString(cursor.getColumnIndexOrThrow("extra")));
        city.setTimezone(cursor.getString(cursor.getColumnIndexOrThrow("timezoneOffset")));
        city.setIntegerValue(cursor.getString(cursor.getColumnIndexOrThrow("elevation")));
        return city;
    }
}
