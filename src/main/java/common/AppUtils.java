package common;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

import unnamed.WidgetSettings;

/**
 * Unit settings, parsing and time helpers.
 */
public class AppUtils {

    public static String getPressureUnit(Context context) {
        return WidgetSettings.getPressureUnit(context);
    }

    public static String getPressureLevel(Context context) {
        return WidgetSettings.getPressureLevel(context);
    }

    public static String getWindUnit(Context context) {
        return WidgetSettings.getWindUnit(context);
    }

    public static String getVisibilityUnit(Context context) {
        return WidgetSettings.getVisibilityUnit(context);
    }

    public static String getPrecipitationUnit(Context context) {
        return WidgetSettings.getPrecipitationUnit(context);
    }

    public static boolean isCelsius(Context context) {
        return WidgetSettings.isCelsius(context);
    }

    public static boolean isFahrenheit(Context context) {
        return !isCelsius(context);
    }

    /** The app language, such as "en": the chosen locale's, else the system's. */
    public static String getLanguage(Context context) {
        String locale = WidgetSettings.getLocale(context);
        if (TextUtils.isEmpty(locale)) {
            return context.getResources().getConfiguration().locale.getLanguage();
        }
        return locale.split("_")[0];
    }

    public static double parseDoubleOr(String value, double defaultValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseIntOr(String value, int defaultValue) {
        return util.AppUtils.parseInt(value, defaultValue);
    }

    public static TimeZone getTimeZone(Context context, String id) {
        return util.AppUtils.getTimeZone(context, id);
    }

    /** The wall-clock time in the zone, as milliseconds, of the instant given. */
    public static long convertToTimeZone(Calendar calendar, long millis, TimeZone timeZone) {
        calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(millis);
        return millis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
    }

    /** Days since 1970-01-01 in the device's time zone, so equal indexes mean the same date. */
    public static long getDayIndex(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / 86400000L;
    }

    public static String getRealtimeSpider(Context context, String cityId) {
        return WidgetSettings.getRealtimeSpider(context, cityId);
    }

    public static void setRealtimeSpider(Context context, String cityId, String spider) {
        WidgetSettings.setRealtimeSpider(context, cityId, spider);
    }

    public static String getForecastSpider(Context context) {
        return WidgetSettings.getForecastSpider(context);
    }

    public static void setForecastSpider(Context context, String spider) {
        WidgetSettings.setForecastSpider(context, spider);
    }
}
