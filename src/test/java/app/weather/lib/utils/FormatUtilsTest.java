package app.weather.lib.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    @Test
    public void temperatureFollowsTheUnitSettingAndRoundsAwayFromZero() {
        FormatUtils f = FormatUtils.INSTANCE;
        assertEquals("22", f.formatTemperature("21.2"));
        assertEquals("-4", f.formatTemperature("-3.2"));
        assertEquals("0", f.formatTemperature("-0.0"));
        assertEquals("?", f.formatTemperature("null"));

        AppPrefs.INSTANCE.putString("key_units_temperature", "temp_f");
        assertEquals("71", f.formatTemperature("21.2"));
    }
}
