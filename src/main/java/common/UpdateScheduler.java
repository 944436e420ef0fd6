package common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import pro.caltalio.miweather8.service.SchedulerService;
import unnamed.WidgetSettings;

/**
 * (Re)schedules the periodic background update (SchedulerService's job) at the interval of the
 * settings after a short delay; with auto-update off, the job is cancelled instead.
 */
public class UpdateScheduler {
    public static void scheduleUpdate(final Context context, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SchedulerService.cancelJob(context);
                if (WidgetSettings.autoUpdate.isEnabled(context)) {
                    SchedulerService.scheduleJob(context, WidgetSettings.autoUpdate.getInterval(context));
                }
            }
        }, delayMillis);
    }
}
