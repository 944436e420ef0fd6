/*
 * Hands a city's time-zone lookup straight on to CityUtils, adding nothing of its own on the way.
 */
package common;

import android.content.Context;

import java.util.TimeZone;

import pro.caltalio.miweather8.structures.CityData;

/**
 * City time zones through {@link CityUtils}.
 */
public class TimeZoneUtils {
    public static TimeZone getCityTimeZone(Context context, CityData city) {
        return CityUtils.getCityTimeZone(context, city);
    }
}
