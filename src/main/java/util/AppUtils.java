package util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.WeatherData;
import unnamed.WidgetSettings;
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

    public static double parseDouble(String value, double defaultValue) {
        return common.AppUtils.parseDoubleOr(value, defaultValue);
    }

    public static double toDouble(String value, double defaultValue) {
        return parseDouble(value, defaultValue);
    }

    /** "Updated" with the time of day of millis. */
    public static String formatUpdateTime(long millis, Context context) {
        return context.getString(R.string.weather_details_update_date_string,
                android.text.format.DateFormat.getTimeFormat(context).format(new java.util.Date(millis)));
    }

    /** The current-weather source chosen for the city (see WidgetSettings.getRealtimeSpider). */
    public static String getDataSource(Context context, String cityId) {
        return WidgetSettings.getRealtimeSpider(context, cityId);
    }

    /** The weather station the user chose, or "ws_auto". */
    public static String getSelectedStation(Context context) {
        return WidgetSettings.getString(context, "weather_station", "ws_auto");
    }

    /** The station code found automatically, or "". */
    public static String getAutoStation(Context context) {
        return WidgetSettings.getString(context, "weather_station_auto", "");
    }

    public static String getPressureSource(Context context) {
        return WidgetSettings.getPressureLevel(context);
    }

    public static int getThemeColor(Context context, int attr) {
        return common.AppUtils.getAttrColor(context, attr);
    }

    public static int getThemeColorWithAlpha(Context context, int attr, float alpha) {
        int color = getThemeColor(context, attr);
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static boolean isOnScreen(View view) {
        return common.AppUtils.isVisibleToUser(view);
    }

    /** Opens the moon phases screen. */
    public static void handleMoonClick(Context context) {
        common.AppUtils.start(context, new Intent().setClassName(context, "pro.caltalio.miweather8.ui.activity.ActivityMoonPhases"));
    }

    public static void openAqiDetails(Context context, WeatherData weather, String cityName) {
        common.AppUtils.openAqiDetail(context, weather, cityName);
    }

    public static void openCityManager(Context context, boolean refresh) {
        common.AppUtils.openCityManager(context, refresh);
    }
}
