package a;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import pro.caltalio.miweather8.widget.AppWidgetTimeTickService;

/**
 * Base of the app's widget providers: every intent a provider receives (the host's updates, the
 * time ticks, the app's own redraw requests) goes to its handleIntent.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {

    public abstract void handleIntent(Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action) || AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            return;
        }
        handleIntent(context, intent);
    }

    /** The first widget placed starts the service that passes time changes on to the widgets. */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        context.startService(new Intent(context, AppWidgetTimeTickService.class));
    }
}
