/*
 * Checks FormatUtils output for temperature, Beaufort wind and feels-like values, switching units
 * through AppPrefs keys.
 */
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
        // 21.2 gives 22 and -3.2 gives -4, rounding away from zero; -0.0 shows as 0 and the text
        // null as ?.
        assertEquals("22", f.formatTemperature("21.2"));
        assertEquals("-4", f.formatTemperature("-3.2"));
        assertEquals("0", f.formatTemperature("-0.0"));
        assertEquals("?", f.formatTemperature("null"));

        AppPrefs.INSTANCE.putString("key_units_temperature", "temp_f");
        // Set after the Celsius checks; 21.2 °C is 70.16 °F, shown as 71.
        assertEquals("71", f.formatTemperature("21.2"));
    }

    @Test
    public void beaufortWindIsAForceNumber() {
        AppPrefs.INSTANCE.putString("key_units_wind", "bft");
        // 10 goes in as the wind speed and comes out as force 5.
        assertEquals("5", FormatUtils.INSTANCE.formatWindSpeed("10"));
    }

    @Test
    public void feelsLikeInDryHeatIsCorrectedSlightly() {
        // 38 °C is 100.4 °F; at 10 % the NWS correction is sqrt((17 - 5.4) / 17) * 3 / 4, about 0.62 °F.
        assertEquals("34.7", FormatUtils.INSTANCE.calculateFeelsLikeTemperature("38", "10", "1"));
    }
}
