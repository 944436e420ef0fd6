/*
 * Checks DonateActivity when no store is available in the test environment. The status should show
 * the unavailable text and the donate button should be disabled. Clicking the button should leave
 * AppPrefs not ad-free.
 */
package app.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.weather.lib.utils.AppPrefs;
import pro.caltalio.miweather8.R;

@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {

    @Test
    public void withoutAStoreNothingCanBeBoughtAndTheAppStaysUnpaid() throws Exception {
        DonateActivity activity = Robolectric.setupActivity(DonateActivity.class);
        String unavailable = activity.getString(R.string.donate_store_unavailable);
        // Polls up to 300 times with 100 ms sleeps, about 30 s, until the status shows the
        // unavailable text.
        for (int i = 0; i < 300 && !unavailable.equals(activity.getBinding().tvDonateStatus.getText().toString()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(unavailable, activity.getBinding().tvDonateStatus.getText().toString());

        RecyclerView list = activity.getBinding().rvDonations;
        // The list is measured and laid out by hand at 1080x1920 so that it creates a child row to
        // look the button up in.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View donate = list.getChildAt(0).findViewById(R.id.donate_button);
        assertFalse(donate.isEnabled());
        donate.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AppPrefs.INSTANCE.isAdFree());
    }
}
