/*
 * Work that reads the barometer once and then runs whichever weather and location updaters are
 * due. readPressure blocks the work thread on a latch until the first pressure reading is stored
 * in preferences, so the updates run with a current value. Without a sensor, it switches the
 * pressure setting from sensor to sea level. scheduleDelayCheck sets an alarm whose broadcast
 * makes ReceiverUpdateWeather enqueue this work again.
 */
package pro.caltalio.miweather8.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.util.concurrent.CountDownLatch;

import pro.caltalio.miweather8.receiver.ReceiverUpdateWeather;

import unnamed.IntentMatcher;
import unnamed.WeatherUpdater;
import unnamed.BackgroundUpdater;
import unnamed.LocationUpdater;

public class UpdateService extends JobIntentService implements SensorEventListener {

    /**
     * Shared between readPressure and onSensorChanged; its count of one means a single reading
     * releases the wait.
     */
    public CountDownLatch latch = new CountDownLatch(1);

    public static void enqueueUpdateJob(Context context, Intent intent) {
        // 1900 is this service's job id for enqueueWork and must stay the same for every enqueue.
        enqueueWork(context, UpdateService.class, 1900, intent);
    }

    /**
     * The delay is in milliseconds from now on the elapsed-realtime clock, which ignores
     * wall-clock changes and does not wake the device. FLAG_CANCEL_CURRENT drops any pending
     * intent made earlier for this broadcast, so only the latest check fires. Example: a delay of
     * 60000 fires about one minute later.
     */
    public static void scheduleDelayCheck(Context context, long delay) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ReceiverUpdateWeather.class);
        i.setAction("pro.caltalio.miweather8.BACKGROUND_UPDATE_DELAY_CHECK");
        long timeNow = SystemClock.elapsedRealtime();
        am.set(AlarmManager.ELAPSED_REALTIME,
                timeNow + delay,
                PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    @Override
    public void onHandleWork(Intent intent) {
        runUpdates();
    }

    public final void readPressure() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor mPressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (mPressureSensor != null) {
            // A fresh latch each run, so a latch already at zero from an earlier run cannot let
            // await return at once.
            latch = new CountDownLatch(1);
            sensorManager.registerListener(this,
                    mPressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
            try {
                latch.await();
            } catch (InterruptedException e) {
                // On interruption, the latch is released and the listener removed below, so the
                // updates still run.
                latch.countDown();
            }
            sensorManager.unregisterListener(this, mPressureSensor);
        } else {
            // Without a pressure sensor, fall back from sensor to sea level pressure
            String selectedPressureLevel = IntentMatcher.getPressureLevel(this);
            if (selectedPressureLevel.equals("pressure_level_sensor")) {
                IntentMatcher.setPressureLevel(this, "pressure_level_sea");
            }
            latch.countDown();
        }
    }

    public void runUpdates() {
        Log.i("UpdateService", "Start weather update service job");
        readPressure();
        Context context = getApplicationContext();
        BackgroundUpdater[] updaters = {
                new WeatherUpdater(context),
                new LocationUpdater(context)
        };

        for (BackgroundUpdater updater : updaters) {
            // Each updater decides for itself whether it is due; weather runs before location, in
            // array order.
            if (updater.isDue()) {
                updater.update();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a pressure sensor, values[0] is the atmospheric pressure in hPa.
        float pressure = event.values[0];
        SharedPreferences prefs = getSharedPreferences("pro.caltalio.miweather8.Sensors", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("pressure", pressure);
        editor.apply();
        // Releases readPressure; each run's latch holds one count.
        latch.countDown();
    }
}
