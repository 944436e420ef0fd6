package common;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.caltalio.miweather8.structures.AQIData;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;

/**
 * Loads a city's air quality (base URL /aqi: the measuring station nearest the city, its
 * pollutants, daily and hourly values) into the city's weather, and keeps it in the provider's
 * aqiinfo table. Nothing is loaded while the AQI is switched off.
 */
public class AqiLoader {

    /**
     * Fills the weather's AQI (the station's longitude and latitude in the extra fields), the daily AQI from
     * today as the forecast's titles and the hourly AQI from the first hour as the hourly times.
     * Returns false when no AQI came.
     */
    public static boolean load(Context context, WeatherData weather, CityData city) {
        if (!ThemeManager.settings.isAqiEnabled(context)) {
            return false;
        }
        String body = BaseUrlClient.get("/aqi" + BaseUrlClient.place(city.getLatitude(), city.getLongitude()));
        if (body == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(body);
            AQIData aqi = weather.getAqi();
            aqi.setAqi(json.getString("aqi"));
            aqi.setPm25(json.optString("pm25"));
            aqi.setPm10(json.optString("pm10"));
            aqi.setNo2(json.optString("no2"));
            aqi.setSo2(json.optString("so2"));
            aqi.setCo(json.optString("co"));
            aqi.setO3(json.optString("o3"));
            aqi.setPrimary(json.optString("primary"));
            aqi.setPubTime(json.optString("pubTime"), context);
            aqi.setSpot(json.optString("spot"));
            aqi.setExtraOne(json.optString("lon"));
            aqi.setExtraTwo(json.optString("lat"));
            JSONArray daily = json.getJSONArray("daily");
            for (int i = 0; i < daily.length(); i++) {
                weather.getForecast().addTitle(daily.getString(i));
            }
            JSONArray hourly = json.getJSONObject("hourly").getJSONArray("values");
            for (int i = 0; i < hourly.length(); i++) {
                weather.getHourly().addTime(hourly.getString(i));
            }
            save(context, weather, aqi);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The city's row of aqiinfo (one row a city, replaced on each load). */
    public static void save(Context context, WeatherData weather, AQIData aqi) {
        ContentValues values = new ContentValues();
        values.put("city_id", weather.getCityId());
        values.put("city", weather.getCityName());
        values.put("aqi", aqi.getAqi());
        values.put("pm25", aqi.getPm25());
        values.put("pm10", aqi.getPm10());
        values.put("so2", aqi.getSo2());
        values.put("no2", aqi.getNo2());
        values.put("co", aqi.getCo());
        values.put("o3", aqi.getO3());
        values.put("pub_time", aqi.pubTime);
        values.put("spot", aqi.getSpot());
        values.put("title", AQIData.getLevelLabel(aqi, context));
        values.put("desc", aqi.primary);
        context.getContentResolver().insert(AqiInfoUri.CONTENT_URI, values);
    }
}
