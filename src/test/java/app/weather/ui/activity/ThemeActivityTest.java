/*
 * Tests the icon-skin flow of ThemeActivity end to end. The skin list is filled from
 * StandInServer, and a click downloads a skin file and stores its id and path. The chosen skin
 * then tints both a home-screen widget and the hourly forecast on HomeActivity. start sets up a
 * test WorkManager with a synchronous executor, so the widget update runs as soon as its
 * constraints are marked met, and it saves an Oslo city for the weather page. stop closes the
 * server.
 */
package app.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.squareup.picasso.PicassoProvider;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import app.weather.db.WeatherCache;
import app.weather.lib.utils.AppPrefs;
import app.weather.ui.fragment.SettingsFragmentTest;
import bz.zaa.weather.bean.CityBean;
import bz.zaa.weather.widget.WeatherWidget;
import bz.zaa.weather.work.WorkScheduler;
import pro.caltalio.miweather8.R;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = new StandInServer(app);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // SynchronousExecutor runs the work on the calling thread, so the widget is redrawn before
        // setAllConstraintsMet returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        WeatherCache.Companion.getInstance().saveCity(new CityBean("59.9139_10.7522", "Oslo", "Oslo", "NO", "",
                "59.9139", "10.7522", "Europe/Oslo", false));
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void aDownloadedSkinIsKeptAndColoursTheWidgetsAndTheWeatherPagesIcons() throws Exception {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // Creates a widget instance of WeatherWidget with the 4x1 clock layout; the update work
        // later redraws its views.
        int widget = host.createWidget(WeatherWidget.class, R.layout.weather_widget_4x1_pixel_clock);
        ThemeActivity activity = Robolectric.setupActivity(ThemeActivity.class);
        RecyclerView skins = activity.getBinding().rvIconSkins;
        // Polls up to 100 rounds of 100 ms, about ten seconds, until the skins arrive from the
        // server. The assertion then expects exactly three.
        for (int i = 0; i < 100 && skins.getAdapter().getItemCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(3, skins.getAdapter().getItemCount());

        // The RecyclerView only creates rows when it is laid out, so the window is measured and
        // laid out at 1080x1920 before a row is clicked.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Row 1 is the second skin, whose id the asserts below expect to be 101.
        skins.getChildAt(1).performClick();

        // The path is read once, right after the click, so the click must already have stored it.
        // The loop then waits until the file has content and the downloading label is gone.
        File file = new File(AppPrefs.INSTANCE.getString("icons_skin_path", ""));
        for (int i = 0; i < 100 && (file.length() == 0 || activity.getBinding().tvDownloading.getVisibility() != View.GONE); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(101, AppPrefs.INSTANCE.getIconsSkinId());
        assertTrue(file.getName(), file.getName().equals("101.zip") && file.length() > 0);

        // The widget's next update draws its icons in the skin's colour (the stand-in's hue 101 * 47 % 360).
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(WorkScheduler.WORK_NAME).get().get(0);
        // Marks the unique widget-update work's constraints as met; with the synchronous executor
        // this runs the update at once.
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
        // Worked example: 101 * 47 = 4747, and 4747 % 360 = 67, which gives hue 67 with saturation
        // 0.6 and value 0.9. The assertion relies on two filters with the same colour and mode
        // comparing equal.
        PorterDuffColorFilter skin = new PorterDuffColorFilter(Color.HSVToColor(new float[] {67f, 0.6f, 0.9f}), PorterDuff.Mode.SRC_ATOP);
        ImageView icon = host.getViewFor(widget).findViewById(R.id.widget_wicon);
        assertEquals(skin, icon.getColorFilter());

        // So does the weather page's hourly forecast.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Waits through SettingsFragmentTest.page until the hourly row has children.
        ViewGroup hours = SettingsFragmentTest.page(home, f -> f.getHourlyBinding().hourlyForecast.getChildCount() > 0)
                .getHourlyBinding().hourlyForecast;
        // Index 1 of getCompoundDrawables is the top drawable, which holds the first hour's icon.
        assertEquals(skin, ((TextView) hours.getChildAt(0)).getCompoundDrawables()[1].getColorFilter());
    }
}
