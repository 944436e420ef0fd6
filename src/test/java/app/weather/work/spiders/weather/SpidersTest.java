/*
 * Runs the weather parsers and fetchers against a StandInServer that is opened before each test
 * and closed after it, always for the same city. The checks look at the shape of the results
 * rather than exact numbers: local-time formats, high not below low, enough days and varied
 * moonrise times. The last two tests cover the failure paths: a different stored API key and a
 * closed server both make the call return null.
 */
package app.weather.work.spiders.weather;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.weather.lib.utils.AppPrefs;
import bz.zaa.weather.bean.CityBean;
import bz.zaa.weather.bean.Daily;
import bz.zaa.weather.bean.Now;
import bz.zaa.weather.bean.WeatherNow;
import stubs.StandInServer;

/** The Kotlin weather sources against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SpidersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The id joins latitude and longitude with an underscore, the same form the other tests use
     * for this city.
     */
    private final CityBean oslo = new CityBean("59.9139_10.7522", "Oslo", "Oslo", "NO", "Norway",
            "59.9139", "10.7522", "Europe/Oslo", false);
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // A new server for each test, so serverDownGivesNoForecast can close its own without
        // touching the other tests.
        server = new StandInServer(app);
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void metNoForecastGivesCurrentWeatherAndDays() {
        MetNoForecastParser parser = new MetNoForecastParser();
        Now now = parser.buildNowWeather(oslo).getCurrently();
        // parseInt fails the test on empty or non-integer humidity, and the value must be
        // positive.
        assertTrue(Integer.parseInt(now.getHumidity()) > 0);
        // The local time must fall on a whole hour and end in a signed four-digit offset, such as
        // +0100.
        assertTrue(now.getTimeLocal().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:00:00[+-]\\d{4}"));
        List<Daily> days = parser.buildDailyWeather(oslo).getDaily();
        // Hourly steps for two days, then six-hourly steps to nine days.
        assertTrue(days.size() >= 8);
        for (Daily day : days) {
            // Each day is checked on its own, and the low may equal the high.
            assertTrue(Integer.parseInt(day.getTemperatureHigh()) >= Integer.parseInt(day.getTemperatureLow()));
        }
    }

    @Test
    public void metNoDaysTakeTheirOwnMoonTimes() {
        List<Daily> days = new MetNoForecastParser().buildDailyWeather(oslo).getDaily();
        // The moon rises about 50 minutes later each day.
        Set<String> moonrises = new HashSet<>();
        for (Daily day : days) {
            moonrises.add(day.getMoonrise());
        }
        // More than half the days must have distinct moonrise values, so the check fails if most
        // days reuse one time; the set is printed on failure.
        assertTrue(moonrises.toString(), moonrises.size() > days.size() / 2);
    }

    @Test
    public void forecaCurrentWeatherIsReadFromItsLine() {
        Now now = new ForecastNowSpider().fetchWeatherNow(oslo).getCurrently();
        assertTrue(now.getTimeLocal().endsWith(":00") && now.getTimeLocal().contains("T"));
        // The temperature text keeps one decimal place, ending in .0.
        assertTrue(now.getTemperature().endsWith(".0"));
    }

    @Test
    public void signedSourceLooksUpTheLocationThenItsConditions() {
        WeatherNow weather = new WeatherNowFetcher().fetchWeatherNow(oslo);
        assertNotNull(weather);
        // Pressure and visibility come from the signed source, UV from the met.no fallback.
        assertTrue(Double.parseDouble(weather.getCurrently().getPressure()) > 900);
        assertNotNull(weather.getCurrently().getUvIndex());
    }

    @Test
    public void signedSourceWithAnotherKeyGivesNothing() {
        // With a different key stored under key_net_api_key, the fetcher returns null rather than
        // throwing.
        AppPrefs.INSTANCE.putString("key_net_api_key", "another-key");
        assertNull(new WeatherNowFetcher().fetchWeatherNow(oslo));
    }

    @Test
    public void serverDownGivesNoForecast() {
        // Closing the server before the call makes the request fail, and the parser answers with
        // null.
        server.close();
        assertNull(new MetNoForecastParser().buildDailyWeather(oslo));
    }
}
