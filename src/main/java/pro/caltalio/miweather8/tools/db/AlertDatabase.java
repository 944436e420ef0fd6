package pro.caltalio.miweather8.tools.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import common.AlertInfoUri;
import pro.caltalio.miweather8.structures.Alert;

/**
 * The weather alerts of the cities in the provider's alertinfo table: one row an alert (city,
 * publish time and type), with whether a notification reported it.
 */
public class AlertDatabase {

    /** Adds the alert unless the city already has it, so its reported state stays. */
    public static void saveAlert(Context context, String cityId, String cityName, Alert alert) {
        String[] key = {cityId, alert.getTimeKey(), alert.getDescription()};
        Cursor cursor = context.getContentResolver().query(AlertInfoUri.CONTENT_URI, new String[]{"city_id"},
                "city_id = ? AND pub_time = ? AND type = ?", key, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return;
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("city", cityName);
        values.put("alert", alert.getAlertId());
        values.put("pub_time", alert.getTimeKey());
        values.put("level", alert.getLevel());
        values.put("title", alert.getTitle());
        values.put("detail", alert.getDetail());
        values.put("type", alert.getDescription());
        values.put("reported", 0);
        values.put("seen", 0);
        context.getContentResolver().insert(AlertInfoUri.CONTENT_URI, values);
    }

    /** The city's alerts that no notification has reported yet, or null when there are none. */
    public static ArrayList getAlerts(String cityId, Context context) {
        Cursor cursor = context.getContentResolver().query(AlertInfoUri.CONTENT_URI,
                new String[]{"alert", "pub_time", "level", "detail", "type"},
                "city_id = ? AND (reported IS NULL OR reported = 0)", new String[]{cityId}, "pub_time");
        if (cursor == null) {
            return null;
        }
        ArrayList<Alert> alerts = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Alert alert = new Alert();
                alert.setAlertId(cursor.getString(0));
                alert.setTimeKey(cursor.getString(1));
                alert.setLevel(cursor.getString(2));
                alert.setDetail(cursor.getString(3));
                alert.setDescription(cursor.getString(4));
                alerts.add(alert);
            }
        } finally {
            cursor.close();
        }
        return alerts.isEmpty() ? null : alerts;
    }

    /** Sets the reported state of the city's alert (1: a notification reported it). */
    public static void updateAlertState(Context context, String cityId, String alertId, int state) {
        setReported(context, "alert", cityId, alertId, state);
    }

    /** Sets the reported state of the city's alerts published at the time key. */
    public static void updateAlertStateAt(Context context, String cityId, String timeKey, int state) {
        setReported(context, "pub_time", cityId, timeKey, state);
    }

    public static void setReported(Context context, String column, String cityId, String value, int state) {
        ContentValues values = new ContentValues();
        values.put("reported", state);
        context.getContentResolver().update(AlertInfoUri.CONTENT_URI, values, "city_id = ? AND " + column + " = ?",
                new String[]{cityId, value});
    }
}
