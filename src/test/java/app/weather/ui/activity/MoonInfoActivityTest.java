/*
 * Opens MoonInfoActivity with an Oslo CityBean as the city extra. It checks the shown phase, a
 * detail title, a distance unit and the eclipse text.
 */
package app.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bz.zaa.weather.bean.CityBean;

@RunWith(RobolectricTestRunner.class)
public class MoonInfoActivityTest {

    @Test
    public void showsTheMoonPhaseAndDetailsForTheCity() {
        CityBean oslo = new CityBean("1", "Oslo", "Oslo", "NO", "Norway", "59.91", "10.75", "Europe/Oslo", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoonInfoActivity.class).putExtra("city", oslo);
        MoonInfoActivity activity = Robolectric.buildActivity(MoonInfoActivity.class, intent).setup().get();

        String phase = activity.getBinding().tvMoonSubtitleInfo.getText().toString();
        // The phase depends on the day the test runs, so any of the eight phase names is accepted;
        // the actual value is the failure message.
        assertTrue(phase, Arrays.asList("New moon", "Waxing crescent", "First quarter", "Waxing gibbous",
                "Full moon", "Waning gibbous", "Last quarter", "Waning crescent").contains(phase));
        assertEquals("Moonrise", activity.getBinding().item1.tvTitle.getText().toString());
        assertEquals("km", activity.getBinding().item4.tvUnit.getText().toString());
        // Only the ending is fixed, so any eclipse kind before lunar eclipse passes.
        assertTrue(activity.getBinding().tvMoonEclipseType.getText().toString().endsWith("lunar eclipse"));
    }
}
