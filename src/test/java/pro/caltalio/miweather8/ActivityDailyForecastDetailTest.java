/*
 * Builds a three-day ForecastData by hand and passes it, wrapped in DailyWeather and with the
 * night flag false, to ActivityDailyForecastDetail. The test then checks the table's columns, its
 * two point lines, the first column's date label and the close button.
 */
package pro.caltalio.miweather8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import pro.caltalio.miweather8.data.DailyWeather;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.view.onOnePage.DailyForecastTable;

/** The daily detail lays out one column per forecast day and draws the high and low lines. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDailyForecastDetailTest {

    @Test
    public void showsEveryDayWithItsTwoTemperatureLines() {
        ForecastData forecast = new ForecastData();
        // The time is given as text in milliseconds; using the current time is what makes the
        // first column read Today.
        forecast.timeMillis = String.valueOf(System.currentTimeMillis());
        forecast.highTemps.addAll(Arrays.asList("18", "17", "15"));
        forecast.lowTemps.addAll(Arrays.asList("9", "8", "7"));
        forecast.dayIcons.addAll(Arrays.asList("0", "1", "4"));
        // Called after all three lists are filled; the test expects one column for each of the
        // three entries.
        forecast.updateDayCount();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDailyForecastDetail.class)
                .putExtra("data_key", new DailyWeather(forecast)).putExtra("is_night_key", false);
        Activity activity = Robolectric.buildActivity(ActivityDailyForecastDetail.class, intent).setup().get();

        DailyForecastTable table = activity.findViewById(R.id.data_part);
        assertEquals(3, table.getChildCount());
        // Two point lines: one for the highs and one for the lows.
        assertEquals(2, table.pointLines.size());
        assertEquals("Today", ((TextView) table.getChildAt(0).findViewById(R.id.date_desc)).getText().toString());
        assertTrue(table.pointLines.get(0)[0].desc.startsWith("18"));
        activity.findViewById(R.id.close).performClick();
        // Clicking close must finish the activity.
        assertTrue(activity.isFinishing());
    }
}
