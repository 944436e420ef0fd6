/*
 * Binds WidgetUpdater to AppWidgetService_4x1, which then receives a copy of every update intent.
 */
package a;

import android.content.Context;

import pro.caltalio.miweather8.widget.m8_4x1.AppWidgetService_4x1;

public class WidgetUpdater4x1 extends WidgetUpdater {
    public WidgetUpdater4x1(Context context) {
        super(context, AppWidgetService_4x1.class);
    }
}
