/*
 * Drives ActivityRadarView through its load states. The start helpers launch it with a city in the
 * intent, then pump the main looper until layoutState leaves LAYOUT_LOADING. With a StandInServer
 * open, the screen must hold eight frames, the seek bar must set the frame title, and the
 * cloudiness tab and play button must switch mode and toggle the play timer. Other tests check the
 * no-data and no-configuration states, and that closing the screen clears the timer.
 */
package pro.caltalio.miweather8.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import common.RadarFrame;
import pro.caltalio.miweather8.structures.CityData;
import stubs.StandInServer;

/** The radar screen of a city, with the stand-in's frames and with the server down. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRadarViewTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Oslo's coordinates make the city configured, so the outcome depends only on whether a server
     * answers.
     */
    ActivityRadarView start() throws Exception {
        CityData oslo = new CityData();
        oslo.setName("Oslo");
        oslo.setLocation("59.9139", "10.7522", false);
        return start(oslo);
    }

    ActivityRadarView start(CityData city) throws Exception {
        ActivityRadarView activity = Robolectric.buildActivity(ActivityRadarView.class,
                new Intent(app, ActivityRadarView.class).putExtra("intent_key_citydata", city)).setup().get();
        // Each settle lasts about a second (20 sleeps of 50 ms), so 100 rounds give a load roughly
        // 100 s before the state assert fails instead of the test hanging.
        for (int i = 0; i < 100 && activity.layoutState == ActivityRadarView.LayoutState.LAYOUT_LOADING; i++) {
            ActivityWeatherViewTest.settle();
        }
        return activity;
    }

    @Test
    public void playsSeeksAndSwitchesToTheCloudFrames() throws Exception {
        try (StandInServer server = new StandInServer(app)) {
            ActivityRadarView activity = start();
            assertEquals(ActivityRadarView.LayoutState.LAYOUT_DATA, activity.layoutState);
            assertEquals(8, activity.primaryFrames.size());
            assertNotNull(activity.backgroundFrame.getDrawable());
            // Setting progress to 5 fires the seek bar's listener; the title must then equal frame
            // 5's time string formatted with radar_date_format.
            activity.animationSeekBar.setProgress(5);
            RadarFrame frame = (RadarFrame) activity.primaryFrames.get(5);
            assertEquals(activity.formatDate(activity, activity.getString(pro.caltalio.miweather8.R.string.radar_date_format),
                    frame.getTimeString()), activity.frameTitle.getText().toString());

            activity.cloudinessTab.performClick();
            assertEquals(2, activity.currentMode);
            // The first click starts playback and creates playTimer, the second stops it and
            // clears the field, so the button toggles.
            activity.playButton.performClick();
            assertNotNull(activity.playTimer);
            activity.playButton.performClick();
            assertNull(activity.playTimer);
        }
    }

    @Test
    public void withTheServerDownItShowsNoData() throws Exception {
        // A StandInServer constructed and closed at once leaves no server answering, and the load
        // must then end in LAYOUT_NO_DATA with the no-data layout shown.
        new StandInServer(app).close();
        ActivityRadarView activity = start();
        assertEquals(ActivityRadarView.LayoutState.LAYOUT_NO_DATA, activity.layoutState);
        assertEquals(View.VISIBLE, activity.noDataLayout.getVisibility());
    }

    @Test
    public void aCityWithoutALocationShowsNoConfiguration() throws Exception {
        CityData city = new CityData();
        city.setName("Nowhere");
        ActivityRadarView activity = start(city);
        // start stops pumping as soon as layoutState is not LAYOUT_LOADING, so one more settle
        // lets any pending posts run before the state is read.
        ActivityWeatherViewTest.settle();
        assertEquals(ActivityRadarView.LayoutState.LAYOUT_NO_CONF, activity.layoutState);
    }

    @Test
    public void closingTheScreenStopsPlayback() throws Exception {
        // Launched with no city extra; the play button must still create a timer.
        ActivityController<ActivityRadarView> controller = Robolectric.buildActivity(ActivityRadarView.class,
                new Intent(app, ActivityRadarView.class)).setup();
        controller.get().playButton.performClick();
        assertNotNull(controller.get().playTimer);
        // Runs teardown in lifecycle order; playTimer must be null afterwards, so a timer cannot
        // outlive the screen.
        controller.pause().stop().destroy();
        assertNull(controller.get().playTimer);
    }
}
