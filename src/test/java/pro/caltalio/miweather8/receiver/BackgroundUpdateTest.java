package pro.caltalio.miweather8.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pro.caltalio.miweather8.service.SchedulerService;
import pro.caltalio.miweather8.service.UpdateService;
import pro.caltalio.miweather8.structures.CityData;
import stubs.StandInServer;
import unnamed.CityStore;

/** The background update chain: wake broadcast, periodic job, update service and its report. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 100 times, 20 ms apart (about two seconds), until the job has a nonzero
     * interval; after a timeout it returns that zero, which fails the caller's assertion.
     */
    private long pendingInterval() throws InterruptedException {
        // The receiver reschedules on a thread of its own.
        for (int i = 0; i < 100 && SchedulerService.getPendingInterval(app, SchedulerService.jobId) == 0; i++) {
            Thread.sleep(20);
        }
        return SchedulerService.getPendingInterval(app, SchedulerService.jobId);
    }

    @Test
    public void wakeSchedulesTheJobAndAnUpdateReportsSuccess() throws Exception {
        new ReceiverUpdateWeather().onReceive(app, new Intent("pro.caltalio.miweather8.FROM_FOREGROUND_TO_WAKE_BACKGROUND"));
        // 3600000 ms is one hour, the interval expected right after a wake.
        assertEquals(3600000L, pendingInterval());

        CityData oslo = new CityData();
        oslo.setName("Oslo");
        oslo.setLocation("59.9139", "10.7522", false);
        CityStore.saveCity(app, oslo);
        try (StandInServer server = new StandInServer(app)) {
            Robolectric.buildService(UpdateService.class).create().get().onHandleWork(new Intent());
        }
        assertTrue(CityStore.getCity(app, oslo.getCityId()).getWeatherData() != null);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast sent is taken as the service's report.
        Intent report = sent.get(sent.size() - 1);
        assertEquals("pro.caltalio.miweather8.BACKGROUND_WEATHER_UPDATE_COMPLETED", report.getAction());
        // The default of true means a report without the extra fails this check just as a failed
        // update would.
        assertFalse(report.getBooleanExtra("is_weather_update_fail_key", true));
    }

    @Test
    public void aFailedUpdateRetriesInFifteenMinutes() throws Exception {
        ReceiverUpdateWeather receiver = new ReceiverUpdateWeather();
        receiver.onReceive(app, new Intent("pro.caltalio.miweather8.FROM_FOREGROUND_TO_WAKE_BACKGROUND"));
        assertEquals(3600000L, pendingInterval());
        // Both reports are sent, the failure first and the location one after, before the interval
        // is polled.
        receiver.onReceive(app, new Intent("pro.caltalio.miweather8.BACKGROUND_WEATHER_UPDATE_COMPLETED")
                .putExtra("is_weather_update_fail_key", true));
        receiver.onReceive(app, new Intent("pro.caltalio.miweather8.BACKGROUND_LOCATION_UPDATE_COMPLETED"));
        // Polls like pendingInterval, but for the exact value 900009 rather than any nonzero one.
        for (int i = 0; i < 100 && SchedulerService.getPendingInterval(app, SchedulerService.jobId) != 900009L; i++) {
            Thread.sleep(20);
        }
        assertEquals(900009L, SchedulerService.getPendingInterval(app, SchedulerService.jobId));
    }
}
