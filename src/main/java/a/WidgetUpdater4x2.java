/*
 * Binds WidgetUpdater to AppWidgetService_4x2, which then receives a copy of every update intent.
 */
package a;

import android.content.Context;

import pro.caltalio.miweather8.widget.m8_4x2.AppWidgetService_4x2;

public class WidgetUpdater4x2 extends WidgetUpdater {
    public WidgetUpdater4x2(Context context) {
        super(context, AppWidgetService_4x2.class);
    }
}
