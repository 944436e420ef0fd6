/*
 * Runs a background job that loads weather and then posts a notification for each stored alert of
 * each watched city, marking each posted alert in the database. The job thread starts a
 * WeatherLoader with the inner callback and blocks on a latch. The callback checks the alerts and
 * then releases the latch, so the job ends only after the notifications are posted. The latch and
 * the large icon are shared fields that are set again at the start of each run.
 */
package pro.caltalio.miweather8.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.model.WeatherLoader;
import pro.caltalio.miweather8.structures.Alert;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.tools.NotificationHelper;
import pro.caltalio.miweather8.tools.db.AlertDatabase;
import pro.caltalio.miweather8.tools.db.CityIdStore;
import pro.caltalio.miweather8.ui.activity.ActivityWeatherView;

public class AlertWeatherService extends JobIntentService {
    public CountDownLatch completionLatch = new CountDownLatch(1);
    public Bitmap largeIcon = null;
    public AlertCallback alertCallback = new AlertCallback();

    public AlertWeatherService() {
    }

    /**
     * Job id 1800 is fixed; JobIntentService expects every enqueue for the same service class to
     * use the same id.
     */
    public static void enqueue(Context c, Intent it) {
        JobIntentService.enqueueWork(c, AlertWeatherService.class, 1800, it);
    }

    public void runAlertJob() {
        Log.i("AlertWeatherService", "Start weather alert service job");
        WeatherLoader w = new WeatherLoader(this);
        this.largeIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        // A latch cannot be reset, so a new one is created per run; reusing one already at zero
        // would let await return before the load finishes.
        this.completionLatch = new CountDownLatch(1);
        // The tag is null; the callback ignores both the tag and the status.
        w.loadWeather(this.alertCallback, (Object)null);

        // Block the job until the loader callback has processed the alerts
        try {
            this.completionLatch.await();
        } catch (InterruptedException e) {
            // On interrupt the latch is counted down and the job returns without waiting for the
            // callback.
            this.completionLatch.countDown();
        }

    }

    public final void showAlertNotification(Context context, String city, String title, String cityId, String alertUid) {
        Intent it = new Intent();
        it.setClass(context, ActivityWeatherView.class);
        it.putExtra("intent_key_activity_src", "AlertWeatherService");
        it.putExtra("intent_key_city_id", cityId);
        // The time-seeded random request code gives each alert its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when codes collide.
        PendingIntent pi = PendingIntent.getActivity(context, (new Random(System.currentTimeMillis())).nextInt(), it, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder notify = new Notification.Builder(context);
        if(Build.VERSION.SDK_INT >= 26) {
            // From API 26 a notification must name a channel; older versions have no channel API,
            // so the call is skipped there.
            notify.setChannelId("bz.zaa.weatherm8_02");
        }

        notify.setSmallIcon(R.drawable.ic_notification).setContentTitle(city).setContentText(title).setContentIntent(pi).setAutoCancel(true).setLargeIcon(this.largeIcon).setWhen(System.currentTimeMillis());
        notify.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Notification ntf = notify.build();

        // On MIUI, let the notification keep its own icon; ignored elsewhere
        try {
            // On platforms without this field or class, the reflective lookups throw, and the
            // catch below swallows the exception.
            Field extraField = ntf.getClass().getDeclaredField("extraNotification");
            Object extraNotification = extraField.get(ntf);
            Method m = Class.forName("android.app.MiuiNotification").getMethod("setCustomizedIcon", new Class[]{Boolean.TYPE});
            m.invoke(extraNotification, new Object[]{Boolean.valueOf(true)});
        } catch (Exception ignored) {
        }

        // Every alert uses notification id 2, so each call replaces the previous notification and
        // only the last alert stays shown.
        NotificationHelper.getNotificationManager(context).notify(2, ntf);
    }

    /**
     * Each city whose id is in the watched list gets one notification per non-null stored alert.
     * For example, with watched ids {A} and data for cities A and B, where A has two alerts, two
     * notifications are posted and two state updates are made, and B is skipped. A null data list,
     * watched list or alert list produces nothing.
     */
    public final void checkAlerts(ArrayList cityDatas) {
        if(cityDatas != null) {
            ArrayList watchedCityIds = CityIdStore.getWatchedCityIds(this);
            if(watchedCityIds != null) {
                for(int k = 0; k < cityDatas.size(); ++k) {
                    CityData data = (CityData)cityDatas.get(k);
                    if(watchedCityIds.contains(data.getCityId())) {
                        ArrayList alerts = AlertDatabase.getAlerts(data.getCityId(), this);
                        if(alerts != null) {
                            for(int i = 0; i < alerts.size(); ++i) {
                                Alert alert = (Alert)alerts.get(i);
                                if(alert != null) {
                                    this.showAlertNotification(this, data.getCityName(), alert.getTitle(), data.getCityId(), alert.getAlertId());
                                    // State 1 is written only after the notification has been
                                    // posted.
                                    AlertDatabase.updateAlertState(this, data.getCityId(), alert.getAlertId(), 1);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onHandleWork(Intent intent) {
        // This runs on the JobIntentService worker thread, which is why runAlertJob may block on
        // the latch.
        this.runAlertJob();
    }

    public class AlertCallback implements WeatherLoader.WeatherLoadListener {
        public AlertCallback() {
        }

        @Override
        public void onWeatherLoaded(ArrayList cityDatas, int status, Object tag) {
            AlertWeatherService.this.checkAlerts(cityDatas);
            // The countdown comes after checkAlerts, so the waiting job cannot finish while
            // notifications are still being posted.
            AlertWeatherService.this.completionLatch.countDown();
        }
    }
}
