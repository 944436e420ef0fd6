/*
 * Returns the system notification manager, first registering the weather alert channel under
 * CHANNEL_ID on Android 8.0 and later, so callers can post to that channel at once.
 */
package pro.caltalio.miweather8.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import pro.caltalio.miweather8.R;

/**
 * The notification manager of the weather alert notifications, with their channel created.
 */
public class NotificationHelper {
    public static final String CHANNEL_ID = "bz.zaa.weatherm8_02";

    public static NotificationManager getNotificationManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering a channel whose id already exists only updates its name, so this runs on
            // every call without adding channels.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_alerts), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }
}
