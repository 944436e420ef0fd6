/*
 * Groups app settings into small holders, each calling a static WidgetSettings method and keeping
 * no state of its own. Settings, AqiSettings and Units are used through the shared instances
 * below, while ThemeMode and QuietHours are called statically. A value read here is whatever
 * WidgetSettings holds at that moment, with nothing cached in between.
 */
package util;

import android.content.Context;

import unnamed.WidgetSettings;

/**
 * Settings facade of this package; reads and writes through {@link WidgetSettings}.
 */
public class ThemeManager {
    /**
     * Shared instances: the holder classes have no fields, so a single instance of each serves all
     * callers.
     */
    public static final Settings settings = new Settings();
    public static final AqiSettings aqiSettings = new AqiSettings();
    public static final Units units = new Units();

    /** AQI settings. */
    public static class AqiSettings {
        public boolean isEnabled(Context context) {
            return WidgetSettings.isAqiEnabled(context);
        }

        public long getMaxDistance(Context context) {
            return WidgetSettings.getAqiMaxDistance(context);
        }
    }

    /** Unit and temperature display settings. */
    public static class Units {
        public boolean showFeelsLikeAsMain(Context context) {
            return WidgetSettings.isFeelsLikeMain(context);
        }
    }

    /** Light or dark app theme. */
    public static class ThemeMode {
        public enum ThemeStyle { LIGHT, DARK }

        public static ThemeStyle getStyle(Context context) {
            // Only Mode.LIGHT gives LIGHT; every other mode value gives DARK.
            return WidgetSettings.Theme.getMode(context) == WidgetSettings.Theme.Mode.LIGHT ? ThemeStyle.LIGHT : ThemeStyle.DARK;
        }
    }

    /** General display settings. */
    public static class Settings {
        public boolean isSignedTemperature(Context context) {
            return WidgetSettings.isShowPlusSign(context);
        }
    }

    /** Quiet hours, in minutes since midnight (-1 when unset). */
    public static class QuietHours {
        /**
         * Minutes since midnight, so 7:30 is 7 * 60 + 30 = 450.
         */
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
