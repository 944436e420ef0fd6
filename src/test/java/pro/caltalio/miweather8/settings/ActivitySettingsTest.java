package pro.caltalio.miweather8.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import common.ThemeManager;
import common.BaseUrlClient;
import common.CityListLoader;
import common.CityQuery;
import common.WeatherDataLoader;
import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.service.SchedulerService;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.ui.activity.ActivityWeatherView;
import pro.caltalio.miweather8.view.WeatherScrollView;
import stubs.MailStandIn;
import stubs.StandInServer;
import unnamed.CityLocalizer;
import unnamed.CityStore;
import unnamed.WidgetSettings;

/**
 * The settings screen and its sub-screens, and what the app does with their values.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {
    /**
     * Assigned anew in setUp before each test.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with network use allowed in the widget settings.
        WidgetSettings.setNetworkAllowed(app, true);
    }

    @Test
    public void fahrenheitReachesTheMainScreen() throws Exception {
        saveCity("12");
        Activity settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        settings.findViewById(R.id.btn_unit_temp_F).performClick();
        assertFalse(WidgetSettings.isCelsius(app));
        String text = text(mainScreen());
        // Oslo was saved at 12 °C; 12 × 9/5 + 32 = 53.6, which the main screen is expected to show
        // as 54°.
        assertTrue(text, text.contains("54°"));
    }

    @Test
    public void theAutoUpdateSwitchSchedulesAndTheJobCancelsItself() throws Exception {
        // The switch starts off, so the first click turns it on and the second turns it off.
        WidgetSettings.autoUpdate.setEnabled(app, false);
        Activity settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        settings.findViewById(R.id.checkbox_autoupdate_weather).performClick();
        // The looper is idled for a second so that scheduling posted by the click has run before
        // the job is checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(SchedulerService.isJobPending(app, SchedulerService.jobId));
        assertEquals(3600000L, SchedulerService.getPendingInterval(app, SchedulerService.jobId));

        settings.findViewById(R.id.checkbox_autoupdate_weather).performClick();
        assertFalse(WidgetSettings.autoUpdate.isEnabled(app));
        // The scheduled job's next run sees the switch off and cancels itself.
        SchedulerService.runCheck(Robolectric.buildService(SchedulerService.class).create().get());
        assertFalse(SchedulerService.isJobPending(app, SchedulerService.jobId));
        // Besides the job id checked above, no pending job of any kind may remain.
        assertEquals(0, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }

    @Test
    public void theFontScaleSurvivesARecreate() {
        // Both values are stored before the activity exists; it is then created and recreated, and
        // both must survive.
        ThemeManager.GeneralPrefs.setFontScale(app, 0.9f);
        ThemeManager.GeneralPrefs.setSoundVolume(app, 60);
        Activity settings = Robolectric.buildActivity(ActivitySettings.class).setup().recreate().get();
        assertEquals(0.9f, ThemeManager.GeneralPrefs.getFontScale(app), 0.001f);
        assertEquals(60, ThemeManager.GeneralPrefs.getSoundVolume(app));
        TextView summary = settings.findViewById(R.id.pref_font_scale).findViewById(android.R.id.summary);
        // The summary shows the scale after an x, with two decimals.
        assertEquals("x 0.90", summary.getText().toString());
    }

    @Test
    public void aMovedCardIsWhereTheMainScreenShowsIt() throws Exception {
        saveCity("12");
        ActivityWeatherViewOrder order = Robolectric.buildActivity(ActivityWeatherViewOrder.class).setup().get();
        // The list reports the hourly card (first) dragged below the daily one.
        order.onItemMoved(0, 1);
        // Swapping the first two cards yields the stored order 1,0 followed by the other four in
        // sequence.
        assertEquals("1,0,2,3,4,5", WidgetSettings.getWeatherViewOrder(app));
        ActivityWeatherView main = (ActivityWeatherView) mainScreen();
        WeatherScrollView page = main.getPageView(0);
        // On page 0 the daily card must now be the first child of the first container and the
        // hourly card the first child of the second.
        assertSame(page.dailyForecast, page.weatherListContainer0.getChildAt(0));
        assertSame(page.hourlyForecast, page.weatherListContainer1.getChildAt(0));
    }

    @Test
    public void feedbackWithAScreenshotArrivesAtTheMailServer() throws Exception {
        try (MailStandIn mail = new MailStandIn(app)) {
            ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
            ((EditText) feedback.findViewById(R.id.feedback_subject)).setText("Radar");
            ((EditText) feedback.findViewById(R.id.feedback_description)).setText("The radar is late");
            // The screenshot slot's add button opens the picker; the picked picture comes back.
            feedback.findViewById(R.id.icon_add).performClick();
            Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
            // The result is delivered as if the picker had returned the file written by picture().
            shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
            feedback.findViewById(R.id.btn_feedback_submit).performClick();
            List<Path> received = waitForMail(mail.dir);
            assertEquals(1, received.size());
            String message = Files.readString(received.get(0));
            assertTrue(message, message.contains("Subject: Radar"));
            assertTrue(message, message.contains("The radar is late"));
            // The attachment keeps the file's own name, shot.png.
            assertTrue(message, message.contains("filename=shot.png"));
            // While the latest toast still reads Sending…, the main looper is idled every 50 ms
            // for up to about five seconds, until the result toast replaces it.
            for (int i = 0; i < 100 && "Sending…".equals(ShadowToast.getTextOfLatestToast()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals("Thank you! Your message was sent", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aPickedPictureThatThePickerNoLongerHoldsFallsBackToItsPath() throws Exception {
        // EmptyPicker is registered under the authority emptypicker, so the Uri below resolves to
        // it.
        Robolectric.setupContentProvider(EmptyPicker.class, "emptypicker");
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        // Its query finds no row, and the Uri's own path is expected back instead.
        assertEquals("/shot.png", feedback.getFilePathFromUri(Uri.parse("content://emptypicker/shot.png")));
    }

    /** A picker whose pictures are gone: every query finds no row. */
    public static class EmptyPicker extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A MatrixCursor with the requested columns and no rows.
            return new android.database.MatrixCursor(projection);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aRecycledAlertRowLeavesThePreviousCityAlone() {
        Activity manager = Robolectric.buildActivity(ActivityAlertManager.class).setup().get();
        // Oslo is saved after the activity is built; Bergen is never saved.
        CityData oslo = saveCity("12");
        CityData bergen = new CityData();
        bergen.setName("Bergen");
        bergen.setLocation("60.39", "5.32", false);
        // Only Oslo is on the alert list.
        common.AlertStore.setAlertCities(app, new java.util.ArrayList<>(List.of(oslo.getCityId())));
        common.CityAdapter adapter = new common.CityAdapter(manager);
        adapter.setCities(new java.util.ArrayList<>(List.of(oslo, bergen)));
        android.view.View row = adapter.getView(0, null, new android.widget.FrameLayout(manager));
        // The row view made for Oslo is handed back for Bergen, as a ListView recycles rows, and
        // binding Bergen into it must leave the stored alert list unchanged.
        adapter.getView(1, row, new android.widget.FrameLayout(manager));
        assertEquals(List.of(oslo.getCityId()), common.AlertStore.getAlertCities(app));
    }

    @Test
    public void feedbackWithoutASubjectIsRefused() throws Exception {
        // Only the description is filled; the subject stays empty.
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_description)).setText("The radar is late");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("Please fill in the subject and the message", ShadowToast.getTextOfLatestToast());
        // The refused submit leaves the button enabled for another try.
        assertTrue(feedback.findViewById(R.id.btn_feedback_submit).isEnabled());
    }

    @Test
    public void currentWeatherChosenWithoutACityIsTheDefaultAndACitysOwnChoiceWins() throws Exception {
        try (StandInServer server = new StandInServer(app)) {
            CityData oslo = saveCity("12");
            CityData paris = CityListLoader.loadCities(CityQuery.queryCities("Paris", app), "en", false).get(0);
            // Settings from the menu carry no city: Foreca becomes the default.
            Activity settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
            settings.findViewById(R.id.pref_weather_realtime_spider).performClick();
            // Entry 1 of the source dialog is expected to be Foreca.
            pick(1);
            assertEquals("Foreca", ((TextView) settings.findViewById(R.id.summary_weather_realtime_spider)).getText().toString());
            // Oslo's details card: met.no for Oslo alone.
            ActivityWeatherView main = (ActivityWeatherView) mainScreen();
            main.getPageView(0).styleButton.performClick();
            // Entry 0 of the city's own dialog is expected to store met.no for Oslo alone.
            pick(0);
            assertEquals("metno", WeatherDataLoader.loadWeather(app, oslo).getSourceKey());
            assertEquals("foreca", WeatherDataLoader.loadWeather(app, paris).getSourceKey());
        }
    }

    @Test
    public void aviationWeatherComesFromTheNearestStationOrThePickedOne() throws Exception {
        try (StandInServer server = new StandInServer(app)) {
            CityData oslo = saveCity("12");
            Activity settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
            settings.findViewById(R.id.pref_weather_realtime_spider).performClick();
            // Entry 3 of the source dialog is the one whose weather the assertions below compare
            // with station METAR reports.
            pick(3);
            // refreshCity must report success before the stored weather is compared.
            assertTrue(CityLocalizer.refreshCity(app, oslo));
            assertMetar("ENGM", oslo);
            String text = text(mainScreen());
            // The page must show the nearest station's name and code and a distance of 30 to 39
            // km; (?s) lets .* run across the newlines that text() puts between views.
            assertTrue(text, text.matches("(?s).*Oslo Gardermoen ENGM 3\\d km.*"));
            settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
            TextView station = settings.findViewById(R.id.summary_weather_station);
            // With no station picked, the summary names the automatically chosen one in
            // parentheses.
            assertEquals("Auto (ENGM)", station.getText().toString());
            settings.findViewById(R.id.pref_weather_station).performClick();
            // The tapped entry is the position of ENRY in the app's station list.
            pick(Arrays.asList(common.AppUtils.getWeatherStations(app)).indexOf("ENRY"));
            assertEquals("ENRY", station.getText().toString());
            assertTrue(CityLocalizer.refreshCity(app, oslo));
            assertMetar("ENRY", oslo);
            text = text(mainScreen());
            // Once ENRY is picked, Moss Rygge at 50 to 59 km replaces the nearest station.
            assertTrue(text, text.matches("(?s).*Moss Rygge ENRY 5\\d km.*"));
        }
    }

    /** The stored weather has the station's METAR temperature and pressure, and the station's name is kept for the city. */
    void assertMetar(String code, CityData city) {
        Matcher metar = Pattern.compile(code + " \\S+ \\S+ .* (M?\\d+)/M?\\d+ Q(\\d+)").matcher(BaseUrlClient.get("/metar?ids=" + code));
        assertTrue(metar.find());
        WeatherData weather = CityStore.loadWeather(app, city.getCityId());
        // For example, M03/M05 Q1013 gives group 1 M03, read as -03 and compared as -3, and group
        // 2 1013.
        assertEquals(String.valueOf(Integer.parseInt(metar.group(1).replace('M', '-'))), weather.getRealtimeData().getTemperature());
        assertEquals(metar.group(2), weather.getRealtimeData().getPressure());
        // The station's name is expected under a preference key ending in the city id, with an
        // empty default so that a missing entry fails.
        assertEquals(util.WeatherStations.find(app, code).getName(),
                WidgetSettings.getString(app, "key_metar_station_name_" + city.getCityId(), ""));
    }

    /** Taps an entry of the list dialog that is showing. */
    static void pick(int index) {
        // Idling first lets the dialog opened by the preceding click show; idling afterwards lets
        // the click's effects run.
        ShadowLooper.idleMainLooper();
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The item view is passed as null, and position and id are both the index.
        list.performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    static <T> T find(android.view.View view, Class<T> type) {
        // Searches depth-first, checking each view before its children, and returns the first
        // match, or null when no view of that type exists.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    File picture() throws Exception {
        // The name shot.png is what the feedback test expects as the attachment's filename.
        File file = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 × 60 ARGB bitmap compressed to PNG at quality 100.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static List<Path> waitForMail(Path dir) throws Exception {
        // Polls up to 200 times, 50 ms apart (about ten seconds), idling the main looper each
        // round before listing the folder.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            try (Stream<Path> files = Files.list(dir)) {
                List<Path> mail = files.collect(Collectors.toList());
                if (!mail.isEmpty()) {
                    return mail;
                }
            }
            Thread.sleep(50);
        }
        // An empty list after the timeout makes the caller's size check fail.
        return List.of();
    }

    CityData saveCity(String temperature) {
        CityData city = new CityData();
        city.setName("Oslo");
        city.setLocation("59.91", "10.75", false);
        CityStore.saveCity(app, city);
        // The weather is stamped now, comes from source metno and is saved under the city's own id
        // and name.
        WeatherData weather = new WeatherData(city.getCityId(), "Europe/Oslo", "metno", System.currentTimeMillis(), city.getName(), app);
        weather.getRealtimeData().setTemperature(temperature);
        CityStore.saveWeather(app, weather);
        return city;
    }

    Activity mainScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(ActivityWeatherView.class).setup().get();
        // Runs the main looper 20 times, 50 ms apart (about one second), before the screen is
        // read.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return activity;
    }

    static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collect(android.view.View view, StringBuilder out) {
        // A view that isn't visible is skipped together with all of its children.
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        // Each visible TextView adds its text and a newline; buttons are included, since Button
        // extends TextView.
        if (view instanceof android.widget.TextView) out.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
