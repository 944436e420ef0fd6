package pro.caltalio.miweather8.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import pro.caltalio.miweather8.structures.Alert;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.tools.db.AlertDatabase;
import pro.caltalio.miweather8.ui.activity.ActivityWeatherView;
import stubs.StandInServer;
import unnamed.CityStore;

/** The alert job: loads the cities' weather and notifies each new alert of a watched city once. */
@RunWith(RobolectricTestRunner.class)
public class AlertWeatherServiceTest {

    @Test
    public void notifiesEachNewAlertOnceAndOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CityData oslo = new CityData();
        oslo.setName("Oslo");
        oslo.setLocation("59.9139", "10.7522", false);
        CityStore.saveCity(app, oslo);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        try (StandInServer server = new StandInServer(app)) {
            // onHandleWork is called directly on the built service, so the job runs on the test
            // thread before the checks below.
            Robolectric.buildService(AlertWeatherService.class).create().get().onHandleWork(new Intent());
            ArrayList<String> titles = new ArrayList<>();
            for (Object alert : CityStore.getCity(app, oslo.getCityId()).getWeatherData().getAlerts()) {
                titles.add(((Alert) alert).getTitle());
            }
            // At least one alert must have been stored, or the notification checks below would
            // prove nothing.
            assertTrue(titles.size() > 0);
            assertEquals(1, manager.getActiveNotifications().length);
            Notification notification = manager.getActiveNotifications()[0].getNotification();
            assertEquals("Oslo", notification.extras.getString(Notification.EXTRA_TITLE));
            // All alerts share id 2: the last one posted stays.
            assertTrue(titles.contains(notification.extras.getString(Notification.EXTRA_TEXT)));
            // The notification's PendingIntent is unwrapped to the Intent it was built from.
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ActivityWeatherView.class.getName(), open.getComponent().getClassName());
            assertEquals(oslo.getCityId(), open.getStringExtra("intent_key_city_id"));
            // After the run, AlertDatabase is expected to return null for the city.
            assertNull(AlertDatabase.getAlerts(oslo.getCityId(), app));

            // Clearing the notifications and running again checks that alerts already notified are
            // not posted a second time.
            manager.cancelAll();
            Robolectric.buildService(AlertWeatherService.class).create().get().onHandleWork(new Intent());
            assertEquals(0, manager.getActiveNotifications().length);
        }
    }

    @Test
    public void aSecondJobOfTheSameServiceWaitsForItsAlerts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        try (StandInServer server = new StandInServer(app)) {
            AlertWeatherService service = Robolectric.buildService(AlertWeatherService.class).create().get();
            // The first run happens before any city exists.
            service.onHandleWork(new Intent());
            CityData oslo = new CityData();
            oslo.setName("Oslo");
            oslo.setLocation("59.9139", "10.7522", false);
            CityStore.saveCity(app, oslo);
            // The same instance runs again after Oslo is saved, so whatever it kept from the first
            // run must not stop the new city's alerts from being notified.
            service.onHandleWork(new Intent());
            assertEquals(1, manager.getActiveNotifications().length);
        }
    }
}
