/*
 * Builds the ongoing weather notification from stored city weather and the notification settings.
 * build takes the current city, else the first saved city, and returns null when that city has no
 * realtime weather. Otherwise it fills in the title, the text, the optional colour, the update
 * time and a tap intent, and posts on CHANNEL_ID. getManager is the way to reach the notification
 * manager with that low-importance channel already created, so a caller can post build's result
 * straight away.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.service.NotificationService;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;

/**
 * The ongoing weather notification (id 1): the current city's temperature and condition.
 */
public class NotificationHelper {
    public static final String CHANNEL_ID = "bz.zaa.weatherm8_01";

    /** Queues a rebuild (or removal, when switched off) of the notification. */
    public static void refresh(Context context) {
        NotificationService.enqueueNotificationJob(context, new Intent());
    }

    /** The notification manager, with the notification's channel created. */
    public static NotificationManager getManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on each call so the channel exists before anything is posted; the name is
            // read from resources each time, so it follows the current language.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_weather), NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    /** The notification for the current city (else the first saved one), or null without weather. */
    public static Notification build(Context context) {
        CityData city = CurrentCityStore.load(context);
        if (city == null) {
            ArrayList<CityData> cities = CityStore.getCities(context, null);
            // An empty saved list leaves city null, which the next step turns into a null weather
            // and an early null return.
            city = cities.isEmpty() ? null : cities.get(0);
        }
        WeatherData weather = city == null ? null : city.getWeatherData();
        // Without realtime data there is no temperature or description for the title and text, so
        // no notification is built.
        if (weather == null || weather.getRealtimeData() == null) {
            return null;
        }
        // The activity is named by a class-name string, and the city id extra makes the tap open
        // this city.
        Intent open = new Intent().setClassName(context, "pro.caltalio.miweather8.ui.activity.ActivityWeatherView")
                .putExtra("intent_key_city_id", city.getCityId());
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // The notification settings: its background colour and the update time.
        int color = WidgetSettings.notification.getBackgroundColor(context);
        // Integer.MIN_VALUE marks an unset colour, so the builder keeps the system's colour.
        if (color != Integer.MIN_VALUE) {
            builder.setColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // setColorized exists only from Android 8.0, so on older versions only the accent
                // colour is set.
                builder.setColorized(true);
            }
        }
        builder.setShowWhen(WidgetSettings.notification.isShowUpdateDate(context)).setWhen(weather.getUpdateTime());
        // For example, with city name "Oslo" and formatTemperature returning "5", the title is
        // "Oslo 5°". FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
        // request code 0, so the tap follows the latest city id.
        return builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(city.getCityName() + " "
                        + WeatherData.formatTemperature(weather.getRealtimeData().getTemperature(), context) + "°")
                .setContentText(weather.getRealtimeData().getDescription())
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
    }
}
