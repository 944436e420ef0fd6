package pro.caltalio.miweather8.worker;

import a.NetworkUtils;
import a.ThemeManager;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class WeatherServiceWorker extends Worker {
    public final Context context;

    public WeatherServiceWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        new StringBuilder().append("doWork called for: ").append(getId());

        new StringBuilder().append("Service Running: ").append(WeatherService.isRunning);

        boolean needLocationUpdate = ThemeManager.instance.needsLocationUpdate(context);
        boolean isConnectedToNetwork = NetworkUtils.isNetworkConnected(context);

        // The service starts when a location update is needed or the network is up. With neither,
        // the worker ends without starting it.
        if( !needLocationUpdate && !isConnectedToNetwork ) {
            return ListenableWorker.Result.success();
        }

        // The static flag keeps a running service from being started twice. A foreground start
        // obliges the service to call startForeground promptly. From Android 12 an app in the
        // background may not start one, and the worker then does the service's update itself.
        if( !WeatherService.isRunning ) {
            Intent weatherUpdater = new Intent(context, WeatherService.class);
            try {
                ContextCompat.startForegroundService(context, weatherUpdater);
            } catch (IllegalStateException e) {
                WeatherService.update(context);
            }
        }

        return ListenableWorker.Result.success();
    }

    @Override
    public void onStopped() {
        new StringBuilder().append("onStopped called for: ").append(getId());
        super.onStopped();
    }
}
