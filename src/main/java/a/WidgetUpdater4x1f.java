/*
 * WidgetUpdater pinned to AppWidgetService_4x1f: update() copies the intent and starts that
 * service.
 */
package a;

import android.content.Context;

import pro.caltalio.miweather8.widget.m8_4x1f.AppWidgetService_4x1f;

public class WidgetUpdater4x1f extends WidgetUpdater {
    public WidgetUpdater4x1f(Context context) {
        super(context, AppWidgetService_4x1f.class);
    }
}
