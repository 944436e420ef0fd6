package core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts to the app's background parts.
 */
public class NetworkUtils {

    /**
     * Has the update receiver refresh the notification and the widgets after the saved cities
     * changed (the city id, when given, names the changed city).
     */
    public static void sendRefresh(Context context, String cityId) {
        Intent intent = new Intent("pro.caltalio.miweather8.FROM_FOREGROUND_TO_WAKE_BACKGROUND");
        intent.setClassName(context.getPackageName(), "pro.caltalio.miweather8.receiver.ReceiverUpdateWeather");
        if (cityId != null) {
            intent.putExtra("intent_key_city_id", cityId);
        }
        context.sendBroadcast(intent);
    }

    /**
     * The configure screen of a widget provider of this app (widget.m8_4x2.AppWidgetProvider_4x2
     * has widget.config.ActivityWidgetConfigM8_4x2; one with no screen of its size has the generic
     * widget.config.ActivityWidgetConfig), or null for a provider that is not one of these.
     */
    public static Class<?> getConfigActivity(ComponentName provider) {
        String name = provider.getClassName();
        int size = name.lastIndexOf("AppWidgetProvider_");
        if (size == -1) {
            return null;
        }
        try {
            return Class.forName("pro.caltalio.miweather8.widget.config.ActivityWidgetConfigM8_"
                    + name.substring(size + "AppWidgetProvider_".length()));
        } catch (ClassNotFoundException e) {
            return pro.caltalio.miweather8.widget.config.ActivityWidgetConfig.class;
        }
    }
}
