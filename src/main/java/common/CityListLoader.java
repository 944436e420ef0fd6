package common;

import com.google.gson.Gson;

import java.util.ArrayList;

import bz.zaa.weather.bean.CityBean;
import bz.zaa.weather.bean.SearchCity;
import pro.caltalio.miweather8.structures.CityData;

/**
 * Turns a city search answer into cities.
 */
public class CityListLoader {

    /**
     * The cities of a {@link CityQuery} answer, or null when there is no answer. The service names
     * them in the app language already; detailedNames is kept on each city.
     */
    public static ArrayList<CityData> loadCities(String answer, String language, boolean detailedNames) {
        if (answer == null) {
            return null;
        }
        ArrayList<CityData> cities = new ArrayList<>();
        for (CityBean bean : new Gson().fromJson(answer, SearchCity.class).getCities()) {
            CityData city = new CityData();
            city.setName(bean.getName());
            city.setProvince(bean.getLocality());
            city.setCode(bean.getCountryCode());
            city.setTimezone(bean.getTimeZone());
            city.setLocation(bean.getLatitude(), bean.getLongitude(), bean.isGPS());
            city.useDetailedName = detailedNames;
            cities.add(city);
        }
        return cities;
    }
}
