/*
 * Looks up a city's time zone by handing context and city straight to
 * common.CityUtils.getCityTimeZone; getCityTimeZone is a second name for getTimeZone.
 */
package unnamed;

import android.content.Context;

import java.util.TimeZone;

import pro.caltalio.miweather8.structures.CityData;

/**
 * City time zones through {@link common.CityUtils}.
 */
public class TimeZoneHelper {
    public static TimeZone getTimeZone(Context context, CityData city) {
        return common.CityUtils.getCityTimeZone(context, city);
    }

    public static TimeZone getCityTimeZone(Context context, CityData city) {
        return getTimeZone(context, city);
    }
}
