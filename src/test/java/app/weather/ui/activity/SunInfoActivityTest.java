/*
 * Launches SunInfoActivity with a serialized CityBean under the "city" extra. It checks that the
 * first details row shows a sunrise time and that the eclipse section is visible with a
 * solar-eclipse label.
 */
package app.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bz.zaa.weather.bean.CityBean;

@RunWith(RobolectricTestRunner.class)
public class SunInfoActivityTest {

    @Test
    public void showsTheCitysSunTimesAndTheNextSolarEclipse() {
        CityBean oslo = new CityBean("1", "Oslo", "Oslo", "NO", "Norway", "59.91", "10.75", "Europe/Oslo", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SunInfoActivity.class).putExtra("city", oslo);
        SunInfoActivity activity = Robolectric.buildActivity(SunInfoActivity.class, intent).setup().get();

        assertEquals("Sunrise", activity.getBinding().item1.tvItemDetailsName.getText().toString());
        // The pattern accepts both 7:05 and 7:05am, so either clock format passes.
        assertTrue(activity.getBinding().item1.tvItemDetailsValue.getText().toString().matches("\\d{1,2}:\\d{2}(am|pm)?"));
        assertEquals(View.VISIBLE, activity.getBinding().layoutEclipseInfo.getVisibility());
        assertTrue(activity.getBinding().tvSunEclipseType.getText().toString().endsWith("solar eclipse"));
    }
}
