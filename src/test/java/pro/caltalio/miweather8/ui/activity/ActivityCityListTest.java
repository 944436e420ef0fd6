/*
 * Checks that reordering cities by dragging in the city list, and deleting one, both reach
 * CityStore. Three cities are saved with indexes 1 to 3, so the list starts as Oslo, Bergen,
 * Tromso. A long press starts a drag on the first row, then move and up events at the middle of
 * the third row drop it last, and the adapter's order is checked. The deletion is checked in the
 * store only after the activity is paused, polling until the saved names read "Bergen Oslo".
 */
package pro.caltalio.miweather8.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.view.WeatherDynamicListView;
import unnamed.CityStore;
import unnamed.WidgetSettings;

@RunWith(RobolectricTestRunner.class)
public class ActivityCityListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Longitude is fixed at "10" and only latitude differs, so the three cities get distinct ids.
     * The position sets each city's place in the stored order.
     */
    private void save(String name, String latitude, int position) {
        CityData city = new CityData();
        city.setName(name);
        city.setLocation(latitude, "10", false);
        city.setCityIndex(position);
        CityStore.saveCity(app, city);
    }

    /**
     * Joins names with single spaces and trims the trailing one, so Oslo then Bergen gives "Oslo
     * Bergen", and an empty list gives "".
     */
    private static String names(ArrayList<CityData> cities) {
        StringBuilder names = new StringBuilder();
        for (CityData city : cities) names.append(city.getName()).append(' ');
        return names.toString().trim();
    }

    /**
     * Calls the list's onTouchEvent directly at x 10, with down time and event time both set to
     * now, so no parent view can intercept the event.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void draggedOrderAndDeletionPersist() throws Exception {
        WidgetSettings.setNetworkAllowed(app, true);
        save("Oslo", "1", 1);
        save("Bergen", "2", 2);
        save("Tromso", "3", 3);
        ActivityController<ActivityCityList> controller =
                Robolectric.buildActivity(ActivityCityList.class, new Intent(app, ActivityCityList.class)).setup();
        final ActivityCityList activity = controller.get();
        final WeatherDynamicListView list = activity.cityListView;
        // The rows appear only after work posted to the main looper runs, so the test waits for
        // three children before touching them.
        ActivityCitySearcherTest.await(() -> list.getChildCount() == 3);

        // Long press on Oslo, drag it onto the last row, lift.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        View last = list.getChildAt(2);
        // The move lands halfway down the third row, which is where the dragged row is dropped.
        touch(list, MotionEvent.ACTION_MOVE, last.getTop() + last.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, last.getTop() + last.getHeight() / 2f);
        assertEquals("Bergen Tromso Oslo", names(activity.cityAdapter.getCities()));

        // Delete Tromso, now the second row.
        ActivityCitySearcherTest.await(() -> list.getChildCount() == 3);
        list.getChildAt(1).findViewById(R.id.city_item_delete).performClick();
        // The deletion is checked in CityStore only after pause, and await keeps polling until the
        // store holds the two remaining cities.
        controller.pause();
        ActivityCitySearcherTest.await(() -> names(CityStore.getCities(app, null)).equals("Bergen Oslo"));
    }
}
