/*
 * Keeps a started, unbound service alive that listens for clock, time-zone, screen and unlock
 * broadcasts and turns each one into the app's own widget time-tick action, sent through
 * WidgetBroadcaster. One tick is sent when the service is created, and later ones only while
 * WidgetConditions.shouldUpdate allows.
 */
package pro.caltalio.miweather8.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import unnamed.WidgetBroadcaster;
import unnamed.WidgetConditions;

public class AppWidgetTimeTickService extends Service {
    /**
     * Static, so it is filled once by the static block and shared by every instance.
     */
    private static final IntentFilter timeTickFilter = new IntentFilter();
    private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every listed action, screen-off included, passes the same gate.
            if (WidgetConditions.shouldUpdate(context)) {
                sendTimeTickBroadcast();
            }
        }
    };

    static {
        // TIME_TICK reaches only receivers registered at runtime, which is why the filter is
        // registered in onCreate rather than declared statically.
        timeTickFilter.addAction("android.intent.action.TIME_TICK");
        timeTickFilter.addAction("android.intent.action.TIME_SET");
        timeTickFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        timeTickFilter.addAction("android.intent.action.SCREEN_ON");
        timeTickFilter.addAction("android.intent.action.SCREEN_OFF");
        timeTickFilter.addAction("android.intent.action.USER_PRESENT");
    }

    private void sendTimeTickBroadcast() {
        WidgetBroadcaster.sendAction(this, "pro.caltalio.miweather8.widget.action.TIME_TICK");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister in onDestroy, so each instance holds exactly one
        // registration.
        registerReceiver(this.tickReceiver, timeTickFilter);
        // This first tick skips the shouldUpdate check.
        sendTimeTickBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.tickReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        super.onStartCommand(intent, flag, startId);
        // Sticky means the system may recreate the service with a null intent, which this method
        // never reads.
        return START_STICKY;
    }

    // Schedules a restart of this service when the app's task is removed.
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent intent = new Intent(getApplicationContext(), getClass());
        intent.setPackage(getPackageName());
        // The trigger of 1000 ms after boot is already past, so the restart fires at once.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT);
        ((AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, 1000L, pendingIntent);
        super.onTaskRemoved(rootIntent);
    }
}
