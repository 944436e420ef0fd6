/*
 * Drives HomeActivity and SettingsActivity2 together against StandInServer. The tests show that a
 * settings change made while home is stopped reaches the weather page once home resumes, first for
 * the temperature unit and then for the weather data source. start saves an Oslo city, registers
 * Picasso's provider and stores the screen height that home's effects read; stop closes the
 * server. The public page helper, which ThemeActivityTest also uses, idles the looper and lays out
 * home until a WeatherFragment passes a given predicate.
 */
package app.weather.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.squareup.picasso.PicassoProvider;

import app.weather.db.WeatherCache;
import app.weather.ui.activity.HomeActivity;
import app.weather.ui.activity.SettingsActivity2;
import bz.zaa.weather.bean.CityBean;
import pro.caltalio.miweather8.R;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = new StandInServer(app);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The screen height the splash stores, which the weather effects behind home read.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("observer_visible_height", 1500).commit();
        WeatherCache.Companion.getInstance().saveCity(new CityBean("59.9139_10.7522", "Oslo", "Oslo", "NO", "",
                "59.9139", "10.7522", "Europe/Oslo", false));
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void fahrenheitChosenInTheSettingsFromHomesMenuShowsOnTheWeatherPage() throws Exception {
        // The controller is kept so home can be paused and stopped while settings is open, then
        // restarted and resumed afterwards.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The Celsius text is kept so the wait after returning accepts only a different reading.
        String celsius = temperature(home, null);

        // Settings opens from home's menu.
        home.getBinding().ivSetting.performClick();
        ListAdapter menu = home.getMenuPopup().getListView().getAdapter();
        // The menu entry is found by item id rather than a fixed position, and the position found
        // is then clicked.
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemId(i) == R.id.menu_item_settings) home.getMenuPopup().performItemClick(i);
        }
        // The intent home started is reused, so SettingsActivity2 receives the same component and
        // extras.
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        controller.pause().stop();
        SettingsActivity2 settings = Robolectric.buildActivity(SettingsActivity2.class, next).setup().get();
        View root = settings.getWindow().getDecorView();
        // AT_MOST with a height of 20000 lets the settings content take its full height, so even
        // the lower radio buttons are laid out and can be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        // find walks the whole view tree and matches the button by its label.
        RadioButton fahrenheit = find(root, "°F");
        assertNotNull(fahrenheit);
        fahrenheit.performClick();
        // Advances the main looper by 300 ms so that tasks the click posted with a delay run
        // before the screen closes.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        settings.finish();

        // Back on home, the weather page shows its weather in the new unit.
        controller.restart().start().resume();
        // Passing celsius makes the wait skip the old reading, so the value parsed is the one
        // drawn after the unit change.
        double shown = Double.parseDouble(temperature(home, celsius));
        // The page rounds its reading to a whole degree, so the shown °F is within one of the weather it holds.
        double held = Double.parseDouble(page(home, f -> true).getCurrent().getTemperature());
        // Worked example: a held 10 °C gives 10 * 9 / 5 + 32 = 50, so any shown value from 49 to
        // 51 passes.
        assertEquals(held * 9 / 5 + 32, shown, 1.0);
    }

    @Test
    public void aWeatherSourceChosenInTheSettingsReloadsTheWeatherPageWhenHomeComesBack() throws Exception {
        // Only Singapore remains, so the first page belongs to it.
        WeatherCache.Companion.getInstance().getCityDao().deleteAll();
        WeatherCache.Companion.getInstance().saveCity(new CityBean("1.3521_103.8198", "Singapore", "Singapore", "SG", "",
                "1.3521", "103.8198", "Asia/Singapore", false));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Waits for a finished first load with the default source, so the later wait has to see a
        // reload.
        page(home, f -> f.getCurrent() != null && !f.getBinding().refreshLayout.isRefreshing());
        controller.pause().stop();

        // The data source list of the settings: The Weather Channel.
        SettingsActivity2 settings = Robolectric.buildActivity(SettingsActivity2.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        ListPreference source = fragment.findPreference("key_data_source_weather");
        source.performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the entry at position 3 of the dialog's list; the ListPreference stores the
        // chosen value under key_data_source_weather.
        list.performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        settings.finish();

        // Back on home, the page shows the current conditions of the source now chosen.
        controller.restart().start().resume();
        String twc;
        // The expected phrase comes from the same server path, coordinates and key, so the test
        // does not fix the answer's text itself.
        try (InputStream in = new URL(server.baseUrl + "/api.weather.com/v3/wx/observations/current?geocode=1.3521,103.8198&units=m&apiKey="
                + StandInServer.KEY).openStream()) {
            twc = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("wxPhraseLong");
        }
        // page throws an AssertionError if home never shows that phrase within about ten seconds.
        page(home, f -> twc.equals(f.getBinding().tvSummary.getText().toString()));
        // The next tests find no city but their own.
        WeatherCache.Companion.getInstance().getCityDao().deleteAll();
    }

    /** The weather page's temperature once it is shown, loaded and is not [before]. */
    private static String temperature(HomeActivity home, String before) throws Exception {
        // The cached weather counts only once the page has also loaded it anew.
        WeatherFragment page = page(home, f -> !f.getBinding().refreshLayout.isRefreshing()
                && !f.getBinding().tvTemperature.getText().toString().isEmpty()
                && !f.getBinding().tvTemperature.getText().toString().equals(before));
        return page.getBinding().tvTemperature.getText().toString();
    }

    /** Home's weather page once it is [ready], the main looper run and the pager laid out meanwhile. */
    public static WeatherFragment page(HomeActivity home, Predicate<WeatherFragment> ready) throws Exception {
        View root = home.getWindow().getDecorView();
        // Up to 100 rounds with 100 ms sleeps, about ten seconds, before the AssertionError below.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            // The pager makes its pages when it is laid out.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // Fragments without a view are skipped, so the predicate only sees pages whose
                // bindings are inflated.
                if (f instanceof WeatherFragment && f.getView() != null && ready.test((WeatherFragment) f)) return (WeatherFragment) f;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no weather page shown");
    }

    /**
     * Searches the view tree depth first for a RadioButton whose text equals the label, and
     * returns the first match or null.
     */
    private static RadioButton find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text with the same characters
        // also matches.
        if (view instanceof RadioButton && text.contentEquals(((TextView) view).getText())) return (RadioButton) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
