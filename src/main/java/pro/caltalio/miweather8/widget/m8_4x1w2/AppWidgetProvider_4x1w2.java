/*
 * Delegates every intent to a fresh WidgetUpdater4x1w2, running it on a thread started just for
 * that intent.
 */
package pro.caltalio.miweather8.widget.m8_4x1w2;

import a.BaseWidgetProvider;
import a.WidgetUpdater4x1w2;

import android.content.Context;
import android.content.Intent;

public class AppWidgetProvider_4x1w2 extends BaseWidgetProvider {
    @Override
    public void handleIntent(Context context, Intent intent) {
        new Thread( () -> updateWidget(context, intent) ).start();
    }

    /**
     * Private helper run only from the thread started in handleIntent.
     */
    private static void updateWidget(Context context, Intent intent) {
        WidgetUpdater4x1w2 widgetUpdater = new WidgetUpdater4x1w2(context);
        widgetUpdater.update(intent);
    }
}
