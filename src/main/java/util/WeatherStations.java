package util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import pro.caltalio.miweather8.structures.WeatherStation;

/**
 * Looks up weather stations by code in the app's station list (assets/weather_stations.csv:
 * code,name,latitude,longitude).
 */
public class WeatherStations {
    /** The station with this code, or null when unknown or there is no list. */
    public static WeatherStation find(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("weather_stations.csv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(",");
                if (parts.length >= 4 && parts[0].equalsIgnoreCase(code)) {
                    return new WeatherStation(parts[1], parts[0], parts[2], parts[3]);
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
