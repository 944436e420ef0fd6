package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

/**
 * Intents that the app sends to its widgets.
 */
public class IntentFactory {

    /** Asks this app's widget providers to redraw the given widgets, or all of them when ids is null. */
    public static void send(Context context, int[] ids) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (!info.provider.getPackageName().equals(context.getPackageName())) {
                continue;
            }
            int[] widgetIds = ids != null ? ids : manager.getAppWidgetIds(info.provider);
            if (widgetIds.length > 0) {
                context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setComponent(info.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds));
            }
        }
    }

    /** Opens the main screen on the city (the widgets' detail tap). */
    public static Intent createLaunchIntent(Context context, String cityId) {
        return new Intent("pro.caltalio.miweather8.widget_weather_detail")
                .setClassName(context, "pro.caltalio.miweather8.ui.activity.ActivityWeatherView")
                .putExtra("cityID", cityId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
