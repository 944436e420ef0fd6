package common;

import android.content.Context;

/**
 * Looks up cities by name on the city search service.
 */
public class CityQuery {

    /** The search service's answer for the name, or null. The network issue fills this in. */
    public static String queryCities(String name, Context context) {
        return null;
    }
}
