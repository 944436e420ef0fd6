/*
 * Binds WidgetUpdater's target to AppWidgetService_4x1w; each forwarded intent starts that
 * service.
 */
package a;

import android.content.Context;

import pro.caltalio.miweather8.widget.m8_4x1w.AppWidgetService_4x1w;

public class WidgetUpdater4x1w extends WidgetUpdater {
    public WidgetUpdater4x1w(Context context) {
        super(context, AppWidgetService_4x1w.class);
    }
}
