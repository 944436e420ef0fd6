/*
 * Sends one broadcast to each widget provider of this package that has at least one widget placed.
 * Providers of other packages, and providers with no placed widgets, receive nothing.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts an action to each of this app's widget providers that has placed widgets.
 */
public class WidgetBroadcaster {
    public static void sendAction(Context context, String action) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (info.provider.getPackageName().equals(context.getPackageName())
                    && manager.getAppWidgetIds(info.provider).length > 0) {
                // Setting the component makes the intent explicit, so only that provider receives
                // it, whatever the action string.
                context.sendBroadcast(new Intent(action).setComponent(info.provider));
            }
        }
    }
}
