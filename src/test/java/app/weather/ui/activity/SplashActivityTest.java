/*
 * Checks where SplashActivity sends the user, depending on whether WeatherCache holds a city. Each
 * test prepares the city table, builds the splash through its whole lifecycle, and then polls with
 * nextScreen until the splash starts another activity. The test then asserts on that intent. setUp
 * points StandInServer at an address where nothing listens, so no weather request can succeed.
 */
package app.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.weather.db.WeatherCache;
import bz.zaa.weather.bean.CityBean;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // No server answers (a stand-in may run on the default port).
        StandInServer.point(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
    }

    /** Runs the main looper until the splash has started the next screen. */
    static Intent nextScreen(SplashActivity splash) throws InterruptedException {
        // The loop runs at most 200 rounds with a 25 ms sleep each, which is roughly five seconds.
        // If it times out it returns null, and the callers' assertNotNull turns that into a
        // failure.
        for (int i = 0; i < 200; i++) {
            // Idling runs the callbacks that background work posted to the main thread, and
            // startActivity is reached through them.
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity removes the intent it returns, so each started screen is seen
            // once.
            Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void withoutACityTheSplashOpensTheCityManager() throws Exception {
        // The Room database outlives each test's application.
        WeatherCache.Companion.getInstance().getCityDao().deleteAll();
        // setup() runs create, start, resume and visible, so the splash begins its routing
        // straight away.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = nextScreen(splash);
        assertNotNull(next);
        assertEquals(CityManagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromSplash", false));
        // Besides starting the city manager with fromSplash set, the splash must also finish
        // itself.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withACityTheSplashOpensHome() throws Exception {
        // This test does not clear the table first, so only the target class is checked, not which
        // city is stored.
        WeatherCache.Companion.getInstance().saveCity(
                new CityBean("1", "Oslo", "Oslo", "NO", "", "59.91", "10.75", "Europe/Oslo", false));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = nextScreen(splash);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
