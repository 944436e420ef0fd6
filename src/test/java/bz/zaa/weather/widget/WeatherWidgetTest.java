/*
 * Before each test a StandInServer is opened, WorkManager gets a SynchronousExecutor and one city
 * is saved; the server is closed after each test. Placing a widget through the AppWidgetManager
 * shadow must enqueue unique work named WorkScheduler.WORK_NAME. Marking that work's constraints
 * met runs it at once, and the host's view for the widget id then shows the city and its weather.
 * work() reads that unique work, so both tests depend on placing the widget having enqueued it.
 */
package bz.zaa.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

import app.weather.db.WeatherCache;
import bz.zaa.weather.bean.CityBean;
import bz.zaa.weather.work.WorkScheduler;
import pro.caltalio.miweather8.R;
import stubs.StandInServer;

/** The weather widget placed through the host: its update work, and what it shows. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = new StandInServer(app);
        // With this executor, work that becomes runnable runs on the test thread, so the widget
        // view is updated by the time setAllConstraintsMet returns.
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
    public void placingSchedulesTheWorkThatShowsTheCityWeatherAndDisablingCancelsIt() throws Exception {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(WeatherWidget.class, R.layout.weather_widget_4x1_pixel_clock);
        WorkInfo work = work();
        // The work stays enqueued until the test driver marks its constraints met.
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());

        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
        View view = host.getViewFor(id);
        assertEquals("Oslo", ((TextView) view.findViewById(R.id.widget_city_name)).getText().toString());
        // Whole degrees with an optional minus sign, such as -3°.
        assertTrue(((TextView) view.findViewById(R.id.widget_temp)).getText().toString().matches("-?\\d+°"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_wicon).getVisibility());
        // The fourth hourly slot must show a time on the whole hour.
        assertTrue(((TextView) view.findViewById(R.id.widget_forecast_time_4)).getText().toString().matches("\\d\\d:00"));

        // onDisabled is called directly, as the system does when the provider's last widget is
        // removed, and it must cancel the unique work.
        new WeatherWidget().onDisabled(app);
        assertEquals(WorkInfo.State.CANCELLED, work().getState());
    }

    /**
     * Native graphics gives real text measurement, so measureText and the laid-out widths can be
     * compared.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyHourlySlotShowsInFullAtTheProvidersMinimumSize() throws Exception {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(WeatherWidget.class, R.layout.weather_widget_4x1_pixel_clock);
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work().getId());
        View view = host.getViewFor(id);
        // weather_widget_info's minWidth and minHeight: 250 x 110 dp.
        float dp = app.getResources().getDisplayMetrics().density;
        // dp is the display density: at density 1 the view is measured at exactly 250 x 110
        // pixels, at density 2 at 500 x 220.
        view.measure(View.MeasureSpec.makeMeasureSpec((int) (250 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (110 * dp), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        for (int temp : new int[] {R.id.widget_forecast_temp_1, R.id.widget_forecast_temp_2,
                R.id.widget_forecast_temp_3, R.id.widget_forecast_temp_4}) {
            TextView shown = view.findViewById(temp);
            // A slot passes when it has text and its laid-out width is at least the text's drawn
            // width, so the temperature is not cut off.
            assertTrue(shown.length() > 0 && shown.getWidth() >= shown.getPaint().measureText(shown.getText().toString()));
        }
    }

    private WorkInfo work() throws Exception {
        // get() blocks until the query's future completes.
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(WorkScheduler.WORK_NAME).get();
        // Throws IndexOutOfBoundsException when no work of that name was enqueued.
        return infos.get(0);
    }
}
