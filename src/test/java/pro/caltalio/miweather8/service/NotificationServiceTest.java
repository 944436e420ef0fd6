/*
 * Checks that the notification service shows a saved city's current weather while the notification
 * setting is on and removes it once the setting is off. One service instance runs twice with the
 * setting switched between the runs, and the active notifications are read from the
 * NotificationManager after each run.
 */
package pro.caltalio.miweather8.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import unnamed.CityStore;
import unnamed.WidgetSettings;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void showsTheCitysWeatherWhileSwitchedOnAndRemovesItWhenOff() {
        Application app = RuntimeEnvironment.getApplication();
        CityData city = new CityData();
        city.setName("Oslo");
        city.setLocation("59.91", "10.75", false);
        CityStore.saveCity(app, city);
        WeatherData weather = new WeatherData(city.getCityId(), "Europe/Oslo", "metno", 1000L, "Oslo", app);
        weather.getRealtimeData().setTemperature("12");
        CityStore.saveWeather(app, weather);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();

        // The setting is changed before each run, and the run that follows must reflect it.
        WidgetSettings.notification.setEnabled(app, true);
        service.onHandleWork(new Intent());
        assertEquals(1, manager.getActiveNotifications().length);
        String title = manager.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TITLE);
        // The title must begin with the city's name followed by the saved temperature 12; the
        // title itself serves as the failure message.
        assertTrue(title, title.startsWith("Oslo 12"));

        WidgetSettings.notification.setEnabled(app, false);
        service.onHandleWork(new Intent());
        assertEquals(0, manager.getActiveNotifications().length);
    }
}
