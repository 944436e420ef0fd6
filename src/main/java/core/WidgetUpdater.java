package core;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the app's home-screen widgets.
 */
public class WidgetUpdater {

    /** Sends an update to every placed widget of this app. */
    public static void updateAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (!info.provider.getPackageName().equals(context.getPackageName())) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(info.provider);
            if (ids.length > 0) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setComponent(info.provider);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }

    /** Redraws the ongoing notification and the widgets after a setting changed. */
    public static void refresh(Context context) {
        unnamed.NotificationHelper.refresh(context);
        updateAll(context);
    }
}
