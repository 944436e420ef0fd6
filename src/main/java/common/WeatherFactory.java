/*
 * Hands out new, empty weather parts (realtime, forecast, today, AQI, hourly and two empty lists)
 * for a WeatherData of a given source. Every factory returns a fresh object whatever the source
 * key, so no two WeatherData share a part. createSunTimes instead maps the source key to its
 * terms-of-use URL.
 */
package common;

import android.content.Context;

import java.util.ArrayList;

import pro.caltalio.miweather8.structures.AQIData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.HourlyData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.TodayData;

/**
 * Creates the empty parts of a WeatherData for a source; the loaders fill them.
 */
public class WeatherFactory {

    public static RealtimeData createRealtime(String sourceKey, Context context) {
        return new RealtimeData();
    }

    public static ForecastData createForecast(String sourceKey, Context context) {
        return new ForecastData();
    }

    public static TodayData createToday(String sourceKey) {
        return new TodayData();
    }

    public static AQIData createAqi(String sourceKey, Context context) {
        return new AQIData();
    }

    public static ArrayList createAlerts(String sourceKey, Context context) {
        return new ArrayList();
    }

    public static ArrayList createRadar(String sourceKey, Context context) {
        return new ArrayList();
    }

    public static HourlyData createHourly(String sourceKey) {
        return new HourlyData();
    }

    /** The source's statement URL (its terms of use), or null for a source without one. */
    public static String createSunTimes(String sourceKey) {
        // Keys are compared exactly, so a key in another case, or a null key, falls through to
        // null.
        if ("metno".equals(sourceKey)) {
            return "https://www.met.no/en/free-meteorological-data/data-policy-and-license";
        } else if ("foreca".equals(sourceKey)) {
            return "https://www.foreca.com/terms-of-use";
        }
        return null;
    }
}
