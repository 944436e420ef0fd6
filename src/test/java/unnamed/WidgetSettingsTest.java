/*
 * Checks that temperature settings saved through WidgetSettings change how WeatherData and
 * ForecastData format temperatures.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.WeatherData;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {

    @Test
    public void plusSignSetOnceShowsUnderEveryName() {
        Context context = RuntimeEnvironment.getApplication();
        WidgetSettings.setShowPlusSign(context, true);
        ForecastData forecast = new ForecastData();
        forecast.addHighTemp("5");
        forecast.addLowTemp("-2");
        // common.ThemeManager.shared and util.ThemeManager.settings read the same key.
        assertEquals("+5", WeatherData.formatTemperature("5", context));
        // The plus sign applies to the high of the range only, while the low keeps its minus.
        assertEquals("+5° / -2°", forecast.getTemperatureRange(0, context));
    }

    @Test
    public void fahrenheitConvertsFromTheRoundedCelsius() {
        Context context = RuntimeEnvironment.getApplication();
        WidgetSettings.setCelsius(context, false);
        // 21.6 rounds to 22 first, and 22 × 9 / 5 + 32 = 71.6 gives 72; converting 21.6 directly
        // would give 70.88, or 71.
        assertEquals("72", WeatherData.formatTemperature("21.6", context));
    }
}
