/*
 * Builds a plain notification whose small icon is the app's notification icon and whose title is
 * the given channel name, for a service that must run in the foreground. On Android 8.0 and later
 * it first registers a minimum-importance channel under CHANNEL_ID, named with that same text, and
 * attaches the builder to it. create, buildNotification and createNotification each return build's
 * result unchanged.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

import pro.caltalio.miweather8.R;

/**
 * The quiet notification a widget render service shows while it runs in the foreground.
 */
public class NotificationBuilder {
    public static final String CHANNEL_ID = "widget_service";

    public static Notification build(Service service, String channelName) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = service.getSystemService(NotificationManager.class);
            // Registering the same id on each call adds no second channel, and the importance from
            // the first creation is kept.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        return builder.setSmallIcon(R.drawable.ic_notification).setContentTitle(channelName).build();
    }

    public static Notification create(Service service, String channelName) {
        return build(service, channelName);
    }

    public static Notification buildNotification(Service service, String channelName) {
        return build(service, channelName);
    }

    public static Notification createNotification(Service service, String channelName) {
        return build(service, channelName);
    }
}
