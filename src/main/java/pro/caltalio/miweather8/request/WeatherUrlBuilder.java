package pro.caltalio.miweather8.request;

import android.content.Context;
import android.net.Uri;

import pro.caltalio.miweather8.model.City;

/**
 * Addresses of the city search (Foreca's location search, as the app's city search asks it).
 */
public class WeatherUrlBuilder {

    /** The search for the city's name, answered in the language. */
    public static String buildUrl(City city, String language, Context context) {
        return "https://api.foreca.net/locations/search/" + Uri.encode(city.getName()) + ".json?lang="
                + Uri.encode(language);
    }
}
