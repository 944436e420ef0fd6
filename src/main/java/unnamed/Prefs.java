package unnamed;

import android.content.Context;

/**
 * The settings under the name the older 4x2 screen uses; {@link WidgetSettings} holds them, and
 * {@link Widget} is its per-widget {@link WidgetSettings.PrefsStore}, same file, same keys as the
 * 4x2 widget reads.
 */
public class Prefs extends WidgetSettings {

    public static class Widget extends WidgetSettings.PrefsStore {
    }
}
