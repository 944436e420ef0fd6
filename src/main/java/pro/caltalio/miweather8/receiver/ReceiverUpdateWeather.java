/*
 * Reacts to broadcasts that drive background weather updates. On boot, reboot or a wake from
 * foreground, it restores the periodic job and refreshes the notification and widgets. After an
 * update finishes, it either enqueues alert work or shortens or restores the job interval. On a
 * delay check, it enqueues update work. Static fields carry the weather failure from one broadcast
 * to the later location broadcast.
 */
package pro.caltalio.miweather8.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pro.caltalio.miweather8.service.AlertWeatherService;
import pro.caltalio.miweather8.service.SchedulerService;
import pro.caltalio.miweather8.service.UpdateService;

import unnamed.WidgetSettings;
import unnamed.IntentFactory;
import unnamed.NotificationHelper;

public class ReceiverUpdateWeather extends BroadcastReceiver {

    /**
     * Last interval read or set, in milliseconds because it is passed to JobInfo.setPeriodic. It
     * is shared by every instance.
     */
    public static long interval;
    /**
     * Set when the weather-completed broadcast arrives and read when the location-completed
     * broadcast reschedules, so both failures count.
     */
    public static boolean weatherFailed = false;
    /**
     * Saved in onReceive so the thread started in scheduleUpdate can still reach it after
     * onReceive returns.
     */
    public Context context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Reloaded from the user setting on each broadcast, so ensureJob schedules with the
        // configured interval.
        interval = WidgetSettings.autoUpdate.getInterval(context);
        String action = intent.getAction();

        if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                "android.intent.action.REBOOT".equals(action) ||
                "pro.caltalio.miweather8.FROM_FOREGROUND_TO_WAKE_BACKGROUND".equals(action)) {
            ensureJob(context);
            NotificationHelper.refresh(context);
            IntentFactory.send(context, null);
        } else if ("pro.caltalio.miweather8.BACKGROUND_WEATHER_UPDATE_COMPLETED".equals(action)) {
            weatherFailed = intent.getBooleanExtra("is_weather_update_fail_key", false);
            // The alert job notifies the alerts that the update brought.
            AlertWeatherService.enqueue(context, new Intent());
        } else if ("pro.caltalio.miweather8.BACKGROUND_LOCATION_UPDATE_COMPLETED".equals(action)) {
            // Combines this broadcast's location result with the weather result stored earlier.
            rescheduleJob(context, intent.getBooleanExtra("is_location_update_fail_key", false), weatherFailed);
        } else if ("pro.caltalio.miweather8.BACKGROUND_UPDATE_DELAY_CHECK".equals(action)) {
            startUpdateService(context);
        }
    }

    public static long getInterval() {
        return interval;
    }

    public static long setInterval(long val) {
        interval = val;
        return val;
    }

    public static Context getContext(ReceiverUpdateWeather _this) {
        return _this.context;
    }

    /**
     * Compares the job's pending interval with the setting. Example: with the setting at 3600000
     * and the pending interval at 3600000, a failed location switches to the retry interval. Once
     * both updates succeed while the pending interval is 900009, the setting is restored. Any
     * other combination leaves the job untouched.
     */
    public final void rescheduleJob(final Context context, boolean locationFailed, boolean weatherFailed) {
        interval = SchedulerService.getPendingInterval(context, SchedulerService.jobId);
        long intervalSetting = WidgetSettings.autoUpdate.getInterval(context);

        if ((interval == intervalSetting) && (locationFailed || weatherFailed)) {
            // If an update failed and the job still runs at the user interval, reschedule for about 15 minutes
            scheduleUpdate(900009L);
        } else if (!locationFailed && !weatherFailed && (interval == 900009L)) {
            // revert back to original user interval
            scheduleUpdate(intervalSetting);
        }
    }

    /**
     * Schedules only when no job with jobId is pending, so an existing job keeps its timing. It
     * uses the interval loaded at the start of onReceive.
     */
    public final void ensureJob(Context context) {
        // Restore job if it is not pending
        if (!SchedulerService.isJobWorking(context, SchedulerService.jobId)) {
            SchedulerService.scheduleJob(context, interval);
        }
    }

    /**
     * Runs on a new thread. The parameter shadows the static field, which setInterval then updates
     * to the value being scheduled.
     */
    public final void scheduleUpdate(final long interval) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cancel and re-add JobScheduler

                SchedulerService.cancelJob(getContext(ReceiverUpdateWeather.this));
                setInterval(interval);
                SchedulerService.scheduleJob(getContext(ReceiverUpdateWeather.this), interval);
            }
        }).start();
    }

    public final void startUpdateService(Context context) {
        UpdateService.enqueueUpdateJob(context, new Intent());
    }
}
