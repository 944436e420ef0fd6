package app.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.weather.db.WeatherCache;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CityManagerActivityTest {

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
        cache.getCityDao().deleteAll();
        try (StandInServer server = new StandInServer(RuntimeEnvironment.getApplication())) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityManagerActivity.class)
                    .putExtra("fromSplash", true);
            CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class, intent).setup().get();
            manager.getBinding().searchInput.setText("Oslo");
            await(() -> !manager.resultList().isEmpty());
            await(() -> manager.getBinding().cityRecycler.findViewHolderForAdapterPosition(0) != null);
            manager.getBinding().cityRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();

            await(() -> cache.getCities().size() == 1 && manager.isFinishing());
            assertEquals("Oslo", cache.getCities().get(0).getName());
            await(() -> Shadows.shadowOf(manager).peekNextStartedActivity() != null);
            assertEquals(HomeActivity.class.getName(),
                    Shadows.shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        }

        CityManagerActivity again = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        await(() -> again.cityList().size() == 1);
        again.getItemTouchCallback().onSwiped(0);
        await(() -> cache.getCities().isEmpty());
    }
}
