/*
 * Checks that the About screen takes its version label from the stored changelog JSON. It also
 * checks that the changelog row opens a dialog with the changelog text, which its confirm button
 * closes.
 */
package app.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.weather.lib.utils.AppPrefs;
import pro.caltalio.miweather8.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutNamesTheVersionWhoseChangelogItsChangelogRowShows() {
        // As the splash stores the remote config's changelog.
        AppPrefs.INSTANCE.putString("changelog", "{\"version\":\"2.6.3\",\"changelog\":\"Radar legend\"}");
        // The preference is written before setup because the version is asserted right after the
        // activity is built.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 2.6.3", about.getBinding().tvVersion.getText().toString());

        about.getBinding().rowChangelog.performClick();
        // Runs pending main-thread work so the dialog is showing before getLatestDialog is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Radar legend", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());

        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
    }
}
