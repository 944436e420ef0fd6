/*
 * Each intent reaching handleIntent starts a thread that creates a WidgetUpdater4x1 and gives it
 * the intent.
 */
package pro.caltalio.miweather8.widget.m8_4x1;

import a.BaseWidgetProvider;
import a.WidgetUpdater4x1;

import android.content.Context;
import android.content.Intent;

public class AppWidgetProvider_4x1 extends BaseWidgetProvider {
    @Override
    public void handleIntent(Context context, Intent intent) {
        new Thread( () -> updateWidget(context, intent) ).start();
    }

    /**
     * A new updater per call, so nothing carries over from one update to the next.
     */
    private static void updateWidget(Context context, Intent intent) {
        WidgetUpdater4x1 widgetUpdater = new WidgetUpdater4x1(context);
        widgetUpdater.update(intent);
    }
}
