/*
 * Job work that shows or removes the app's weather notification according to the notification
 * setting. The enqueued intent is ignored, because each run rebuilds from the current settings.
 */
package pro.caltalio.miweather8.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import unnamed.WidgetSettings;
import unnamed.NotificationHelper;

public class NotificationService extends JobIntentService {

    public static void enqueueNotificationJob(Context context, Intent intent) {
        // 1700 is this service's JobIntentService job id and must stay the same for every enqueue
        // of this class.
        enqueueWork(context, NotificationService.class, 1700, intent);
    }

    @Override
    public void onHandleWork(Intent intent) {
        updateNotification();
    }

    public final void updateNotification() {
        Log.i("NotificationService", "Start notification service job");
        NotificationManager nm = NotificationHelper.getManager(this);

        // When enabled, posts under id 1, replacing any earlier notification; a null build posts
        // nothing. When disabled, cancels that same id.
        if (WidgetSettings.notification.isEnabled(this)) {
            Notification notification = NotificationHelper.build(this);
            if (notification != null) {
                nm.notify(1, notification);
            }
        } else {
            nm.cancel(1);
        }
    }
}
