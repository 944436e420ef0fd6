/*
 * WorkManager worker that refreshes current weather and then the forecast, running each UpdateTask
 * only when its own needsUpdate check asks for it. Both tasks run on the worker's background
 * thread in that fixed order.
 */
package pro.caltalio.miweather8.worker;

import a.CurrentWeatherUpdater;
import a.ForecastUpdater;
import a.UpdateTask;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class WeatherUpdateWorker extends Worker {
    public final Context context;

    public WeatherUpdateWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        new StringBuilder().append("doWork called for: ").append(getId());

        // Both tasks get the worker's context; neither runs until its check passes below.
        UpdateTask currentWeatherUpdater = new CurrentWeatherUpdater(context);
        UpdateTask forecastUpdater = new ForecastUpdater(context);

        // Sequential on this thread: the forecast check happens only after any current-weather run
        // has returned.
        for( UpdateTask updater : new UpdateTask[]{ currentWeatherUpdater, forecastUpdater } ) {
            if( updater.needsUpdate() ) {
                updater.run();
            }
        }

        // Returned even when neither task ran, so a normal finish never asks WorkManager for a
        // retry.
        return ListenableWorker.Result.success();
    }

    @Override
    public void onStopped() {
        new StringBuilder().append("onStopped called for: ").append(getId());
        super.onStopped();
    }
}
