/*
 * Robolectric flows through CityManagerActivity against a StandInServer. One test searches for a
 * city, adds it to WeatherCache and removes it with a swipe. The other adds a second city and
 * reorders the list, checking HomeActivity's pages each time. Both tests first clear the city
 * table, and await polls the main looper until asynchronous loads and database writes have
 * finished. Home is driven by hand through its ActivityController, using pause, stop, newIntent,
 * restart and resume.
 */
package app.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.squareup.picasso.PicassoProvider;

import app.weather.db.WeatherCache;
import app.weather.ui.fragment.WeatherFragmentTest;
import bz.zaa.weather.bean.CityBean;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CityManagerActivityTest {

    /**
     * Polls up to 400 times, idling the main looper and sleeping 25 ms each round, about 10 s at
     * most, then fails if the condition still does not hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aCityFoundByNameIsAddedAndSwipedAwayAgain() throws Exception {
        WeatherCache cache = WeatherCache.Companion.getInstance();
        // Empties the city table so that earlier tests cannot change the city counts asserted
        // below.
        cache.getCityDao().deleteAll();
        try (StandInServer server = new StandInServer(RuntimeEnvironment.getApplication())) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityManagerActivity.class)
                    .putExtra("fromSplash", true);
            CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class, intent).setup().get();
            manager.getBinding().searchInput.setText("Oslo");
            // Typing the name starts the search; the test waits first for results, then for the
            // first row to be laid out before clicking it.
            await(() -> !manager.resultList().isEmpty());
            await(() -> manager.getBinding().cityRecycler.findViewHolderForAdapterPosition(0) != null);
            manager.getBinding().cityRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();

            await(() -> cache.getCities().size() == 1 && manager.isFinishing());
            assertEquals("Oslo", cache.getCities().get(0).getName());
            // peek waits without consuming the intent; getNextStartedActivity then takes it for
            // the assertion.
            await(() -> Shadows.shadowOf(manager).peekNextStartedActivity() != null);
            assertEquals(HomeActivity.class.getName(),
                    Shadows.shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        }

        // Built outside the server block: the saved city is read back from the cache, and a swipe
        // on row 0 removes it.
        CityManagerActivity again = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        await(() -> again.cityList().size() == 1);
        again.getItemTouchCallback().onSwiped(0);
        await(() -> cache.getCities().isEmpty());
    }

    @Test
    public void homeOpensOnTheAddedCitysPageAndFollowsTheManagersOrder() throws Exception {
        // The image loader's provider, which the device creates at the app's start.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The screen height the splash stores, which the weather effects behind home read.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("observer_visible_height", 1500).commit();
        WeatherCache cache = WeatherCache.Companion.getInstance();
        cache.getCityDao().deleteAll();
        cache.saveCity(new CityBean("81", "Tokyo", "Tokyo", "JP", "", "35.6762", "139.6503", "Asia/Tokyo", false));
        try (StandInServer server = new StandInServer(RuntimeEnvironment.getApplication())) {
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            // Home must show its first page before it is paused and stopped, as when the user
            // leaves it for the manager.
            await(() -> WeatherFragmentTest.page(home.get(), 0) != null);
            home.pause().stop();

            // Home's add button opens the manager, where Sydney is found and added.
            CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
            manager.getBinding().searchInput.setText("Sydney");
            await(() -> manager.getBinding().cityRecycler.findViewHolderForAdapterPosition(0) != null);
            manager.getBinding().cityRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
            await(manager::isFinishing);
            // Home starts half a second after the manager closes.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // The manager's started intent is delivered to the existing home as a new intent, then
            // home restarts and resumes; it should land on page 1, the new Sydney page.
            home.newIntent(Shadows.shadowOf(manager).getNextStartedActivity()).restart().resume();
            await(() -> home.get().getBinding().viewPager.getCurrentItem() == 1
                    && WeatherFragmentTest.page(home.get(), 1) != null);
            assertEquals("Sydney", WeatherFragmentTest.page(home.get(), 1).mCity.getName());

            // Sydney is dragged to the top: back home, the first page is Sydney's.
            home.pause().stop();
            CityManagerActivity again = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
            await(() -> again.cityList().size() == 2);
            // Moves row 1 to row 0, putting Sydney first.
            again.getItemTouchCallback().onMoved(1, 0);
            // The manager saves the list anew: it is empty for a moment.
            await(() -> {
                List<CityBean> cities = cache.getCities();
                return cities.size() == 2 && cities.get(0).getName().equals("Sydney");
            });
            // Back home after the reorder, page 0 must become Sydney's.
            home.restart().resume();
            await(() -> WeatherFragmentTest.page(home.get(), 0) != null
                    && WeatherFragmentTest.page(home.get(), 0).mCity.getName().equals("Sydney"));
        }
    }
}
