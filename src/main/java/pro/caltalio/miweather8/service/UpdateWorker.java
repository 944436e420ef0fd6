/*
 * A WorkManager worker that does the same as UpdateService. It waits for one pressure reading,
 * stores it in preferences, then runs whichever weather and location updaters are due. The wait
 * blocks the worker's background thread, not the main thread, and doWork reports success once the
 * updaters return.
 */
package pro.caltalio.miweather8.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;

import unnamed.IntentMatcher;
import unnamed.WeatherUpdater;
import unnamed.BackgroundUpdater;
import unnamed.LocationUpdater;

public class UpdateWorker extends Worker implements SensorEventListener {

    /**
     * Never replaced. WorkManager makes a new worker instance for each run, so the single count
     * covers one reading per run.
     */
    public CountDownLatch latch = new CountDownLatch(1);

    public UpdateWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        runUpdates();
        // Success is returned once the updaters finish, so WorkManager does not retry this run.
        return ListenableWorker.Result.success();
    }

    public final void readPressure() {
        SensorManager sensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // If the sensor service is missing, nothing is read or changed, and the updates still run.
        if (sensorManager != null) {
            Sensor mPressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            if (mPressureSensor != null) {
                sensorManager.registerListener(this,
                        mPressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
                try {
                    // Blocks until onSensorChanged counts down.
                    latch.await();
                } catch (InterruptedException e) {
                    // Releasing the latch on interruption lets the listener be removed and the
                    // updates proceed.
                    latch.countDown();
                }
                // Unregisters this listener from every sensor it was registered for.
                sensorManager.unregisterListener(this);
            } else {
                // Without a pressure sensor, fall back from sensor to sea level pressure
                String selectedPressureLevel = IntentMatcher.getPressureLevel(getApplicationContext());
                // Only the sensor choice is rewritten; any other level the user picked stays.
                if (selectedPressureLevel.equals("pressure_level_sensor")) {
                    IntentMatcher.setPressureLevel(getApplicationContext(), "pressure_level_sea");
                }
                latch.countDown();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float pressure = event.values[0];
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("pro.caltalio.miweather8.Sensors", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("pressure", pressure);
        editor.apply();
        // Lets readPressure return and unregister the listener.
        latch.countDown();
    }

    public final void runUpdates() {
        Log.i("UpdateWorker", "Start weather update service job");
        readPressure();
        Context context = getApplicationContext();
        BackgroundUpdater[] updaters = {
                new WeatherUpdater(context),
                new LocationUpdater(context)
        };

        for (BackgroundUpdater updater : updaters) {
            // Each updater checks for itself whether it is due, so a run may update only one of
            // them or neither.
            if (updater.isDue()) {
                updater.update();
            }
        }
    }
}
