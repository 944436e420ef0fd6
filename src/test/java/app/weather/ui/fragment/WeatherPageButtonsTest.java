/*
 * Opens HomeActivity with one saved city and one stored remote message while a StandInServer is
 * open, then clicks two parts of the first weather page. The moon row must start MoonInfoActivity
 * with the city as a serializable extra. The remote-message text must open a RemoteMessagesDialog
 * whose list holds that single message. Finding the page and waiting for it go through the helpers
 * of WeatherFragmentTest and SettingsFragmentTest.
 */
package app.weather.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.weather.db.WeatherCache;
import app.weather.dialog.RemoteMessagesDialog;
import app.weather.lib.utils.AppPrefs;
import app.weather.ui.activity.HomeActivity;
import app.weather.ui.activity.MoonInfoActivity;
import bz.zaa.weather.bean.CityBean;
import pro.caltalio.miweather8.R;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherPageButtonsTest {

    @Test
    public void moonRowOpensMoonInfoAndTheMessagesButtonListsTheStoredMessages() throws Exception {
        WeatherCache cache = WeatherCache.Companion.getInstance();
        // Clears the city table first so the one city saved next is the only city the page can
        // show and the moon intent can carry.
        cache.getCityDao().deleteAll();
        cache.saveCity(new CityBean("1", "Oslo", "Oslo", "NO", "", "59.91", "10.75", "Europe/Oslo", false));
        // A JSON array with one entry, so the dialog's adapter is expected to hold exactly one
        // item whose message is Hello.
        AppPrefs.INSTANCE.putString("remote_messages", "[{\"title\":\"Note\",\"message\":\"Hello\"}]");
        // The server stays open through every step below, including the final wait, and is closed
        // when the block ends.
        try (StandInServer server = new StandInServer(RuntimeEnvironment.getApplication())) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Page 0 may not exist right after setup, so the test waits for it before reading it.
            WeatherFragmentTest.await(() -> WeatherFragmentTest.page(home, 0) != null);
            WeatherFragment page = WeatherFragmentTest.page(home, 0);

            page.getSunMoonBinding().moonView.performClick();
            // Takes the intent that the click recorded with the activity shadow; the target
            // activity is not created.
            Intent moon = Shadows.shadowOf(home).getNextStartedActivity();
            assertEquals(MoonInfoActivity.class.getName(), moon.getComponent().getClassName());
            assertEquals("Oslo", ((CityBean) moon.getSerializableExtra("city")).getName());

            page.getBinding().tvRemoteMsg.performClick();
            RemoteMessagesDialog dialog = (RemoteMessagesDialog) ShadowDialog.getLatestDialog();
            RecyclerView list = dialog.getBinding().rvMessages;
            // A RecyclerView makes no child rows until it is measured and laid out; the 500 x 1000
            // bounds give the single row room, so getChildAt(0) exists.
            list.measure(0, 0);
            list.layout(0, 0, 500, 1000);
            // Runs the main looper's pending tasks before the item count and row text are read.
            ShadowLooper.idleMainLooper();
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("Hello", ((TextView) list.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
            // The page's loads end while this stand-in still answers, not in a later test.
            SettingsFragmentTest.page(home, f -> !f.getBinding().refreshLayout.isRefreshing()
                    && f.getBinding().tvTemperature.length() > 0);
        }
    }
}
