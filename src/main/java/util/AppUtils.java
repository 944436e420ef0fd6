package util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parsing and time helpers used by the data model.
 */
public class AppUtils {

    /** Date-time forms that time keys are stored in, as written by the loaders and views. */
    public static final String[] TIME_FORMATS = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX"};

    /**
     * Turns a time key into milliseconds as text. A key that is already a number is returned as
     * is; one that no known form parses is returned unchanged.
     */
    public static String toMillisString(Context context, String key) {
        if (TextUtils.isEmpty(key) || parseLong(key, Long.MIN_VALUE) != Long.MIN_VALUE) {
            return key;
        }
        for (String format : TIME_FORMATS) {
            try {
                return String.valueOf(new SimpleDateFormat(format, Locale.US).parse(key).getTime());
            } catch (ParseException | IllegalArgumentException e) {
            }
        }
        return key;
    }

    public static String getStringByKey(Context context, String key) {
        return toMillisString(context, key);
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLongOrDefault(String value, long defaultValue) {
        return parseLong(value, defaultValue);
    }

    /**
     * Whole numbers only: "12" gives 12, "12.5", null and "" give the default.
     */
    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        return parseInt(value, defaultValue);
    }

    /**
     * The zone for an id such as "Europe/Moscow" or an offset such as "+03:00", or null when the
     * id is empty or unknown.
     */
    public static TimeZone getTimeZone(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (id.startsWith("+") || id.startsWith("-")) {
            id = "GMT" + id;
        }
        TimeZone timeZone = TimeZone.getTimeZone(id);
        if (timeZone.getID().equals("GMT") && !id.equals("GMT")) {
            return null;
        }
        return timeZone;
    }
}
