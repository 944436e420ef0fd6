/*
 * Drives SettingsActivity2 with a test WorkManager. The Wi-Fi switch should enqueue the unique
 * auto-update work with an unmetered network constraint, and turning auto update off should cancel
 * it. The pressure level row should show its choice and store it under the key the page reads.
 */
package app.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.weather.lib.utils.AppPrefs;
import app.weather.preference.DropDownPreferenceX;
import bz.zaa.weather.work.WorkScheduler;
import pro.caltalio.miweather8.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivity2Test {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so WorkManager.getInstance returns a test instance whose synchronous
     * executor applies enqueue and cancel at once.
     */
    @Before
    public void workManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @Test
    public void autoUpdateSchedulesItsWorkOnWifiAndCancelsIt() throws Exception {
        SettingsActivity2 activity = Robolectric.setupActivity(SettingsActivity2.class);

        // The click alone must enqueue the work; the test makes no separate call to WorkScheduler.
        activity.getBinding().switchWifiOnly.performClick();
        WorkInfo work = work();
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertEquals(NetworkType.UNMETERED, work.getConstraints().getRequiredNetworkType());

        // Auto update starts on, so this click turns it off.
        assertTrue(activity.getBinding().switchAutoUpdate.isChecked());
        activity.getBinding().switchAutoUpdate.performClick();
        assertEquals(WorkInfo.State.CANCELLED, work().getState());
    }

    @Test
    public void pressureLevelRowShowsItsChoiceAndStoresWhatThePageReads() {
        SettingsActivity2 activity = Robolectric.setupActivity(SettingsActivity2.class);
        DropDownPreferenceX row = (DropDownPreferenceX) activity.getBinding().keyPressureLevel.getRoot();
        TextView summary = row.findViewById(R.id.preference_summary);
        assertEquals("Sea level", summary.getText().toString());

        // Selecting index 1 must update the summary text and write sensor under
        // key_pressure_level.
        row.select(1);
        assertEquals("Phone sensor", summary.getText().toString());
        assertEquals("sensor", AppPrefs.INSTANCE.getString("key_pressure_level", ""));
    }

    private WorkInfo work() throws Exception {
        // Reads the infos of the unique work by name and takes the last entry of the list; get
        // blocks on the returned future.
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(WorkScheduler.WORK_NAME).get();
        return infos.get(infos.size() - 1);
    }
}
