package common;

import android.content.Context;

import unnamed.WidgetSettings;

/**
 * Settings facade of this package; reads and writes through {@link WidgetSettings}.
 */
public class ThemeManager {
    public static final Shared shared = new Shared();
    public static final ThemeManager instance = new ThemeManager();
    public static final Settings settings = new Settings();

    /** Whether the main page shows card view (0 hourly .. 5 details). */
    public boolean isViewShown(Context context, int view) {
        return WidgetSettings.isWeatherViewEnabled(context, view);
    }

    public String getWeatherViewOrder(Context context) {
        return WidgetSettings.getWeatherViewOrder(context);
    }

    /** Whether temperatures show as measured rather than as felt. */
    public boolean useActualTemperature(Context context) {
        return !WidgetSettings.isFeelsLikeMain(context);
    }

    /** AQI settings. */
    public static class Settings {
        public boolean isAqiEnabled(Context context) {
            return WidgetSettings.isAqiEnabled(context);
        }

        public long getAqiDistanceLimit(Context context) {
            return WidgetSettings.getAqiMaxDistance(context);
        }
    }

    /** Light or dark app theme. */
    public static class ThemeMode {
        public enum ThemeStyle { LIGHT, DARK }

        public static ThemeStyle getStyle(Context context) {
            return WidgetSettings.Theme.getMode(context) == WidgetSettings.Theme.Mode.LIGHT ? ThemeStyle.LIGHT : ThemeStyle.DARK;
        }

        public static ThemeStyle currentStyle(Context context) {
            return getStyle(context);
        }

        /** The stored theme setting, "light" or "dark". */
        public static String getSetting(Context context) {
            return getStyle(context) == ThemeStyle.LIGHT ? "light" : "dark";
        }
    }

    /** Display settings shared by the weather views. */
    public static class Shared {
        public boolean showPlusSign(Context context) {
            return WidgetSettings.isShowPlusSign(context);
        }
    }
}
