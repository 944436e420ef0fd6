package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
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
            ArrayList<CityData> found = CityListLoader.loadCities(CityQuery.queryCities("Osl", app), "en", false);
            assertEquals(1, found.size());
            CityData oslo = found.get(0);
            assertEquals("59.9139_10.7522", oslo.getCityId());
            assertEquals("Europe/Oslo", oslo.getTimezone());
            CityStore.saveCity(app, oslo);

            assertTrue(CityLocalizer.refreshCity(app, oslo));
            WeatherData stored = CityStore.getCity(app, oslo.getCityId()).getWeatherData();
            assertTrue(stored.getRealtime().getTemperature().matches("-?\\d+"));
            assertTrue(stored.getRealtime().getWeatherType() != 99);
            assertTrue(stored.getForecast().getDayCount() >= 8);
            assertTrue(stored.getForecast().getHighTempValue(1) >= stored.getForecast().getLowTempValue(1));
            assertTrue(stored.getToday().getSunsetMillis(app) > stored.getToday().getSunriseMillis(app));
        }
    }

    @Test
    public void serverDownGivesNoCitiesAndStoresNoWeather() throws Exception {
        new StandInServer(app).close();
        CityData city = new CityData();
        city.setName("Oslo");
        city.setLocation("59.9139", "10.7522", false);
        assertNull(CityListLoader.loadCities(CityQuery.queryCities("Osl", app), "en", false));
        assertFalse(CityLocalizer.refreshCity(app, city));
        assertNull(CityStore.loadWeather(app, city.getCityId()));
    }
}
