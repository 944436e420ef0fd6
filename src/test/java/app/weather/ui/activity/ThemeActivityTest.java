package app.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.weather.lib.utils.AppPrefs;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = new StandInServer(app);
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void aDownloadedSkinIsAppliedAndItsFileKept() throws Exception {
        ThemeActivity activity = Robolectric.setupActivity(ThemeActivity.class);
        RecyclerView skins = activity.getBinding().rvIconSkins;
        for (int i = 0; i < 100 && skins.getAdapter().getItemCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(3, skins.getAdapter().getItemCount());

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        skins.getChildAt(1).performClick();

        File file = new File(AppPrefs.INSTANCE.getString("icons_skin_path", ""));
        for (int i = 0; i < 100 && (file.length() == 0 || activity.getBinding().tvDownloading.getVisibility() != View.GONE); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(101, AppPrefs.INSTANCE.getIconsSkinId());
        assertTrue(file.getName(), file.getName().equals("101.zip") && file.length() > 0);
    }
}
