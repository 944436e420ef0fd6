/*
 * Runs HomeActivity against StandInServer with one saved city and checks what its first
 * WeatherFragment shows. The tests cover the current weather and details, air quality, alerts and
 * radar, conditions from the chosen data source including a refused key, an aviation station
 * report, and the card order and visibility stored by the data-order screen. Each test clears the
 * city table first, then uses await to let asynchronous loads reach the views. page looks up a
 * pager page by the tag its adapter assigns.
 */
package app.weather.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import app.weather.db.WeatherCache;
import app.weather.dialog.RadarViewLegendDialog;
import app.weather.ui.activity.HomeActivity;
import app.weather.ui.activity.SunInfoActivity;
import bz.zaa.weather.bean.CityBean;
import bz.zaa.weather.lib.net.NetState;
import common.MetarLoader;
import stubs.StandInServer;
import unnamed.WidgetSettings;

@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {

    @Before
    public void setUp() {
        // The image loader's provider, which the device creates at the app's start.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Polls up to 400 rounds with a 25 ms sleep, about ten seconds, idling the main looper each
     * time. It then asserts the condition, so a timeout fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Home's page at [position], by the tag the pager's adapter gives it (null while there is none). */
    public static WeatherFragment page(HomeActivity home, int position) {
        RecyclerView.Adapter<?> pages = home.getBinding().viewPager.getAdapter();
        // With one city the count is 1, so position 0 looks up "f" followed by that item's id,
        // while position 1 gives null. The lookup also returns null until the fragment has been
        // added.
        return position < pages.getItemCount()
                ? (WeatherFragment) home.getSupportFragmentManager().findFragmentByTag("f" + pages.getItemId(position)) : null;
    }

    @Test
    public void homeShowsTheStandInWeatherOfTheCity() throws Exception {
        WeatherCache cache = WeatherCache.Companion.getInstance();
        // Clears rows that other tests left behind, so page 0 is this Oslo city.
        cache.getCityDao().deleteAll();
        cache.saveCity(new CityBean("1", "Oslo", "Oslo", "NO", "", "59.91", "10.75", "Europe/Oslo", false));
        try (StandInServer server = new StandInServer(RuntimeEnvironment.getApplication())) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            await(() -> page(home, 0) != null);
            WeatherFragment page = page(home, 0);
            // Waits for the loaded current weather and a drawn temperature, not just for the page
            // to exist.
            await(() -> page.getCurrent() != null && page.getBinding().tvTemperature.getText().length() > 0);

            assertEquals("Oslo", page.getBinding().tvCityName.getText().toString());
            // The temperature text is whole degrees, optionally negative, with no unit sign.
            assertTrue(page.getBinding().tvTemperature.getText().toString().matches("-?\\d+"));
            assertTrue(page.getDailyList().size() > 1);
            // The details read titles and units of their own, not the main screen's formats.
            assertEquals("Humidity", page.getWeatherDetailsBinding().humidity.tvTitle.getText().toString());
            assertEquals("Pressure", page.getWeatherDetailsBinding().pressure.tvTitle.getText().toString());
            assertEquals("Visibility", page.getWeatherDetailsBinding().visibility.tvTitle.getText().toString());
            assertEquals("m/s", page.getWeatherDetailsBinding().wind.tvUnit.getText().toString());
            // The page in front gives home's background its weather.
            await(() -> page.getCurrent().getIcon().equals(home.getPendingCityId()));
            assertEquals(Integer.parseInt(page.getCurrent().getIcon()), home.getBinding().svEffect.getWeatherCode());

            home.getBinding().ivSetting.performClick();
            // Menu position 0 must open SunInfoActivity with the page's city in the "city" extra.
            home.getMenuPopup().performItemClick(0);
            Intent sun = Shadows.shadowOf(home).getNextStartedActivity();
            assertEquals(SunInfoActivity.class.getName(), sun.getComponent().getClassName());
            assertEquals("Oslo", ((CityBean) sun.getSerializableExtra("city")).getName());
        }
    }

    @Test
    public void thePageShowsTheAirQualityAlertsAndRadarOfTheMainScreensLoaders() throws Exception {
        WeatherCache cache = WeatherCache.Companion.getInstance();
        cache.getCityDao().deleteAll();
        cache.saveCity(new CityBean("2", "Oslo", "Oslo", "NO", "", "59.9139", "10.7522", "Europe/Oslo", false));
        try (StandInServer server = new StandInServer(RuntimeEnvironment.getApplication())) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            await(() -> page(home, 0) != null);
            WeatherFragment page = page(home, 0);
            // Waits for both an alert and a visible radar time before reading the cards.
            await(() -> page.getBinding().alertsFlipper.getChildCount() > 0
                    && page.getRadarViewBinding().tvRadarTime.getVisibility() == View.VISIBLE);

            // The air quality provider label shows the city's name.
            assertEquals("Oslo", page.getAirQualityBinding().tvProvider.getText().toString());
            assertEquals(View.VISIBLE, page.getBinding().tvAqi.getVisibility());
            TextView alert = (TextView) page.getBinding().alertsFlipper.getChildAt(0);
            // Clicking an alert opens a dialog whose message must contain the alert's text.
            alert.performClick();
            String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
            assertTrue(message.contains(alert.getText()));

            // Clicking the radar image opens a RadarViewLegendDialog.
            page.getRadarViewBinding().ivRadar.performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof RadarViewLegendDialog);
        }
    }

    @Test
    public void thePageTakesItsCurrentConditionsFromTheChosenSourceAndFailsItsLoadWhenTheKeyIsRefused() throws Exception {
        WeatherCache cache = WeatherCache.Companion.getInstance();
        cache.getCityDao().deleteAll();
        cache.saveCity(new CityBean("3", "Singapore", "Singapore", "SG", "", "1.3521", "103.8198", "Asia/Singapore", false));
        try (StandInServer server = new StandInServer(RuntimeEnvironment.getApplication())) {
            // The source is chosen before home starts, so the first load already uses
            // OpenWeatherMap.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("key_data_source_weather", "openweathermap").commit();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            await(() -> page(home, 0) != null);
            WeatherFragment page = page(home, 0);
            await(() -> page.getCurrent() != null && !page.getBinding().refreshLayout.isRefreshing());

            String owm;
            // Fetches the same response the app gets for these coordinates, so the description is
            // compared without fixing its text in the test.
            try (InputStream in = new URL(server.baseUrl + "/api.openweathermap.org/data/2.5/weather?lat=1.3521&lon=103.8198&units=metric&appid="
                    + StandInServer.KEY).openStream()) {
                owm = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String description = new JSONObject(owm).getJSONArray("weather").getJSONObject(0).getString("description");
            // The summary is lower-cased before comparing, so only letter case may differ from the
            // response.
            assertEquals(description, page.getBinding().tvSummary.getText().toString().toLowerCase());

            // A key the source refuses fails the load, though met.no's days need none: the page
            // keeps what it shows and stops its spinner.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("key_net_api_key", "wrong-key").commit();
            // Collects every NetState the view model emits from here on, observed for as long as
            // the page's view lives.
            List<NetState> states = new ArrayList<>();
            page.getViewModel().getNetState().observe(page.getViewLifecycleOwner(), states::add);
            page.getViewModel().loadWeather(page.getMCity(), true);
            // Waits first for an Error state and then for the spinner to stop, so the last
            // assertion sees the page after the failed load.
            await(() -> states.stream().anyMatch(state -> state instanceof NetState.Error));
            await(() -> !page.getBinding().refreshLayout.isRefreshing());
            assertEquals(description, page.getBinding().tvSummary.getText().toString().toLowerCase());
        }
        // The next tests find no city but their own.
        cache.getCityDao().deleteAll();
    }

    @Test
    public void aviationWeatherShowsItsStationAndTheStationsReport() throws Exception {
        WeatherCache cache = WeatherCache.Companion.getInstance();
        cache.getCityDao().deleteAll();
        cache.saveCity(new CityBean("1", "Oslo", "Oslo", "NO", "", "59.91", "10.75", "Europe/Oslo", false));
        try (StandInServer server = new StandInServer(RuntimeEnvironment.getApplication())) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("key_data_source_weather", "aviationweather").commit();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            await(() -> page(home, 0) != null);
            WeatherFragment page = page(home, 0);
            await(() -> page.getCurrent() != null && !page.getBinding().refreshLayout.isRefreshing());

            // The nearest station's name, and the weather of its report.
            assertEquals(View.VISIBLE, page.getBinding().tvMetarStation.getVisibility());
            // The test expects Oslo Gardermoen as the station nearest to 59.91, 10.75, and fetches
            // its report under the id ENGM.
            assertEquals("Oslo Gardermoen", page.getBinding().tvMetarStation.getText().toString());
            String report;
            try (InputStream in = new URL(server.baseUrl + "/metar?ids=ENGM").openStream()) {
                report = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            // The expected summary comes from MetarLoader.parse applied to the raw report and the
            // city's coordinates.
            assertEquals(MetarLoader.parse(report, 59.91, 10.75).getSummary(), page.getBinding().tvSummary.getText().toString());
        }
        cache.getCityDao().deleteAll();
    }

    @Test
    public void thePageShowsItsCardsInTheSavedOrderWithoutTheHiddenOnes() throws Exception {
        WeatherCache cache = WeatherCache.Companion.getInstance();
        cache.getCityDao().deleteAll();
        cache.saveCity(new CityBean("3", "Oslo", "Oslo", "NO", "", "59.91", "10.75", "Europe/Oslo", false));
        // As the data order screen stores them: daily moved first, hourly hidden; no server answers.
        StandInServer.point(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
        WidgetSettings.setWeatherViewOrder(RuntimeEnvironment.getApplication(), "1,0,2,3,4,5");
        WidgetSettings.setWeatherViewEnabled(RuntimeEnvironment.getApplication(), 0, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the page to be resumed as well as present before its cards are read.
        await(() -> page(home, 0) != null && page(home, 0).isResumed());
        WeatherFragment page = page(home, 0);

        // The cards are listed in id order 0 to 5: hourly, daily, air quality, radar, sun and
        // moon, details.
        List<View> cards = List.of(page.getHourlyBinding().getRoot(), page.getBinding().rvDaily,
                page.getAirQualityBinding().getRoot(), page.getRadarViewBinding().getRoot(),
                page.getSunMoonBinding().getRoot(), page.getWeatherDetailsBinding().getRoot());
        // The cards are siblings under daily's parent, and their child order there is the order on
        // screen.
        ViewGroup column = (ViewGroup) page.getBinding().rvDaily.getParent();
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            if (cards.contains(column.getChildAt(i)) && column.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.add(column.getChildAt(i));
            }
        }
        // subList(1, 6) runs from daily to details. With ids 0 and 1 swapped and hourly hidden,
        // the visible order is the id order without hourly.
        assertEquals(cards.subList(1, 6), shown);
    }
}
