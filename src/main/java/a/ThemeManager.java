package a;

import android.content.Context;

import unnamed.LocationUpdater;
import unnamed.WidgetSettings;

/**
 * Settings facade of this package; reads and writes through {@link WidgetSettings}.
 */
public class ThemeManager {
    public static final ThemeManager instance = new ThemeManager();

    /** Whether the located city's weather is due (locating on, no weather or over an hour old). */
    public boolean needsLocationUpdate(Context context) {
        return new LocationUpdater(context).isDue();
    }

    /** Light or dark app theme. */
    public static class ThemeMode {
        public enum ThemeStyle { LIGHT, DARK }

        public static ThemeStyle getThemeStyle(Context context) {
            return WidgetSettings.Theme.getMode(context) == WidgetSettings.Theme.Mode.LIGHT ? ThemeStyle.LIGHT : ThemeStyle.DARK;
        }

        /** The hour from which the theme counts it as night. */
        public static int getNightConfig(Context context) {
            return WidgetSettings.getInt(context, "night_start_hour", 18);
        }
    }
}
