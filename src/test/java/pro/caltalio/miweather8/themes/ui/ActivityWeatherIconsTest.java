/*
 * Drives the weather-icon pack screens under Robolectric and checks that choosing a pack stores it
 * as the app's weather icon package, broadcasts a wake-up action and closes the screen. Each list
 * test calls settle before reading the grid, since the packs arrive through work posted back to
 * the main looper. The resume test queues the AsyncTask work started by the resume instead of
 * running it, so the grid it clicks is the one built by the first load. The details test reads its
 * grid right after setup, without settling.
 */
package pro.caltalio.miweather8.themes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import common.ThemeManager;
import pro.caltalio.miweather8.R;

/** The icon pack list and a pack's details: a tap or the apply button makes the pack the app's. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWeatherIconsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Alternates idling the main looper with 50 ms sleeps, twenty times (about one second of wall
     * time). Work finished on other threads can post results in that time and have them run, where
     * a single idle could miss results that arrive a little later.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Checks only the latest broadcast recorded on the application. It passes whatever was sent
     * before that, and fails with an index error if nothing was sent at all.
     */
    private void assertRefreshSent() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("pro.caltalio.miweather8.FROM_FOREGROUND_TO_WAKE_BACKGROUND", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void tapOnAPackAppliesIt() throws Exception {
        ActivityWeatherIcons activity = Robolectric.buildActivity(ActivityWeatherIcons.class,
                new Intent(app, ActivityWeatherIcons.class).putExtra("weather_icons", true)).setup().get();
        settle();
        GridView grid = activity.findViewById(R.id.coverflow);
        // Three packs are listed, so position 2 is the last one, which the test expects to be the
        // "simple" pack.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals("simple", ThemeManager.mode.getWeatherIconsPackage(app));
        assertRefreshSent();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aResumeKeepsTheShownPacksUntilTheReloadIsDone() throws Exception {
        ActivityController<ActivityWeatherIcons> controller = Robolectric.buildActivity(ActivityWeatherIcons.class,
                new Intent(app, ActivityWeatherIcons.class).putExtra("weather_icons", true)).setup();
        settle();
        List<Runnable> reloads = new ArrayList<>();
        // From here every AsyncTask execution is added to reloads and never run, so the reload
        // started by resume stays unfinished for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(reloads::add);
        controller.pause().resume();
        GridView grid = controller.get().findViewById(R.id.coverflow);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals("simple", ThemeManager.mode.getWeatherIconsPackage(app));
    }

    @Test
    public void detailsShowThePacksIconsAndApplyIt() throws Exception {
        ActivityWeatherIconsThemeDetails activity = Robolectric.buildActivity(ActivityWeatherIconsThemeDetails.class,
                new Intent(app, ActivityWeatherIconsThemeDetails.class).putExtra("theme_packageName", "simple")
                        .putExtra("weather_icons", true)).setup().get();
        GridView grid = activity.findViewById(R.id.coverflow);
        // A lower bound, not an exact count, is all the test asks of the simple pack's icon grid.
        assertTrue(grid.getAdapter().getCount() >= 25);
        activity.findViewById(R.id.apply).performClick();
        assertEquals("simple", ThemeManager.mode.getWeatherIconsPackage(app));
        assertRefreshSent();
        assertTrue(activity.isFinishing());
    }
}
