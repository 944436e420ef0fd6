package a;

import android.content.Context;

import java.util.Calendar;

/**
 * Day and night by the clock.
 */
public class LocationHelper {
    /** Night is from nightStart to 6:00, nightStart in hours (e.g. 18). */
    public static boolean isNightTime(Context context, int nightStart) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= nightStart || hour < 6;
    }
}
