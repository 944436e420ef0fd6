/*
 * A WidgetUpdater whose forwarded intents, copied with action and extras, start
 * AppWidgetService_4x2dh.
 */
package a;

import android.content.Context;

import pro.caltalio.miweather8.widget.m8_4x2dh.AppWidgetService_4x2dh;

public class WidgetUpdater4x2dh extends WidgetUpdater {
    public WidgetUpdater4x2dh(Context context) {
        super(context, AppWidgetService_4x2dh.class);
    }
}
