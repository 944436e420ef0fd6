package core;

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
}
