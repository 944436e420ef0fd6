/*
 * Binds WidgetUpdater's target to AppWidgetService_1x1; each forwarded intent starts that service.
 */
package a;

import android.content.Context;

import pro.caltalio.miweather8.widget.m8_1x1.AppWidgetService_1x1;

public class WidgetUpdater1x1 extends WidgetUpdater {
    public WidgetUpdater1x1(Context context) {
        super(context, AppWidgetService_1x1.class);
    }
}
