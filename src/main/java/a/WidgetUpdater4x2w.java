/*
 * WidgetUpdater pinned to AppWidgetService_4x2w: update() copies the intent and starts that
 * service.
 */
package a;

import android.content.Context;

import pro.caltalio.miweather8.widget.m8_4x2w.AppWidgetService_4x2w;

public class WidgetUpdater4x2w extends WidgetUpdater {
    public WidgetUpdater4x2w(Context context) {
        super(context, AppWidgetService_4x2w.class);
    }
}
