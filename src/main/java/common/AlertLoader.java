package common;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import pro.caltalio.miweather8.structures.Alert;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.tools.db.AlertDatabase;

/**
 * Loads a city's weather alerts (base URL /alerts) into the city's weather and adds the new ones
 * to the alert table, where the alert job finds those it has not reported.
 */
public class AlertLoader {

    /**
     * Each alert keeps its id, its text as the detail, its type as the description, its colour
     * level and its publish time (ms) as the time key. Returns false when no alerts came.
     */
    public static boolean load(Context context, WeatherData weather, CityData city) {
        String body = BaseUrlClient.get("/alerts" + BaseUrlClient.place(city.getLatitude(), city.getLongitude()));
        if (body == null) {
            return false;
        }
        try {
            JSONArray list = new JSONObject(body).getJSONArray("alerts");
            ArrayList<Alert> alerts = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                Alert alert = new Alert();
                alert.setAlertId(item.getString("alert"));
                alert.setDescription(item.getString("type"));
                alert.setLevel(item.optString("level"));
                alert.setTimeKey(item.getString("pubTime"));
                alert.setDetail(item.optString("detail"));
                alerts.add(alert);
                AlertDatabase.saveAlert(context, weather.getCityId(), weather.getCityName(), alert);
            }
            weather.setAlerts(alerts);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
