/*
 * Robolectric tests of the WeatherCache singleton. The first checks that an entry expires after
 * its time to live unless an expired read is asked for. The second checks that a city saved later
 * with the final constructor flag true is listed ahead of one saved earlier.
 */
package app.weather.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import bz.zaa.weather.bean.CityBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherCacheTest {

    @Test
    public void entryIsReadUntilItsTimeToLiveRunsOut() throws Exception {
        WeatherCache cache = WeatherCache.Companion.getInstance();
        // A 2 second time to live; the entry given 0 below is expected to still be there after the
        // sleep.
        cache.putCacheWithTtl("now_1", "21.5", 2);
        cache.putCacheWithTtl("forever", "kept", 0);

        assertEquals("21.5", cache.getCache("now_1", false));

        // 3.1 s is past the 2 s time to live, with room for timer slack.
        Thread.sleep(3100);
        assertNull(cache.getCache("now_1", false));
        // Passing true returns the entry even after it has expired.
        assertEquals("21.5", cache.getCache("now_1", true));
        assertEquals("kept", cache.getCache("forever", false));
    }

    @Test
    public void newLocationCityIsStoredOnceAndFirst() {
        WeatherCache cache = WeatherCache.Companion.getInstance();
        cache.saveCity(new CityBean("81", "Tokyo", "Tokyo", "JP", "", "35.6762", "139.6503", "Asia/Tokyo", false));
        // Saved second yet expected first; the final argument true is what sets it apart from
        // Tokyo.
        cache.saveCity(new CityBean("59.91_10.75", "Oslo", "Oslo", "NO", "", "59.91", "10.75", "Europe/Oslo", true));

        List<CityBean> cities = cache.getCities();
        assertEquals(2, cities.size());
        assertEquals("Oslo", cities.get(0).getName());
        assertEquals("Tokyo", cities.get(1).getName());
    }
}
