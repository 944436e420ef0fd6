package app.weather.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherCacheTest {

    @Test
    public void entryIsReadUntilItsTimeToLiveRunsOut() throws Exception {
        WeatherCache cache = WeatherCache.Companion.getInstance();
        cache.putCacheWithTtl("now_1", "21.5", 2);
        cache.putCacheWithTtl("forever", "kept", 0);

        assertEquals("21.5", cache.getCache("now_1", false));

        Thread.sleep(3100);
        assertNull(cache.getCache("now_1", false));
        assertEquals("21.5", cache.getCache("now_1", true));
        assertEquals("kept", cache.getCache("forever", false));
    }
}
