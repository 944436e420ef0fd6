package util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import common.WeatherStationUri;
import pro.caltalio.miweather8.structures.WeatherStation;

/**
 * Looks up weather stations by code in the provider's weatherstation table (filled from the
 * station list by common.MetarLoader).
 */
public class WeatherStations {
    /** The station with this code, or null when unknown or there is no list. */
    public static WeatherStation find(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        try (Cursor c = context.getContentResolver().query(WeatherStationUri.CONTENT_URI,
                new String[]{"site", "station_id", "latitude", "longitude"}, "station_id = ?", new String[]{code}, null)) {
            return c != null && c.moveToFirst() ? new WeatherStation(c.getString(0), c.getString(1), c.getString(2), c.getString(3)) : null;
        }
    }
}
