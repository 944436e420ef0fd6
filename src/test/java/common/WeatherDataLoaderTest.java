/*
 * Runs city search, city storage and weather loading against StandInServer. Each test either opens
 * the server in try-with-resources, or opens and closes it at once so that no server answers
 * during the calls. A search goes through CityQuery.queryCities into CityListLoader.loadCities. A
 * found CityData is saved with CityStore and refreshed with CityLocalizer, which stores
 * WeatherData that can be read back through CityStore. Other tests reach the same data through the
 * realtime source setting, the content provider's oneTimeJob path and WeatherUpdateWorker.
 */
package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import a.CurrentWeatherUpdater;
import a.ForecastUpdater;

import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.worker.WeatherUpdateWorker;
import app.weather.lib.utils.AppPrefs;
import stubs.StandInServer;
import unnamed.CityLocalizer;
import unnamed.CityStore;

/** The Java part's city search and weather loading through the spiders and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void searchedCityGetsItsWeatherStoredInTheProvider() throws Exception {
        try (StandInServer server = new StandInServer(app)) {
            // Osl is only a prefix of the name, and exactly one city must come back.
            ArrayList<CityData> found = CityListLoader.loadCities(CityQuery.queryCities("Osl", app), "en", false);
            assertEquals(1, found.size());
            CityData oslo = found.get(0);
            // City ids are the latitude and longitude joined by an underscore.
            assertEquals("59.9139_10.7522", oslo.getCityId());
            assertEquals("Europe/Oslo", oslo.getTimezone());
            CityStore.saveCity(app, oslo);

            // refreshCity returns true once weather has been loaded and stored for the city.
            assertTrue(CityLocalizer.refreshCity(app, oslo));
            WeatherData stored = CityStore.getCity(app, oslo.getCityId()).getWeatherData();
            assertTrue(stored.getRealtime().getTemperature().matches("-?\\d+"));
            assertTrue(stored.getRealtime().getWeatherType() != 99);
            // The stand-in's relative humidity is at least 15%; the weather type has its own field.
            assertTrue(stored.getRealtime().getHumidity() >= 15);
            assertTrue(stored.getForecast().getDayCount() >= 8);
            // Index 1 is the second forecast day, and its high must not be below its low.
            assertTrue(stored.getForecast().getHighTempValue(1) >= stored.getForecast().getLowTempValue(1));
            assertTrue(stored.getToday().getSunsetMillis(app) > stored.getToday().getSunriseMillis(app));
            // Exactly 24 hourly points are stored.
            assertEquals(24, stored.getHourly().getCount());
            // The series starts at a whole hour.
            assertEquals(0, stored.getHourly().getStartTime(app) % 3600000L);
            // A zero start time would also pass the whole-hour check above, so a positive value is
            // required too.
            assertTrue(stored.getHourly().getStartTime(app) > 0);
        }
    }

    @Test
    public void everyCitySearchProviderFindsTheCity() throws Exception {
        try (StandInServer server = new StandInServer(app)) {
            // Each city search provider key is stored in turn; the same query must give the same
            // id and country code for all of them.
            for (String provider : new String[]{"accuweather", "openweathermap", "twc", "gismeteo"}) {
                AppPrefs.INSTANCE.putString("key_data_source_city_search", provider);
                CityData berlin = CityListLoader.loadCities(CityQuery.queryCities("Berl", app), "en", false).get(0);
                // The provider name is each assertion's message, so a failure names the provider
                // that broke.
                assertEquals(provider, "52.52_13.405", berlin.getCityId());
                assertEquals(provider, "DE", berlin.getCode());
                // The Weather Channel names the zone; the others' zone comes from the longitude.
                assertEquals(provider, provider.equals("twc") ? "Europe/Berlin" : "GMT+01:00", berlin.getTimezone());
            }
        }
    }

    @Test
    public void realtimeSourceSettingPicksTheSpider() throws Exception {
        try (StandInServer server = new StandInServer(app)) {
            CityData oslo = CityListLoader.loadCities(CityQuery.queryCities("Oslo", app), "en", false).get(0);
            // The setting is stored against the city id, so it is set only after the search has
            // given that id.
            AppUtils.setRealtimeSpider(app, oslo.getCityId(), "foreca");
            WeatherData weather = WeatherDataLoader.loadWeather(app, oslo);
            assertEquals("foreca", weather.getSourceKey());
            // Foreca's current weather carries no pressure; met.no's does.
            assertEquals("", weather.getRealtime().getPressure());
        }
    }

    @Test
    public void aviationWeatherWithoutTheStationListFailsAsAnyLoadAndLoadsItLater() throws Exception {
        // Opening and closing the server at once leaves no server answering while the first
        // refresh runs.
        new StandInServer(app).close();
        CityData oslo = new CityData();
        oslo.setName("Oslo");
        oslo.setLocation("59.9139", "10.7522", false);
        AppUtils.setRealtimeSpider(app, null, "awc");
        assertFalse(CityLocalizer.refreshCity(app, oslo));
        // A failed refresh must leave no weather stored for the city.
        assertNull(CityStore.loadWeather(app, oslo.getCityId()));
        // Without the server, the station list holds only the ws_auto entry.
        assertArrayEquals(new String[]{"ws_auto"}, AppUtils.getWeatherStations(app));
        try (StandInServer server = new StandInServer(app)) {
            // The same city succeeds once a server answers again, and the station list then holds
            // more than one entry.
            assertTrue(CityLocalizer.refreshCity(app, oslo));
            assertNotNull(CityStore.loadWeather(app, oslo.getCityId()));
            assertTrue(AppUtils.getWeatherStations(app).length > 1);
        }
    }

    @Test
    public void providerOneTimeJobAnswersSixDaysOfTheNamedCity() throws Exception {
        // Both resources close when the block ends, the cursor before the server.
        try (StandInServer server = new StandInServer(app);
             Cursor days = app.getContentResolver().query(Uri.parse("content://weatherm8/oneTimeJob/Berlin"),
                     null, null, null, null)) {
            // Six rows numbered from 0, so the last row's day_num is 5.
            assertEquals(6, days.getCount());
            days.moveToLast();
            assertEquals(5, days.getInt(days.getColumnIndexOrThrow("day_num")));
            assertTrue(days.getString(days.getColumnIndexOrThrow("realtime_temp")).matches("-?\\d+"));
        }
    }

    @Test
    public void updateWorkerLoadsTheSavedCitiesWithoutFreshWeather() throws Exception {
        try (StandInServer server = new StandInServer(app)) {
            CityData paris = CityListLoader.loadCities(CityQuery.queryCities("Paris", app), "en", false).get(0);
            CityStore.saveCity(app, paris);
            // Before the worker runs, the newly saved city's current weather is reported as due.
            assertTrue(new CurrentWeatherUpdater(app).needsUpdate());
            WeatherUpdateWorker worker = TestWorkerBuilder.from(app, WeatherUpdateWorker.class,
                    Executors.newSingleThreadExecutor()).build();
            // doWork is called directly, so the load has finished before the stored weather is
            // checked.
            assertEquals(ListenableWorker.Result.success(), worker.doWork());
            assertEquals("Paris", CityStore.loadWeather(app, paris.getCityId()).getCityName());
            // After the run neither updater reports anything due.
            assertFalse(new CurrentWeatherUpdater(app).needsUpdate());
            assertFalse(new ForecastUpdater(app).needsUpdate());
        }
    }

    @Test
    public void serverDownGivesNoCitiesAndStoresNoWeather() throws Exception {
        new StandInServer(app).close();
        CityData city = new CityData();
        city.setName("Oslo");
        city.setLocation("59.9139", "10.7522", false);
        // With no server answering, the search returns null rather than an empty list.
        assertNull(CityListLoader.loadCities(CityQuery.queryCities("Osl", app), "en", false));
        assertFalse(CityLocalizer.refreshCity(app, city));
        assertNull(CityStore.loadWeather(app, city.getCityId()));
    }
}
