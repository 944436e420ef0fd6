package pro.caltalio.miweather8.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ForegroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

import pro.caltalio.miweather8.structures.CityData;
import stubs.StandInServer;
import unnamed.CityStore;

/** The worker starts the foreground weather service, which loads the saved cities' weather. */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void workerStartsTheServiceThatUpdatesTheWeather() throws Exception {
        CityData oslo = new CityData();
        oslo.setName("Oslo");
        oslo.setLocation("59.9139", "10.7522", false);
        CityStore.saveCity(app, oslo);
        WeatherServiceWorker worker = TestWorkerBuilder.from(app, WeatherServiceWorker.class,
                Executors.newSingleThreadExecutor()).build();
        // doWork only starts the service here, so its intent is taken from the shadow application
        // and driven by hand.
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WeatherService.class.getName(), started.getComponent().getClassName());

        try (StandInServer server = new StandInServer(app)) {
            // startCommand(0, 1) delivers the intent with no flags and start id 1.
            WeatherService service = Robolectric.buildService(WeatherService.class, started).create().startCommand(0, 1).get();
            assertTrue(WeatherService.isRunning);
            // Waits up to 200 × 50 ms, about ten seconds, for the service to stop itself once its
            // work is done.
            for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
                Thread.sleep(50);
            }
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
        assertNotNull(CityStore.getCity(app, oslo.getCityId()).getWeatherData());
    }

    @Test
    public void aWorkerThatMayNotStartTheServiceInTheBackgroundUpdatesTheWeatherItself() throws Exception {
        // isRunning is static, so it is cleared first because a value from another test would
        // otherwise carry over.
        WeatherService.isRunning = false;
        CityData oslo = new CityData();
        oslo.setName("Oslo");
        oslo.setLocation("59.9139", "10.7522", false);
        CityStore.saveCity(app, oslo);
        // Makes startForegroundService throw the exception that Android raises when a background
        // app starts a foreground service.
        Context background = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new ForegroundServiceStartNotAllowedException("the app is in the background");
            }
        };
        WeatherServiceWorker worker = TestWorkerBuilder.from(background, WeatherServiceWorker.class,
                Executors.newSingleThreadExecutor()).build();
        try (StandInServer server = new StandInServer(app)) {
            // The fetch happens inside doWork, so the server only needs to be open around that
            // call.
            assertEquals(ListenableWorker.Result.success(), worker.doWork());
        }
        assertNotNull(CityStore.getCity(app, oslo.getCityId()).getWeatherData());
    }
}
