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
}
