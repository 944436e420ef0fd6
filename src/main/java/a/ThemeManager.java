package a;

import android.content.Context;

import unnamed.WidgetSettings;

/**
 * Settings facade of this package; reads and writes through {@link WidgetSettings}.
 */
public class ThemeManager {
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
