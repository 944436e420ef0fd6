/*
 * Tests the card-order screen. Moving and hiding rows writes the order string through
 * WidgetSettings and the per-card visibility through ThemeManager. A fresh screen reads the stored
 * order back, and a move from a row with no adapter position leaves the order unchanged.
 */
package app.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.ThemeManager;
import pro.caltalio.miweather8.R;
import unnamed.WidgetSettings;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataOrderActivityTest {

    @Test
    public void movedAndHiddenCardsStaySoForTheMainPage() {
        Application app = RuntimeEnvironment.getApplication();
        WeatherDataOrderActivity activity = Robolectric.setupActivity(WeatherDataOrderActivity.class);
        RecyclerView list = activity.getBinding().rvDataViews;

        // The first card (hourly) moves down one place, then the daily card, now first, is hidden.
        layout(list).getChildAt(0).findViewById(R.id.btn_down).performClick();
        // The list is laid out again because the move changed the rows, so row 0 must show the
        // daily card before its checkbox is clicked.
        layout(list).getChildAt(0).findViewById(R.id.cb_visible).performClick();

        // The order lists card ids by position. Hourly (0) and daily (1) swapped places, giving
        // 1,0,2,3,4,5 for the six cards.
        assertEquals("1,0,2,3,4,5", WidgetSettings.getWeatherViewOrder(app));
        // Visibility is kept per card id, not per position, so id 1 (daily) is hidden while id 0
        // stays shown.
        assertFalse(ThemeManager.instance.isViewShown(app, 1));
        assertTrue(ThemeManager.instance.isViewShown(app, 0));

        // A new screen reads the stored order back.
        WeatherDataOrderActivity again = Robolectric.setupActivity(WeatherDataOrderActivity.class);
        // All six cards stay in the list; hiding a card does not remove its row.
        assertEquals(6, again.getBinding().rvDataViews.getAdapter().getItemCount());
        assertEquals("1,0,2,3,4,5", WidgetSettings.getWeatherViewOrder(app));
    }

    @Test
    public void aMoveFromARowWithoutAPositionChangesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        WeatherDataOrderActivity activity = Robolectric.setupActivity(WeatherDataOrderActivity.class);
        String order = WidgetSettings.getWeatherViewOrder(app);

        // A row that is being animated has no adapter position; its down button asks for 0.
        activity.move(RecyclerView.NO_POSITION, 0);

        // NO_POSITION is -1, and the stored order must come back exactly as it was read before the
        // call.
        assertEquals(order, WidgetSettings.getWeatherViewOrder(app));
    }

    /**
     * Measures and lays out at 1080x1920 so the RecyclerView creates its rows; getChildAt(0) needs
     * this to find a row.
     */
    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
