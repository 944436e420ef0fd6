/*
 * Stores weather for one saved city by refreshing it against StandInServer, then walks from the
 * main screen's alert ticker to the alert detail screen and checks one row per stored alert. Order
 * matters here: network is allowed and the city saved before the refresh, and the server is closed
 * only after refreshCity returns. The main activity is built after the weather is stored, so the
 * ticker has alerts to show. The detail activity is started from the intent the ticker's click
 * recorded, as the main screen would start it.
 */
package pro.caltalio.miweather8.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.Alert;
import pro.caltalio.miweather8.structures.CityData;
import stubs.StandInServer;
import unnamed.CityLocalizer;
import unnamed.CityStore;
import unnamed.WidgetSettings;

/** The main screen's alert ticker opens the city's alerts, loaded from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAlertDetailViewTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTickerOpensTheCitysAlerts() throws Exception {
        WidgetSettings.setNetworkAllowed(app, true);
        CityData oslo = new CityData();
        oslo.setName("Oslo");
        oslo.setLocation("59.9139", "10.7522", false);
        CityStore.saveCity(app, oslo);
        try (StandInServer server = new StandInServer(app)) {
            // refreshCity must report success inside the try block, while the server still
            // listens; the alerts read afterwards are whatever that refresh stored.
            assertTrue(CityLocalizer.refreshCity(app, oslo));
        }
        ArrayList alerts = CityStore.loadWeather(app, oslo.getCityId()).getAlerts();
        assertTrue(alerts.size() > 0);

        Activity main = Robolectric.buildActivity(ActivityWeatherView.class).setup().get();
        // Reuses the main-screen test's wait so results the main activity loads off the main
        // thread are posted before the ticker is read.
        ActivityWeatherViewTest.settle();
        View ticker = main.findViewById(R.id.activity_main_alert);
        assertEquals(View.VISIBLE, ticker.getVisibility());
        ticker.performClick();

        ActivityAlertDetailView detail = Robolectric.buildActivity(ActivityAlertDetailView.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // One child row per stored alert. The first row's title is the description's label
        // followed by the level in parentheses, so a label L at level 2 reads "L (2)".
        assertEquals(alerts.size(), detail.lineLayout.getChildCount());
        Alert first = (Alert) alerts.get(0);
        View row = detail.lineLayout.getChildAt(0);
        String title = ((TextView) row.findViewById(R.id.activity_alert_title)).getText().toString();
        assertEquals(detail.alertTypeLabel(first.getDescription()) + " (" + first.getLevel() + ")", title);
        assertEquals(first.getDetail(), ((TextView) row.findViewById(R.id.activity_alert_details)).getText().toString());
        // Clear all ends the detail screen.
        detail.findViewById(R.id.activity_alert_clear_all).performClick();
        assertTrue(detail.isFinishing());
    }
}
