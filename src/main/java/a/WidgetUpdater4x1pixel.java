/*
 * Sends every intent given to update() on to AppWidgetService_4x1pixel, as a copy with the same
 * action.
 */
package a;

import android.content.Context;

import pro.caltalio.miweather8.widget.m8_4x1pixel.AppWidgetService_4x1pixel;

public class WidgetUpdater4x1pixel extends WidgetUpdater {
    public WidgetUpdater4x1pixel(Context context) {
        super(context, AppWidgetService_4x1pixel.class);
    }
}
