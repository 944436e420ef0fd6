/*
 * Launches ActivityWeatherView with cities and weather saved through CityStore, then reads back
 * what the screen shows by gathering the text of every visible TextView in the window. Each test
 * seeds storage with saveCity or weather, starts the activity, and lets background work post
 * through settle. The refresh tests call the RefreshableView's listener directly and poll
 * isRefreshing until the load ends. Other tests cover a redraw after a new save, the ambient
 * sound, the chosen icon pack and the hand-off to city search when nothing is saved.
 */
package pro.caltalio.miweather8.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import common.ThemeManager;
import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.view.RefreshableView;
import unnamed.CityStore;
import stubs.StandInServer;
import unnamed.WidgetSettings;

/**
 * The main screen as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityWeatherViewTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Network use must be allowed for the pull-to-refresh tests to attempt a load at all.
        WidgetSettings.setNetworkAllowed(app, true);
        // No server answers unless a test starts one (a stand-in may run on the default port).
        StandInServer.point(app, "http://127.0.0.1:1");
    }

    @Test
    public void showsTheSavedCitysWeather() throws Exception {
        // saveCity stores both the city and its weather before start, so the first render already
        // has the temperature 12, shown as 12°.
        saveCity("Oslo", "12", 1000L);
        String text = text(start());
        assertTrue(text, text.contains("Oslo"));
        assertTrue(text, text.contains("12°"));
        assertTrue(text, text.contains("Daily forecast"));
        assertTrue(text, text.contains("Tomorrow"));
    }

    @Test
    public void newWeatherRedrawsThePage() throws Exception {
        CityData city = saveCity("Oslo", "12", 1000L);
        Activity activity = start();
        // Weather saved after the activity is up must reach the open page; settle gives the redraw
        // time to post.
        CityStore.saveWeather(app, weather(city, "15", 2000L));
        settle();
        String text = text(activity);
        assertTrue(text, text.contains("15°"));
    }

    @Test
    public void pullToRefreshLoadsTheWeatherFromTheServer() throws Exception {
        CityData city = saveCity("Oslo", "12", 1000L);
        try (StandInServer server = new StandInServer(app)) {
            Activity activity = start();
            RefreshableView refresh = (RefreshableView) activity.findViewById(R.id.refreshable_view);
            // The listener is called as a pull gesture would call it; isRefreshing must be true at
            // once, before any answer arrives.
            refresh.refreshListener.onRefresh(true);
            assertTrue(refresh.isRefreshing());
            // Up to 100 settles, about 100 s, before the final assert would fail.
            for (int i = 0; i < 100 && refresh.isRefreshing(); i++) settle();
            assertFalse(refresh.isRefreshing());
            WeatherData stored = CityStore.loadWeather(app, city.getCityId());
            // An update time above the seeded 1000 shows the server's answer replaced the saved
            // weather.
            assertTrue(stored.getUpdateTime() > 1000L);
            // The expected text comes from the stored value through the same formatTemperature, so
            // the test need not know the server's number.
            String temperature = WeatherData.formatTemperature(stored.getRealtimeData().getTemperature(), app) + "°";
            assertTrue(text(activity), text(activity).contains(temperature));
            // (?s) lets .* span newlines; the collected line after Elevation must be a whole
            // number followed by " m".
            assertTrue(text(activity), text(activity).matches("(?s).*Elevation\n\\d+ m\n.*"));
        }
    }

    @Test
    public void pullToRefreshWithTheServerDownReportsTheFailure() throws Exception {
        saveCity("Oslo", "12", 1000L);
        new StandInServer(app).close();
        Activity activity = start();
        RefreshableView refresh = (RefreshableView) activity.findViewById(R.id.refreshable_view);
        refresh.refreshListener.onRefresh(true);
        for (int i = 0; i < 100 && refresh.isRefreshing(); i++) settle();
        assertFalse(refresh.isRefreshing());
        // With nothing answering, the refresh must still end, and the latest toast must carry the
        // failure text.
        assertEquals("Weather update failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rainPlaysTheAmbientSoundWhenSoundIsOn() throws Exception {
        WidgetSettings.General.setSoundMode(app, 1);
        // Robolectric's media player plays what it is told the length of: three seconds each.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        CityData city = saveCity("Oslo", "12", 1000L);
        WeatherData rain = weather(city, "12", 1000L);
        // The weather type is changed and saved before start, so the first render sees it.
        rain.getRealtimeData().setWeatherType(8);
        CityStore.saveWeather(app, rain);
        ActivityWeatherView activity = (ActivityWeatherView) start();
        // The sound object must exist and its player must already be playing right after start.
        assertNotNull(activity.ambientSound);
        assertTrue(activity.ambientSound.player.isPlaying());
    }

    @Test
    public void theCurrentWeatherShowsTheChosenBuiltInPacksIcon() throws Exception {
        // The pack is chosen before start so the current-conditions icon is drawn from it.
        ThemeManager.mode.setWeatherIcons(app, "yunos");
        saveCity("Oslo", "12", 1000L);
        ActivityWeatherView activity = (ActivityWeatherView) start();
        Bitmap shown = ((BitmapDrawable) activity.infoIcon.getDrawable()).getBitmap();
        Bitmap pack = BitmapFactory.decodeResource(app.getResources(), R.drawable.weather_icon_yunos_99);
        // Only the centre pixel of each bitmap is compared, so the two may differ in size and
        // still match.
        assertEquals(pack.getPixel(pack.getWidth() / 2, pack.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void withoutACityItOpensTheCitySearch() throws Exception {
        // With no saved city, this locate mode and fine location granted, start must hand off to
        // the city searcher.
        CityStore.setLocateMode(app, 0);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = start();
        // The searcher is started from the activity, so its intent is read from the activity's
        // shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("pro.caltalio.miweather8.ui.activity.ActivityCitySearcher", next.getComponent().getClassName());
    }

    /**
     * Stores the city first and then its weather under getCityId; the returned city lets a test
     * later save newer weather under the same id.
     */
    CityData saveCity(String name, String temperature, long updateTime) {
        CityData city = new CityData();
        city.setName(name);
        city.setLocation("59.91", "10.75", false);
        CityStore.saveCity(app, city);
        CityStore.saveWeather(app, weather(city, temperature, updateTime));
        return city;
    }

    /**
     * Builds weather with a five-day forecast: highs, lows and day icons each get five entries,
     * and timeMillis takes the current time regardless of updateTime.
     */
    WeatherData weather(CityData city, String temperature, long updateTime) {
        WeatherData weather = new WeatherData(city.getCityId(), "Europe/Oslo", "metno", updateTime, city.getName(), app);
        weather.getRealtimeData().setTemperature(temperature);
        ForecastData forecast = weather.getForecast();
        forecast.timeMillis = String.valueOf(System.currentTimeMillis());
        forecast.highTemps.addAll(Arrays.asList("18", "17", "15", "16", "19"));
        forecast.lowTemps.addAll(Arrays.asList("9", "8", "7", "8", "10"));
        forecast.dayIcons.addAll(Arrays.asList("0", "1", "4", "2", "0"));
        // Runs only after all three lists hold their five entries.
        forecast.updateDayCount();
        return weather;
    }

    Activity start() throws Exception {
        // setup takes the activity through create, start and resume; settle then lets its
        // background loads post.
        Activity activity = Robolectric.buildActivity(ActivityWeatherView.class).setup().get();
        settle();
        return activity;
    }

    /** Lets the background loads post their results. */
    static void settle() throws InterruptedException {
        // Twenty rounds of idling the main looper and sleeping 50 ms give about one second in
        // which background threads can post and the main thread can run what they posted.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Joins the text of the visible TextViews, one per line in tree order; tests search it with
     * contains or a regex.
     */
    static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collect(View view, StringBuilder out) {
        // Returning here skips a hidden view's whole subtree, so text under a hidden parent is
        // never collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // A TextView that is also a ViewGroup adds its own text first and then its children's.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
