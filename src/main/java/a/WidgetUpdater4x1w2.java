/*
 * WidgetUpdater pinned to AppWidgetService_4x1w2: update() copies the intent and starts that
 * service.
 */
package a;

import android.content.Context;

import pro.caltalio.miweather8.widget.m8_4x1w2.AppWidgetService_4x1w2;

public class WidgetUpdater4x1w2 extends WidgetUpdater {
    public WidgetUpdater4x1w2(Context context) {
        super(context, AppWidgetService_4x1w2.class);
    }
}
