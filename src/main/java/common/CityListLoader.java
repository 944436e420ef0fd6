package common;

import java.util.ArrayList;

import pro.caltalio.miweather8.structures.CityData;

/**
 * Turns a city search answer into cities.
 */
public class CityListLoader {

    /** The cities of the answer, named in the language. The network issue fills this in. */
    public static ArrayList<CityData> loadCities(String answer, String language, boolean detailedNames) {
        return new ArrayList<>();
    }
}
