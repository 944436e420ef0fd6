package common;

import android.content.Context;
import android.text.TextUtils;

import java.util.TimeZone;

import pro.caltalio.miweather8.structures.CityData;

/**
 * City time zones and kinds.
 */
public class CityUtils {
    /** The city's own time zone, or the device's when the city has none. */
    public static TimeZone getCityTimeZone(Context context, CityData city) {
        TimeZone tz = city == null ? null : findTimeZone(city.getTimeZoneId());
        return tz != null ? tz : TimeZone.getDefault();
    }

    /** The zone of a known id such as "Europe/Berlin", or null. */
    public static TimeZone findTimeZone(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (String known : TimeZone.getAvailableIDs()) {
            if (known.equals(id)) {
                return TimeZone.getTimeZone(id);
            }
        }
        return null;
    }

    /** Whether the city is the one found by location. */
    public static boolean isGpsCity(CityData city) {
        return city != null && city.isLocated();
    }
}
