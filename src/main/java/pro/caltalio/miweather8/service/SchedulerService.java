/*
 * A JobService whose periodic job, under one fixed id, triggers weather updates, plus static
 * helpers that other classes call to look up, schedule or cancel that job. When the job fires,
 * onStartJob starts a thread that runs refreshJob. Once IntentMatcher reports ready, refreshJob
 * enqueues UpdateService work if auto update is on, or cancels the job if it is off.
 */
package pro.caltalio.miweather8.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import unnamed.WidgetSettings;
import unnamed.IntentMatcher;

public class SchedulerService extends JobService {

    /**
     * The single id used by every helper here, so scheduling again replaces the existing job.
     */
    public static int jobId = 113017;

    public static void runCheck(SchedulerService _this) {
        _this.refreshJob();
    }

    /**
     * Scans the pending jobs for the id and returns its period in milliseconds. It returns 0 when
     * there is no scheduler or no matching job; callers compare the result with the user setting.
     */
    public static long getPendingInterval(Context context, int id) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {

            List<JobInfo> allJobs = jobScheduler.getAllPendingJobs();
            if (allJobs != null) {
                for (JobInfo jobInfo : allJobs) {
                    if (jobInfo.getId() == id) {
                        long intervalMillis = jobInfo.getIntervalMillis();
                        String message = "Interval (millis) = " + intervalMillis;
                        return intervalMillis;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Performs the same scan as getPendingInterval but only reports whether the id is present.
     */
    public static boolean isJobPending(Context context, int id) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {

            List<JobInfo> allJobs = jobScheduler.getAllPendingJobs();
            if (allJobs != null) {
                for (JobInfo jobInfo : allJobs) {

                    if (jobInfo.getId() == id) {
                        String message = "Interval (millis) = " + jobInfo.getIntervalMillis();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isJobWorking(Context context, int jobId) {
        boolean status = isJobPending(context, jobId);
        String message = "action from foreground or boot = " + (status ? "check job is working" : "check job is not working");

        return status;
    }

    /**
     * The job is periodic and persisted, so it survives a reboot. When the Wi-Fi-only preference
     * is on, it requires an unmetered network. Scheduling under the existing id replaces any
     * earlier job.
     */
    public static void scheduleJob(Context context, long interval) {
        // Schedule job
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(jobId,
                new ComponentName(context, SchedulerService.class));
        builder.setPeriodic(interval);
        builder.setRequiredNetworkType(common.ThemeManager.UpdatePrefs.isUpdateWifi(context)
                ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);

        jobScheduler.schedule(builder.build());
    }

    public static void cancelJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(jobId);
    }

    public final void startUpdateService(Context context) {
        UpdateService.enqueueUpdateJob(context, new Intent());
    }

    public final void refreshJob() {
        Context context = getApplicationContext();

        // Does nothing until IntentMatcher reports ready; the job stays scheduled and checks again
        // at the next period.
        if (IntentMatcher.isReady(context)) {
            if (!WidgetSettings.autoUpdate.isEnabled(context)) {
                cancelJob(context);
            } else {
                startUpdateService(context);
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(new CheckTask()).start();
        // Returning false reports the job as finished at once, while the check continues on its
        // own thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means the system does not reschedule a stopped run for retry.
        return false;
    }

    /**
     * Runs the check away from the main thread, where onStartJob is called.
     */
    public class CheckTask implements Runnable {
        @Override
        public void run() {
            SchedulerService.runCheck(SchedulerService.this);
        }
    }
}
