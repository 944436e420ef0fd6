package pro.caltalio.miweather8.widget.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.widget.m8_4x2.AppWidgetProvider_4x2;
import unnamed.CityStore;
import unnamed.ColorUtils;
import unnamed.WallpaperLoader;
import unnamed.WidgetSettings;

/** A widget's settings screen as the home screen opens it when the widget is placed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /** Runs the render services that the provider started from its threads, as the system would. */
    private void runRenderServices() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(i.getComponent().getClassName());
            if (!IntentService.class.isAssignableFrom(type)) continue;
            IntentService service = Robolectric.buildService(type.asSubclass(IntentService.class), i).create().get();
            Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            work.setAccessible(true);
            work.invoke(service, i);
        }
    }

    @Test
    public void aSavedDateFormatIsWhatTheWidgetThenShows() throws Exception {
        CityData city = new CityData();
        city.setName("Oslo");
        city.setLocation("59.9139", "10.7522", false);
        CityStore.saveCity(app, city);
        WeatherData weather = new WeatherData(city.getCityId(), "Europe/Oslo", "metno", System.currentTimeMillis(), "Oslo", app);
        weather.getRealtimeData().setTemperature("3");
        CityStore.saveWeather(app, weather);
        int id = shadowOf(manager).createWidget(AppWidgetProvider_4x2.class, R.layout.stylewidget_4x2);
        runRenderServices();

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity screen = Robolectric.buildActivity(ActivityWidgetConfigM8_4x2.class, configure).setup().get();
        screen.findViewById(R.id.date_format_layout).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        screen.findViewById(R.id.save_button).performClick();

        assertEquals("EEEE, d MMMM", WidgetSettings.PrefsStore.getDateFormat(app, id));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        runRenderServices();
        Bitmap shown = ((BitmapDrawable) ((ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.item_date)).getDrawable()).getBitmap();
        String date = DateFormat.format("EEEE, d MMMM", System.currentTimeMillis()).toString();
        assertTrue(shown.sameAs(WallpaperLoader.renderText(date, ColorUtils.getTypeface("sans-serif"), 0xFFFFFFFF, 12f, false, true)));
    }
}
