package unnamed;

import android.content.Context;

/**
 * The settings under the name the older 4x2 screen uses; {@link WidgetSettings} holds them, and
 * {@link Widget} is its per-widget {@link WidgetSettings.PrefsStore}, same file, same keys as the
 * 4x2 widget reads.
 */
public class Prefs extends WidgetSettings {

    public static class Widget extends WidgetSettings.PrefsStore {

        public static String getRealtimeFont(Context context, int widgetId) {
            return getRealTimeFont(context, widgetId);
        }

        public static void setRealtimeFont(Context context, int widgetId, String font) {
            setRealTimeFont(context, widgetId, font);
        }

        public static int getRealtimeFontSize(Context context, int widgetId) {
            return getTemperatureSize(context, widgetId);
        }

        public static void setRealtimeFontSize(Context context, int widgetId, int percent) {
            setRealTimeTextSize(context, widgetId, percent);
        }

        public static int getClockFontSize(Context context, int widgetId) {
            return getTimeSize(context, widgetId);
        }

        public static void setClockFontSize(Context context, int widgetId, int percent) {
            putInt(context, widgetId, "clock_scale", percent);
        }

        public static int getDateFontSize(Context context, int widgetId) {
            return getDateSize(context, widgetId);
        }

        public static void setDateFontSize(Context context, int widgetId, int percent) {
            putInt(context, widgetId, "date_scale", percent);
        }

        /** The clock is drawn in its own font rather than the text font. */
        public static boolean isCustomClockFont(Context context, int widgetId) {
            return getBoolean(context, widgetId, "custom_clock_font", false);
        }

        public static void setCustomClockFont(Context context, int widgetId, boolean custom) {
            putBoolean(context, widgetId, "custom_clock_font", custom);
        }

        public static boolean isShowAlarm(Context context, int widgetId) {
            return isAlarmShown(context, widgetId);
        }

        public static void setShowAlarm(Context context, int widgetId, boolean show) {
            putBoolean(context, widgetId, "show_status", show);
        }

        public static boolean isShowCityName(Context context, int widgetId) {
            return isCityShown(context, widgetId);
        }

        public static void setShowCityName(Context context, int widgetId, boolean show) {
            putBoolean(context, widgetId, "show_city", show);
        }

        /** Shared by all widgets. */
        public static boolean isShowLeadingZero(Context context) {
            return isLeadingZero(context);
        }

        public static void setShowLeadingZero(Context context, boolean show) {
            WidgetSettings.putBoolean(context, "widget_leading_zero", show);
        }

        /** The clock shows the city's own time. */
        public static boolean isShowLocalTime(Context context, int widgetId) {
            return isCityTimeZone(context, widgetId);
        }

        public static void setShowLocalTime(Context context, int widgetId, boolean show) {
            putBoolean(context, widgetId, "city_time_zone", show);
        }

        public static boolean isUseBackground(Context context, int widgetId) {
            return isBackgroundEnabled(context, widgetId);
        }

        public static void setUseBackground(Context context, int widgetId, boolean use) {
            setBackgroundEnabled(context, widgetId, use);
        }
    }
}
