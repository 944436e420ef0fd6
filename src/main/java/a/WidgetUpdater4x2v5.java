/*
 * Binds WidgetUpdater's target to AppWidgetService_4x2v5; each forwarded intent starts that
 * service.
 */
package a;

import android.content.Context;

import pro.caltalio.miweather8.widget.m8_4x2v5.AppWidgetService_4x2v5;

public class WidgetUpdater4x2v5 extends WidgetUpdater {
    public WidgetUpdater4x2v5(Context context) {
        super(context, AppWidgetService_4x2v5.class);
    }
}
