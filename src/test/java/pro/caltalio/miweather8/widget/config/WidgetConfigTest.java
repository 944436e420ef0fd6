/*
 * Drives the widget settings screens under Robolectric the way a home screen does. Each test saves
 * a city with weather, places a widget through the shadow AppWidgetManager and lets its render
 * services draw it once. It then opens a settings activity with ACTION_APPWIDGET_CONFIGURE and the
 * widget id, and clicks controls. Finally it checks the saved preferences, the activity result, or
 * the views the widget gets after the services run again. The shared app and manager fields tie
 * these steps together. The city must be saved before the widget is created so the first render
 * has something to draw.
 */
package pro.caltalio.miweather8.widget.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.widget.m8_1x1.AppWidgetProvider_1x1;
import pro.caltalio.miweather8.widget.m8_4x2.AppWidgetProvider_4x2;
import pro.caltalio.miweather8.widget.m8_4x2dh.AppWidgetProvider_4x2dh;
import unnamed.CityStore;
import unnamed.ColorUtils;
import unnamed.WallpaperLoader;
import unnamed.WidgetSettings;

/**
 * A widget's settings screen as the home screen opens it when the widget is placed: what it saves is what
 * the widget's render service reads (the M8 screens, the 1x1, the older 4x2 and the generic screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetConfigTest {
    /**
     * The Robolectric application, whose shadow records started services, toasts and granted
     * permissions that the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow places widgets, keeps per-id provider info, and holds the last views each widget
     * was given.
     */
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /** Runs the render services that the provider started from its threads, as the system would. */
    private void runRenderServices() throws Exception {
        // Twenty rounds of draining the main looper with 25 ms sleeps give the provider's own
        // threads about half a second to post their work and start services.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Polls until no started service is left, so services started while one is being handled
        // are also picked up.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(i.getComponent().getClassName());
            // Only IntentService subclasses can be driven this way, because the reflective call
            // below targets IntentService's method.
            if (!IntentService.class.isAssignableFrom(type)) continue;
            IntentService service = Robolectric.buildService(type.asSubclass(IntentService.class), i).create().get();
            // onHandleIntent is protected, so it is opened by reflection and called on the test
            // thread, so the render has finished when runRenderServices returns.
            Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            work.setAccessible(true);
            work.invoke(service, i);
        }
    }

    @Test
    public void aSavedDateFormatIsWhatTheWidgetThenShows() throws Exception {
        // Without a saved city the provider has no weather to draw for the widget.
        saveCity();
        int id = shadowOf(manager).createWidget(AppWidgetProvider_4x2.class, R.layout.stylewidget_4x2);
        // The widget needs one render before configuration, so the later views show only what the
        // screen changed.
        runRenderServices();

        // The widget id extra is required, since a screen opened without it closes without saving
        // (see the test below).
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity screen = Robolectric.buildActivity(ActivityWidgetConfigM8_4x2.class, configure).setup().get();
        screen.findViewById(R.id.date_format_layout).performClick();
        // Lets the date format dialog, opened by the click, show before it is read.
        ShadowLooper.idleMainLooper();
        // Picks the second entry of the dialog's list, which the next assertion expects to be the
        // "EEEE, d MMMM" pattern.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        screen.findViewById(R.id.save_button).performClick();

        assertEquals("EEEE, d MMMM", WidgetSettings.PrefsStore.getDateFormat(app, id));
        // A RESULT_OK carrying the same widget id is what tells the host to keep the placed
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        runRenderServices();
        // The date is drawn into an ImageView as a bitmap, so the check compares pixels with text
        // rendered the same way in white at 12f.
        Bitmap shown = ((BitmapDrawable) ((ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.item_date)).getDrawable()).getBitmap();
        String date = DateFormat.format("EEEE, d MMMM", System.currentTimeMillis()).toString();
        // The two trailing flags here are the defaults; the bold and shadow test below expects
        // both flipped.
        assertTrue(shown.sameAs(WallpaperLoader.renderText(date, ColorUtils.getTypeface("sans-serif"), 0xFFFFFFFF, 12f, false, true)));
    }

    @Test
    public void the4x2ScreensBoldSwitchDrawsTheTextBoldAndItsShadowSwitchTheShadow() throws Exception {
        saveCity();
        int id = shadowOf(manager).createWidget(AppWidgetProvider_4x2.class, R.layout.stylewidget_4x2);
        runRenderServices();

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity screen = Robolectric.buildActivity(ActivityWidgetConfigM8_4x2.class, configure).setup().get();
        // One click on each switch flips the bold flag from false to true and the shadow flag from
        // true to false in the expected render.
        screen.findViewById(R.id.widget_bold_enabled).performClick();
        screen.findViewById(R.id.widget_shadow_enabled).performClick();
        screen.findViewById(R.id.save_button).performClick();

        runRenderServices();
        View widget = shadowOf(manager).getViewFor(id);
        Bitmap city = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.stylewidget_city)).getDrawable()).getBitmap();
        assertTrue(city.sameAs(WallpaperLoader.renderText("Oslo", ColorUtils.getTypeface("sans-serif"), 0xFFFFFFFF, 12f, true, false)));
        // Ensures the clock view stays shown after the style change.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.stylewidget_HH_MM).getVisibility());
    }

    @Test
    public void aScreenOpenedWithoutAWidgetIdClosesWithoutSavingAnything() {
        for (Class<? extends Activity> type : java.util.Arrays.asList(ActivityWidgetConfig.class, ActivityWidgetConfigM8.class,
                ActivityWidgetConfigM8_1x1.class, ActivityWidgetConfigM8_2x1.class, ActivityWidgetConfigM8_4x1.class,
                ActivityWidgetConfigM8_4x1f.class, ActivityWidgetConfigM8_4x1pixel.class, ActivityWidgetConfigM8_4x1w.class,
                ActivityWidgetConfigM8_4x1w2.class, ActivityWidgetConfigM8_4x2.class, ActivityWidgetConfigM8_4x2dh.class,
                ActivityWidgetConfigM8_4x2w.class)) {
            // The intent carries no EXTRA_APPWIDGET_ID, the case each screen must refuse.
            Activity screen = Robolectric.buildActivity(type, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();

            assertTrue(type.getSimpleName(), screen.isFinishing());
            assertEquals(type.getSimpleName(), Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            // An empty map prints as "{}", so nothing at all was written to the widget preferences
            // file.
            assertEquals(type.getSimpleName(), "{}", app.getSharedPreferences("pro.caltalio.miweather8.Widget", 0).getAll().toString());
        }
    }

    @Test
    public void theAutoRefreshAndPinButtonsTurnTheirSettingOver() throws Exception {
        saveCity();
        int id = shadowOf(manager).createWidget(AppWidgetProvider_4x2.class, R.layout.stylewidget_4x2);
        runRenderServices();
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity screen = Robolectric.buildActivity(ActivityWidgetConfigM8_4x2.class, configure).setup().get();
        screen.findViewById(R.id.btn_refresh_auto).performClick();
        // The toast says auto refresh was turned off, so the setting was on before the click.
        assertEquals(app.getString(R.string.pref_auto_refresh_turn_off), ShadowToast.getTextOfLatestToast());
        runRenderServices();
        // No save was clicked, so the button writes its setting at once and the next render hides
        // the refresh icon.
        assertEquals(View.GONE, shadowOf(manager).getViewFor(id).findViewById(R.id.imageRefresh).getVisibility());

        id = shadowOf(manager).createWidget(AppWidgetProvider_4x2dh.class, R.layout.appwidget_4x2_dh);
        // putExtra replaces the old id, so the same intent opens the screen for the new 4x2dh
        // widget.
        configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        screen = Robolectric.buildActivity(ActivityWidgetConfigM8_4x2dh.class, configure).setup().get();
        // The first click pins and the second unpins, as the two toasts show in turn.
        screen.findViewById(R.id.PinButton).performClick();
        assertEquals(app.getString(R.string.widget_pinned), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.PinButton).performClick();
        assertEquals(app.getString(R.string.widget_unpinned), ShadowToast.getTextOfLatestToast());
    }

    private void saveCity() {
        CityData city = new CityData();
        city.setName("Oslo");
        city.setLocation("59.9139", "10.7522", false);
        CityStore.saveCity(app, city);
        // The weather is built with the city's id, so the stored weather attaches to the city
        // saved just above.
        WeatherData weather = new WeatherData(city.getCityId(), "Europe/Oslo", "metno", System.currentTimeMillis(), "Oslo", app);
        weather.getRealtimeData().setTemperature("3");
        CityStore.saveWeather(app, weather);
    }

    @Test
    public void theCustomBackgroundSwitchIsWhatTheWidgetThenDraws() throws Exception {
        saveCity();
        int id = shadowOf(manager).createWidget(AppWidgetProvider_1x1.class, R.layout.widget_small);
        runRenderServices();
        // The border is hidden before the switch is turned on, so the later VISIBLE shows the
        // change.
        assertEquals(View.GONE, shadowOf(manager).getViewFor(id).findViewById(R.id.widget_border).getVisibility());

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity screen = Robolectric.buildActivity(ActivityWidgetConfigM8_1x1.class, configure).setup().get();
        screen.findViewById(R.id.custom_background_switch).performClick();
        screen.findViewById(R.id.save_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        runRenderServices();
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(id).findViewById(R.id.widget_border).getVisibility());
    }

    @Test
    public void theOlderScreensCityNameSwitchIsWhatThe4x2WidgetThenDraws() throws Exception {
        saveCity();
        int id = shadowOf(manager).createWidget(AppWidgetProvider_4x2.class, R.layout.stylewidget_4x2);
        runRenderServices();
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(id).findViewById(R.id.stylewidget_city).getVisibility());

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity screen = Robolectric.buildActivity(ActivityWidgetConfigM8.class, configure).setup().get();
        screen.findViewById(R.id.checkbox_widget_show_cityname).performClick();
        // This older screen closes through its own close control rather than a save button, yet
        // still ends with RESULT_OK.
        screen.findViewById(R.id.widget_config_close).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        runRenderServices();
        assertEquals(View.GONE, shadowOf(manager).getViewFor(id).findViewById(R.id.stylewidget_city).getVisibility());
    }

    /** A 4x2 widget placed with its provider known to the host, as the generic screen reads it, and its screen. */
    private Activity genericScreenOfAPlaced4x2() throws Exception {
        saveCity();
        int id = shadowOf(manager).createWidget(AppWidgetProvider_4x2.class, R.layout.stylewidget_4x2);
        // The generic screen reads the widget's provider info from the host, so the test registers
        // it; createWidget alone does not.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, AppWidgetProvider_4x2.class);
        info.initialLayout = R.layout.stylewidget_4x2;
        shadowOf(manager).putWidgetInfo(id, info);
        runRenderServices();
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(ActivityWidgetConfig.class, configure).setup().get();
    }

    private View cityOfTheWidget(Activity screen) {
        // Reads the widget id back from the screen's own intent; a missing extra gives 0.
        int id = screen.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        return shadowOf(manager).getViewFor(id).findViewById(R.id.stylewidget_city);
    }

    @Test
    public void theGenericScreensCityNameSwitchIsWhatThe4x2WidgetThenDraws() throws Exception {
        Activity screen = genericScreenOfAPlaced4x2();
        screen.findViewById(R.id.checkbox_widget_show_cityname).performClick();
        screen.findViewById(R.id.widget_config_close).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        runRenderServices();
        assertEquals(View.GONE, cityOfTheWidget(screen).getVisibility());
    }

    @Test
    public void theGenericScreensRestoreBringsBackWhatItsBackupKept() throws Exception {
        Activity screen = genericScreenOfAPlaced4x2();
        // Backup and restore need storage access, so the permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.widget_config_restore).performClick();
        // Before any backup exists, restore only shows the no-backups toast.
        assertEquals(app.getString(R.string.widget_config_no_backups_found), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.widget_config_backup).performClick();
        // The checkbox change reaches the widget without closing the screen, as the GONE check
        // after the render shows.
        screen.findViewById(R.id.checkbox_widget_show_cityname).performClick();
        runRenderServices();
        assertEquals(View.GONE, cityOfTheWidget(screen).getVisibility());
        screen.findViewById(R.id.widget_config_restore).performClick();
        assertEquals(app.getString(R.string.widget_config_restore_done), ShadowToast.getTextOfLatestToast());
        runRenderServices();
        // The backup was taken while the city name was shown, so restoring it makes the name
        // visible again.
        assertEquals(View.VISIBLE, cityOfTheWidget(screen).getVisibility());
    }
}
