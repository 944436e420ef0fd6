package unnamed;

import android.content.Context;

/**
 * The background weather update in progress, if any (the id the updater stored under
 * "pending_update").
 */
public class UpdateTracker {
    public static String getPending(Context context) {
        return WidgetSettings.getString(context, "pending_update", null);
    }
}
