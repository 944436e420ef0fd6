/*
 * A WidgetUpdater whose forwarded intents, copied with action and extras, start
 * AppWidgetService_2x1.
 */
package a;

import android.content.Context;

import pro.caltalio.miweather8.widget.m8_2x1.AppWidgetService_2x1;

public class WidgetUpdater2x1 extends WidgetUpdater {
    public WidgetUpdater2x1(Context context) {
        super(context, AppWidgetService_2x1.class);
    }
}
