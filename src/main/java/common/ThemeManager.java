package common;

import android.content.Context;

import unnamed.WidgetSettings;

/**
 * Settings facade of this package; reads and writes through {@link WidgetSettings}.
 */
public class ThemeManager {
    public static final Shared shared = new Shared();

    /** Display settings shared by the weather views. */
    public static class Shared {
        public boolean showPlusSign(Context context) {
            return WidgetSettings.isShowPlusSign(context);
        }
    }
}
