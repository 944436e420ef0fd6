/*
 * Places home-screen widgets through the AppWidgetManager shadow and checks what they draw and
 * what their taps start. place installs a provider and creates a widget, which runs its update;
 * runRenderServices then idles the main looper and runs each started IntentService's
 * onHandleIntent by reflection, because the shadow only records started services. awaitRedraw
 * first waits for a background load to start one. Tests seed cities through CityStore, may refresh
 * weather with a StandInServer open, and compare drawn bitmaps with ones from WallpaperLoader, or
 * lay a widget out at a home-screen size to check its views fit inside their parents.
 */
package pro.caltalio.miweather8.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.widget.config.ActivityWidgetConfigM8_4x2;
import pro.caltalio.miweather8.widget.m8_1x1.AppWidgetProvider_1x1;
import pro.caltalio.miweather8.widget.m8_4x1.AppWidgetProvider_4x1;
import pro.caltalio.miweather8.widget.m8_4x1.AppWidgetService_4x1;
import pro.caltalio.miweather8.widget.m8_4x1f.AppWidgetService_4x1f;
import pro.caltalio.miweather8.widget.m8_4x1f.AppWidgetProvider_4x1f;
import pro.caltalio.miweather8.widget.m8_4x1pixel.AppWidgetProvider_4x1pixel;
import pro.caltalio.miweather8.widget.m8_4x1w.AppWidgetProvider_4x1w;
import pro.caltalio.miweather8.widget.m8_4x2.AppWidgetProvider_4x2;
import pro.caltalio.miweather8.widget.m8_4x2.AppWidgetService_4x2;
import pro.caltalio.miweather8.widget.m8_4x2dh.AppWidgetProvider_4x2dh;
import pro.caltalio.miweather8.widget.m8_4x2v5.AppWidgetProvider_4x2v5;
import pro.caltalio.miweather8.widget.m8_4x2v5.AppWidgetService_4x2v5;
import pro.caltalio.miweather8.widget.m8_4x2w.AppWidgetProvider_4x2w;
import stubs.StandInServer;
import unnamed.CityStore;
import unnamed.IntentFactory;
import unnamed.WallpaperLoader;
import unnamed.WeatherUpdater;
import unnamed.WidgetSettings;

/** Home-screen widgets as a launcher places them: the update, the taps and the background redraw. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One manager for the test instance; its shadow holds the installed providers and the created
     * widgets.
     */
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    private CityData saveCity(String name, String temperature, long updated) {
        CityData city = new CityData();
        city.setName(name);
        // Oslo gets the first coordinate pair and any other name the second, which the tests use
        // only for Bergen.
        city.setLocation(name.equals("Oslo") ? "59.9139" : "60.3913", name.equals("Oslo") ? "10.7522" : "5.3221", false);
        CityStore.saveCity(app, city);
        // Tests pass 1000 where they later check that a refresh raised the update time, and the
        // current time otherwise.
        WeatherData weather = new WeatherData(city.getCityId(), "Europe/Oslo", "metno", updated, name, app);
        weather.getRealtimeData().setTemperature(temperature);
        CityStore.saveWeather(app, weather);
        return city;
    }

    /** Places a widget as the launcher does (installed, bound, enabled, updated). */
    private int place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) throws Exception {
        // The provider is registered as installed before createWidget binds a widget to it.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        shadowOf(manager).addInstalledProvider(info);
        // createWidget returns the new id and runs the provider's update; the render services that
        // update starts are run next.
        int id = shadowOf(manager).createWidget(provider, layout);
        runRenderServices();
        return id;
    }

    /** Runs the render services that providers started from their threads, as the system would. */
    private void runRenderServices() throws Exception {
        // About half a second: twenty 25 ms sleeps, each after idling the main looper, so provider
        // threads get time to start their services.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Reads starts until the queue is empty, so a service started while another runs is also
        // taken and run in the same call.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(i.getComponent().getClassName());
            // Only IntentService subclasses are run; any other started service is taken off the
            // queue and left unrun.
            if (!IntentService.class.isAssignableFrom(type)) continue;
            IntentService service = Robolectric.buildService(type.asSubclass(IntentService.class), i).create().get();
            // onHandleIntent is protected, so it is reached by reflection and runs on the test
            // thread with the started intent, not on a worker thread.
            Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            work.setAccessible(true);
            work.invoke(service, i);
        }
    }

    /** Waits for the render service that a background load starts (at most 10 s), then runs it. */
    private void awaitRedraw() throws Exception {
        // Up to 400 rounds of 25 ms sleeps; peek leaves the intent queued so runRenderServices can
        // take and run it.
        for (int i = 0; i < 400 && shadowOf(app).peekNextStartedService() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        runRenderServices();
    }

    /** Whether the image view shows the temperature as the 1x1 widget draws it by default. */
    private boolean showsTemperature(View widget, String temperature) {
        // LabDeg must hold a BitmapDrawable, compared pixel for pixel through sameAs.
        Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.LabDeg)).getDrawable()).getBitmap();
        // White text at size 20 in the default typeface; any difference in colour, size or flags
        // from what the widget drew makes sameAs false.
        return shown.sameAs(WallpaperLoader.createTextBitmap(temperature, Typeface.DEFAULT, 0xFFFFFFFF, 20f, false, true));
    }

    @Test
    public void aPlacedWidgetShowsItsCityAndACityTapSwitchesToTheNext() throws Exception {
        CityData oslo = saveCity("Oslo", "12", System.currentTimeMillis());
        CityData bergen = saveCity("Bergen", "7", System.currentTimeMillis());
        int id = place(AppWidgetProvider_1x1.class, R.layout.widget_small);
        // With two cities saved, the placed widget must take Oslo, the first one saved.
        assertEquals(oslo.getCityId(), WidgetSettings.PrefsStore.getCityId(app, id));
        assertTrue(showsTemperature(shadowOf(manager).getViewFor(id), "12°"));

        // The place tap must move the widget to the next saved city, Bergen, and redraw it at 7°.
        shadowOf(manager).getViewFor(id).findViewById(R.id.ImgCapsPlace).performClick();
        runRenderServices();
        assertEquals(bergen.getCityId(), WidgetSettings.PrefsStore.getCityId(app, id));
        assertTrue(showsTemperature(shadowOf(manager).getViewFor(id), "7°"));
    }

    @Test
    public void aBackgroundWeatherUpdateRedrawsThePlacedWidgets() throws Exception {
        // The seeded -40° must show first; after the update the image must follow whatever
        // temperature was stored.
        CityData oslo = saveCity("Oslo", "-40", 1000L);
        int id = place(AppWidgetProvider_1x1.class, R.layout.widget_small);
        assertTrue(showsTemperature(shadowOf(manager).getViewFor(id), "-40°"));
        try (StandInServer server = new StandInServer(app)) {
            // The update runs while the server is open; the render services it leaves are run
            // after the server closes.
            new WeatherUpdater(app).update();
        }
        runRenderServices();
        String loaded = CityStore.getCity(app, oslo.getCityId()).getWeatherData().getRealtimeData().getTemperature();
        // The expected text is built from the stored temperature through formatTemperature, so it
        // does not depend on the server's value.
        assertTrue(showsTemperature(shadowOf(manager).getViewFor(id), WeatherData.formatTemperature(loaded, app) + "°"));
    }

    @Test
    public void theWideWidgetsTapsChangeTheLayoutAndLoadTheCitysWeather() throws Exception {
        CityData oslo = saveCity("Oslo", "-40", 1000L);
        int id = place(AppWidgetProvider_4x2w.class, R.layout.widget_4x2_weather);
        // Tapping the daily forecast must switch this widget id's layout mode to HOURLY.
        shadowOf(manager).getViewFor(id).findViewById(R.id.daily_forecast).performClick();
        runRenderServices();
        assertEquals(WidgetSettings.PrefsStore.LayoutMode.HOURLY, WidgetSettings.PrefsStore.getLayoutMode(app, id));

        try (StandInServer server = new StandInServer(app)) {
            // runRenderServices runs what the tap started and awaitRedraw waits for the load's own
            // render service, both before the server closes.
            shadowOf(manager).getViewFor(id).findViewById(R.id.refreshTimestamp).performClick();
            runRenderServices();
            awaitRedraw();
        }
        // An update time above the seeded 1000 shows the tap's load stored new weather.
        assertTrue(CityStore.getCity(app, oslo.getCityId()).getWeatherData().getUpdateTime() > 1000L);
    }

    /** The placed widget laid out in its cells as a home screen lays it out: 320 dp wide, 80 dp a row. */
    private View inItsCells(int id, int heightDp) {
        View widget = shadowOf(manager).getViewFor(id);
        // density turns dp into pixels: at a density of 1 a two-row widget is 320 by 160 px, at 2
        // it is 640 by 320 px.
        float dp = app.getResources().getDisplayMetrics().density;
        // EXACTLY fixes both sides as a launcher cell would; layout then assigns those bounds so
        // child widths and positions are real.
        widget.measure(View.MeasureSpec.makeMeasureSpec((int) (320 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (heightDp * dp), View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
        return widget;
    }

    /** The placed 4x2 widget laid out in four cells by two. */
    private View place4x2InItsCells() throws Exception {
        saveCity("Oslo", "12", System.currentTimeMillis());
        // 160 dp is two rows of 80 dp.
        return inItsCells(place(AppWidgetProvider_4x2.class, R.layout.stylewidget_4x2), 160);
    }

    /** Asserts that the view has a size and that none of its parents up to the widget cuts it off. */
    private static void assertShownWhole(View widget, View view) {
        // Starts from the view's own bounds and moves them into each parent's coordinates in turn.
        Rect shown = new Rect(0, 0, view.getWidth(), view.getHeight());
        // An empty rect means the view got no width or no height.
        assertTrue(!shown.isEmpty());
        for (View child = view, parent; child != widget; child = parent) {
            parent = (View) child.getParent();
            // offset adds the child's position in its parent, so shown is in the parent's
            // coordinates before the containment check.
            shown.offset(child.getLeft(), child.getTop());
            // Checked against every parent in turn, the widget itself last; a part outside any of
            // them counts as cut off.
            assertTrue(new Rect(0, 0, parent.getWidth(), parent.getHeight()).contains(shown));
        }
    }

    @Test
    public void the4x2WidgetGivesItsCityAndClockRoomInItsCells() throws Exception {
        View widget = place4x2InItsCells();
        assertTrue(widget.findViewById(R.id.stylewidget_city).getWidth() > 0);
        assertTrue(widget.findViewById(R.id.stylewidgets_HH_MM).getWidth() > 0);
    }

    @Test
    public void the4x2WidgetsRefreshAndSettingsIconsShowAndTheirTapsUpdateAndOpenItsSettings() throws Exception {
        View widget = place4x2InItsCells();
        // Only one 4x2 widget is placed, so index 0 is its id.
        int id = manager.getAppWidgetIds(new ComponentName(app, AppWidgetProvider_4x2.class))[0];
        View refresh = widget.findViewById(R.id.imageRefresh), settings = widget.findViewById(R.id.settings);
        assertShownWhole(widget, refresh);
        assertShownWhole(widget, settings);

        refresh.performClick();
        // The refresh tap must start the forced-update service carrying this widget's id.
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals("pro.caltalio.miweather8.widget.action.UPDATE_FORCE", update.getAction());
        assertEquals(id, update.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // The settings tap must open the 4x2 configuration screen for the same id.
        settings.performClick();
        Intent config = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityWidgetConfigM8_4x2.class.getName(), config.getComponent().getClassName());
        assertEquals(id, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void aRefreshTapOnTheFirstOfTwoWidgetsUpdatesThatWidget() throws Exception {
        saveCity("Oslo", "12", System.currentTimeMillis());
        // Each row holds a provider, its layout and the view whose tap must refresh that widget.
        Object[][] widgets = {
                {AppWidgetProvider_4x2.class, R.layout.stylewidget_4x2, R.id.imageRefresh},
                {AppWidgetProvider_4x1w.class, R.layout.m8_widget_4x1_w, R.id.wallpaperView},
                {AppWidgetProvider_4x2dh.class, R.layout.appwidget_4x2_dh, R.id.header},
                {AppWidgetProvider_4x2v5.class, R.layout.widget_4x2v5, R.id.v5_refresh}};
        for (Object[] widget : widgets) {
            @SuppressWarnings("unchecked")
            Class<? extends android.appwidget.AppWidgetProvider> provider =
                    (Class<? extends android.appwidget.AppWidgetProvider>) widget[0];
            // A second widget of the same provider is placed so that a mix-up of ids would show:
            // the update must carry the first widget's id.
            int first = place(provider, (Integer) widget[1]);
            place(provider, (Integer) widget[1]);
            shadowOf(manager).getViewFor(first).findViewById((Integer) widget[2]).performClick();
            // place already drained every earlier start, so the next started service is the tap's.
            Intent update = shadowOf(app).getNextStartedService();
            assertEquals("pro.caltalio.miweather8.widget.action.UPDATE_FORCE", update.getAction());
            // The provider's simple name labels a failure.
            assertEquals(provider.getSimpleName(), first, update.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
    }

    @Test
    public void aForecastSlotsTapOpensTheAppChosenForTheWeatherIcon() throws Exception {
        saveCity("Oslo", "12", 1000L);
        try (StandInServer server = new StandInServer(app)) {
            // Loads weather with the server open before any widget is placed, so each widget
            // renders from it.
            new WeatherUpdater(app).update();
        }
        ComponentName chosen = new ComponentName("com.example.clock", "com.example.clock.Main");
        // The chosen intent is stored under weather_icon; a tap on a forecast slot in each of the
        // three widgets must start exactly this component.
        WidgetSettings.PrefsStore.setClickIntent(app, "weather_icon", new Intent().setComponent(chosen));
        Object[][] widgets = {
                {AppWidgetProvider_4x1f.class, R.layout.m8_appwidget_4x1f, R.id.forecast_item_1},
                {AppWidgetProvider_4x1w.class, R.layout.m8_widget_4x1_w, R.id.cell_1_4x1w},
                {AppWidgetProvider_4x2dh.class, R.layout.appwidget_4x2_dh, R.id.widget_row_1}};
        for (Object[] widget : widgets) {
            @SuppressWarnings("unchecked")
            Class<? extends android.appwidget.AppWidgetProvider> provider =
                    (Class<? extends android.appwidget.AppWidgetProvider>) widget[0];
            int id = place(provider, (Integer) widget[1]);
            shadowOf(manager).getViewFor(id).findViewById((Integer) widget[2]).performClick();
            assertEquals(provider.getSimpleName(), chosen, shadowOf(app).getNextStartedActivity().getComponent());
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aWidgetAsWideAsItsDefaultKeepsItsClockSizeOnADenseScreen() throws Exception {
        saveCity("Oslo", "12", System.currentTimeMillis());
        int id = place(AppWidgetProvider_4x2.class, R.layout.stylewidget_4x2);
        Bundle options = new Bundle();
        // The xhdpi qualifier gives a density of 2, so 250 dp is 500 px; at this minimum width the
        // 4x1, 4x2 and 4x2v5 width scales must stay at 1, within 0.01.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        manager.updateAppWidgetOptions(id, options);
        assertEquals(1f, AppWidgetService_4x1.getWidthScale(app, id), 0.01f);
        assertEquals(1f, AppWidgetService_4x2.getWidthScale(app, id), 0.01f);
        assertEquals(1f, AppWidgetService_4x2v5.getWidthScale(app, id), 0.01f);
        // At 110 dp the 4x1f scale factor must also stay at 1.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110);
        manager.updateAppWidgetOptions(id, options);
        assertEquals(1f, AppWidgetService_4x1f.getScaleFactor(app, id), 0.01f);
    }

    @Test
    public void the4x1WidgetShowsTheBackgroundTypeChosenInItsSettings() throws Exception {
        saveCity("Oslo", "12", System.currentTimeMillis());
        int id = place(AppWidgetProvider_4x1.class, R.layout.widget_4x1_m8);
        // The border mode is set after placing; IntentFactory.send with null and the render
        // services that follow redraw the widget with it.
        WidgetSettings.PrefsStore.setBorderMode(app, id, WidgetSettings.PrefsStore.BorderMode.DOTTED);
        IntentFactory.send(app, null);
        runRenderServices();
        ImageView background = shadowOf(manager).getViewFor(id).findViewById(R.id.m8_div);
        // The drawable's source resource id is read from its shadow.
        assertEquals(R.drawable.com_filled_inset, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void the4x2dhWidgetsLayoutIconShowsAndItsTapTurnsToTheNextLayout() throws Exception {
        saveCity("Oslo", "12", System.currentTimeMillis());
        int id = place(AppWidgetProvider_4x2dh.class, R.layout.appwidget_4x2_dh);
        View widget = shadowOf(manager).getViewFor(id);
        // 960 by 480 px, laid out at the origin so the icon's width and height are real.
        widget.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 960, 480);
        View layoutIcon = widget.findViewById(R.id.currentTempText);
        assertTrue(layoutIcon.getWidth() > 0 && layoutIcon.getHeight() > 0);

        // The tap must move the layout mode to HOURLY.
        layoutIcon.performClick();
        runRenderServices();
        assertEquals(WidgetSettings.PrefsStore.LayoutMode.HOURLY, WidgetSettings.PrefsStore.getLayoutMode(app, id));
    }

    @Test
    public void theOneRowWidgetsShowAllTheyFillInTheirCells() throws Exception {
        saveCity("Oslo", "12", 1000L);
        try (StandInServer server = new StandInServer(app)) {
            // Loads weather with the server open so the cells have forecast values to fill.
            new WeatherUpdater(app).update();
        }
        int id = place(AppWidgetProvider_4x1w.class, R.layout.m8_widget_4x1_w);
        // The widget starts in DAILY; the layout button tap at the end of each pass moves it to
        // HOURLY, which the next pass asserts.
        for (WidgetSettings.PrefsStore.LayoutMode mode : new WidgetSettings.PrefsStore.LayoutMode[] {
                WidgetSettings.PrefsStore.LayoutMode.DAILY, WidgetSettings.PrefsStore.LayoutMode.HOURLY}) {
            assertEquals(mode, WidgetSettings.PrefsStore.getLayoutMode(app, id));
            // One row, 80 dp high.
            View widget = inItsCells(id, 80);
            for (int cell : new int[] {R.id.cell_1_4x1w, R.id.cell_2_4x1w, R.id.cell_3_4x1w, R.id.cell_4_4x1w,
                    R.id.cell_5_4x1w, R.id.cell_6_4x1w}) {
                // Each of the six cells' value view must fit whole inside every parent.
                assertShownWhole(widget, widget.findViewById(cell).findViewById(R.id.tempHourItemView));
            }
            widget.findViewById(R.id.layoutChangeButton_4x1w).performClick();
            runRenderServices();
        }

        // The pixel widget is placed with the loading layout, rendered, and laid out in one row;
        // its weather icon must fit whole.
        View pixel = inItsCells(place(AppWidgetProvider_4x1pixel.class, R.layout.widget_loading), 80);
        assertShownWhole(pixel, pixel.findViewById(R.id.widget_forecast_layout)
                .findViewById(R.id.widget_weather_icon_16_18_21_22_43_44_46_47_48_69));
    }

    @Test
    public void the4x1wWidgetsDetailsShowTheDewPointInItsCell() throws Exception {
        CityData oslo = saveCity("Oslo", "12", System.currentTimeMillis());
        WeatherData weather = CityStore.loadWeather(app, oslo.getCityId());
        // Dew point and visibility are set on the stored weather and saved before the widget is
        // placed.
        weather.getRealtimeData().setDewPoint("-4");
        weather.getRealtimeData().setVisibility("10");
        CityStore.saveWeather(app, weather);
        int id = place(AppWidgetProvider_4x1w.class, R.layout.m8_widget_4x1_w);
        // DETAILS is set after placing, so IntentFactory.send and the render services redraw the
        // widget in that mode.
        WidgetSettings.PrefsStore.setLayoutMode(app, id, WidgetSettings.PrefsStore.LayoutMode.DETAILS);
        IntentFactory.send(app, null);
        runRenderServices();
        ImageView value = shadowOf(manager).getViewFor(id).findViewById(R.id.cell_2_4x1w).findViewById(R.id.tempHourItemView);
        // The expected bitmap uses the widget's own text colour and shadow setting at size 10, so
        // only the text -4° decides the match.
        Bitmap dewPoint = WallpaperLoader.renderText("-4°", Typeface.DEFAULT,
                WidgetSettings.PrefsStore.getTextColor(app, id), 10f, false, WidgetSettings.PrefsStore.isShadowEnabled(app, id));
        assertTrue(((BitmapDrawable) value.getDrawable()).getBitmap().sameAs(dewPoint));
    }

    @Test
    public void theTimeTickServicePassesTimeChangesToThePlacedWidgets() throws Exception {
        saveCity("Oslo", "12", System.currentTimeMillis());
        place(AppWidgetProvider_1x1.class, R.layout.widget_small);
        // Only create runs, so what the service sets up on create is in effect before the tick is
        // sent.
        Robolectric.buildService(AppWidgetTimeTickService.class).create();
        // Clearing here drops what placing and creating broadcast, so the list starts with the
        // test's own tick.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        // Index 0 is the ACTION_TIME_TICK the test sent; index 1 must be the service's TIME_TICK
        // addressed to the 1x1 provider.
        Intent sent = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("pro.caltalio.miweather8.widget.action.TIME_TICK", sent.getAction());
        assertEquals(AppWidgetProvider_1x1.class.getName(), sent.getComponent().getClassName());
    }
}
