package common;

import android.app.Activity;

/**
 * Redraws the app's home-screen widgets (through {@link core.WidgetUpdater}).
 */
public class WidgetUpdater {
    public static void updateAll(Activity activity) {
        core.WidgetUpdater.updateAll(activity);
    }

    public static void updateWidgets(Activity activity) {
        updateAll(activity);
    }
}
