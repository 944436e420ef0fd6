package pro.caltalio.miweather8.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import bz.zaa.weather.lib.net.NetClient;
import pro.caltalio.miweather8.model.City;

/**
 * Reads the cities of a city search answer.
 */
public class WeatherParser {

    /**
     * Fetches the search address and returns its cities, named in the language; null when there
     * is no answer or it cannot be read.
     */
    public static ArrayList<City> parseCities(String url, String language) {
        String answer = NetClient.INSTANCE.fetchText(url, null, null, true, 0);
        if (answer == null) {
            return null;
        }
        try {
            JSONArray results = new JSONObject(answer).getJSONArray("results");
            ArrayList<City> cities = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.getJSONObject(i);
                City city = new City();
                city.setName(item.getString("name"));
                city.setProvince(item.optString("admName", ""));
                city.setCode(item.getString("countryId"));
                city.setTimezone(item.getString("timezone"));
                city.setLocation(item.getString("lat"), item.getString("lon"), false);
                city.setLanguage(language);
                cities.add(city);
            }
            return cities;
        } catch (Exception e) {
            return null;
        }
    }
}
