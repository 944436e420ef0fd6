package util;

import android.content.Context;

import unnamed.WidgetSettings;

/**
 * Settings facade of this package; reads and writes through {@link WidgetSettings}.
 */
public class ThemeManager {
    public static final Settings settings = new Settings();

    /** General display settings. */
    public static class Settings {
        public boolean isSignedTemperature(Context context) {
            return WidgetSettings.isShowPlusSign(context);
        }
    }

    /** Quiet hours, in minutes since midnight (-1 when unset). */
    public static class QuietHours {
        public static int getStart(Context context) {
            return WidgetSettings.getQuietHoursStart(context);
        }

        public static void setStart(Context context, int minutes) {
            WidgetSettings.setQuietHoursStart(context, minutes);
        }

        public static int getEnd(Context context) {
            return WidgetSettings.getQuietHoursEnd(context);
        }

        public static void setEnd(Context context, int minutes) {
            WidgetSettings.setQuietHoursEnd(context, minutes);
        }
    }
}
