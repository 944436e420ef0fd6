package unnamed;

import android.content.Context;

/**
 * The widget settings under the name the 1x1 screen uses; {@link WidgetSettings} holds them, and
 * {@link Settings} is its per-widget {@link WidgetSettings.PrefsStore}, same file, same keys.
 */
public class WidgetUtils extends WidgetSettings {

    public static class Settings extends WidgetSettings.PrefsStore {

        /** The widget follows the automatic refresh. */
        public static boolean isAutoEnabled(Context context, int widgetId) {
            return getBoolean(context, widgetId, "auto", true);
        }

        public static void setAutoEnabled(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "auto", value);
        }

        /** The opacity of the real-time temperature text, in percent. */
        public static int getRealTimeOpacity(Context context, int widgetId) {
            return getRealTimeFontTransparency(context, widgetId);
        }

        public static void setRealTimeOpacity(Context context, int widgetId, int value) {
            setRealTimeFontTransparency(context, widgetId, value);
        }

        /** Flips between the current location and the default city; true when it is now the current one. */
        public static boolean toggleUseCurrent(Context context, int widgetId) {
            boolean current = !getBoolean(context, widgetId, "use_current", false);
            putBoolean(context, widgetId, "use_current", current);
            return current;
        }
    }
}
