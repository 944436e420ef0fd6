/*
 * Runs the weather refresh in a foreground service. Every start posts the updating notification,
 * but only a start with no refresh under way launches a thread. That thread runs update and then
 * stops the service, and onDestroy clears isRunning.
 */
package pro.caltalio.miweather8.worker;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import a.CurrentWeatherUpdater;
import a.ForecastUpdater;
import a.UpdateTask;
import pro.caltalio.miweather8.R;
import unnamed.LocationUpdater;
import unnamed.NotificationHelper;

/**
 * Foreground service that {@link WeatherServiceWorker} starts: on a worker thread it updates the
 * located city's weather when due, then the current weather and the forecast of the saved cities
 * (each when due), and stops. {@link #isRunning} is true from start to stop.
 */
public class WeatherService extends Service {
    public static final int NOTIFICATION_ID = 12710;
    public static volatile boolean isRunning = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, NotificationHelper.CHANNEL_ID) : new Notification.Builder(this);
        NotificationHelper.getManager(this);
        startForeground(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.weather_service_updating)).build());
        // A start that arrives while the thread runs only refreshes the notification.
        if (!isRunning) {
            isRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        update(WeatherService.this);
                    } finally {
                        // This is in finally so the service stops, and isRunning is cleared, even
                        // when update throws.
                        stopSelf();
                    }
                }
            }).start();
        }
        // After the system kills the process, the service is not restarted.
        return START_NOT_STICKY;
    }

    /**
     * Runs on the caller's thread. The located city comes first, then the current weather, then
     * the forecast, each only when it needs an update.
     */
    public static void update(Context context) {
        LocationUpdater locationUpdater = new LocationUpdater(context);
        if (locationUpdater.isDue()) {
            locationUpdater.update();
        }
        for (UpdateTask updater : new UpdateTask[]{new CurrentWeatherUpdater(context), new ForecastUpdater(context)}) {
            if (updater.needsUpdate()) {
                updater.run();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Lets the next start launch a new refresh thread.
        isRunning = false;
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
