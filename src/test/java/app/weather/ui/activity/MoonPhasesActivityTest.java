/*
 * Opens MoonPhasesActivity for Oslo and checks that its list holds 365 days. It also checks that
 * the first row names a phase and ends its illumination value with a percent sign.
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
public class MoonPhasesActivityTest {

    @Test
    public void listsAYearOfDaysWithTheirPhase() {
        CityBean oslo = new CityBean("1", "Oslo", "Oslo", "NO", "Norway", "59.91", "10.75", "Europe/Oslo", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoonPhasesActivity.class).putExtra("city", oslo);
        MoonPhasesActivity activity = Robolectric.buildActivity(MoonPhasesActivity.class, intent).setup().get();

        assertEquals(365, activity.getBinding().rvMoonPhaseList.getAdapter().getItemCount());
        // Relies on setup having laid out the list; otherwise the holder for position 0 would be
        // null.
        MoonPhasesActivity.MoonPhasesAdapter.ViewHolder row = (MoonPhasesActivity.MoonPhasesAdapter.ViewHolder)
                activity.getBinding().rvMoonPhaseList.findViewHolderForAdapterPosition(0);
        String phase = row.getBinding().tvMoonPhase.getText().toString();
        // Which phase row 0 shows depends on the run date, so any of the eight names passes.
        assertTrue(phase, Arrays.asList("New moon", "Waxing crescent", "First quarter", "Waxing gibbous",
                "Full moon", "Waning gibbous", "Last quarter", "Waning crescent").contains(phase));
        assertTrue(row.getBinding().tvIlluminatedValue.getText().toString().endsWith("%"));
    }
}
