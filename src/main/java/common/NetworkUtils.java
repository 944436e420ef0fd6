package common;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;

/**
 * Broadcasts to the app's background parts, and the kind of a placed widget.
 */
public class NetworkUtils {
    /** Type codes of the widget providers, by the provider class's size suffix. */
    private static final String[] WIDGET_SIZES = {"_1x1", "_2x1", "_4x1", "_4x1f", "_4x1pixel", "_4x1w", "_4x1w2",
            "_4x2", "_4x2dh", "_4x2v5", "_4x2w"};
    private static final int[] WIDGET_TYPES = {10, 20, 30, 31, 32, 33, 34, 40, 41, 42, 43};

    /**
     * Has the update receiver refresh the notification and the widgets (the city id, when given,
     * names the changed city).
     */
    public static void refresh(Activity activity, String cityId) {
        core.NetworkUtils.sendRefresh(activity, cityId);
    }

    public static void resetState(Activity activity, String cityId) {
        refresh(activity, cityId);
    }

    /** The type code of the placed widget (10 1x1, 20 2x1, 30-34 the 4x1 and 40-43 the 4x2 kinds), 0 if unknown. */
    public static int getWidgetType(Activity activity, int widgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(activity).getAppWidgetInfo(widgetId);
        if (info == null) {
            return 0;
        }
        String name = info.provider.getClassName();
        for (int i = 0; i < WIDGET_SIZES.length; i++) {
            if (name.endsWith(WIDGET_SIZES[i])) {
                return WIDGET_TYPES[i];
            }
        }
        return 0;
    }
}
