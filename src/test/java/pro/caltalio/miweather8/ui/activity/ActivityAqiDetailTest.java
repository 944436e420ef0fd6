/*
 * Refreshes one saved city against StandInServer, then checks the main screen's AQI card against
 * the stored AQIData and follows the card's click into the AQI detail screen. Expected values come
 * from the stored WeatherData rather than literals, so the checks track whatever the server
 * answered. The detail checks cover the city name, the station line, the PM2.5 cell and the party
 * line table. That table is read first in its hourly mode and again after the days button switches
 * it.
 */
package pro.caltalio.miweather8.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.AQIData;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import stubs.StandInServer;
import unnamed.CityLocalizer;
import unnamed.CityStore;
import unnamed.WidgetSettings;

/** A city's air quality and alerts from the stand-in: the main screen's card and ticker, and the AQI screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAqiDetailTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theMainScreensAqiCardOpensTheAqiScreen() throws Exception {
        WidgetSettings.setNetworkAllowed(app, true);
        CityData oslo = new CityData();
        oslo.setName("Oslo");
        oslo.setLocation("59.9139", "10.7522", false);
        CityStore.saveCity(app, oslo);
        try (StandInServer server = new StandInServer(app)) {
            assertTrue(CityLocalizer.refreshCity(app, oslo));
        }
        WeatherData weather = CityStore.loadWeather(app, oslo.getCityId());
        AQIData aqi = weather.getAqi();

        Activity main = Robolectric.buildActivity(ActivityWeatherView.class).setup().get();
        ActivityWeatherViewTest.settle();
        View card = main.findViewById(R.id.aqi_table_part);
        // The visibility check is on the card's parent view, not the card itself.
        assertEquals(View.VISIBLE, ((View) card.getParent()).getVisibility());
        String text = ActivityWeatherViewTest.text(main);
        // The whole screen text is the failure message, so a miss shows what the screen did
        // contain.
        assertTrue(text, text.contains(AQIData.getLevelLabel(aqi, app)));
        assertTrue(text, text.contains("Weather alert"));
        // The station is the city itself: no distance is shown.
        assertEquals(aqi.getSpot() + " ", ((TextView) main.findViewById(R.id.aqi_city)).getText().toString());
        card.performClick();

        // The AQI screen is built from the intent the card's click recorded on the main activity.
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityAqiDetail detail = Robolectric.buildActivity(ActivityAqiDetail.class, open).setup().get();
        text = ActivityWeatherViewTest.text(detail);
        assertTrue(text, text.contains("Oslo"));
        assertTrue(text, text.contains("Station: " + aqi.getSpot()));
        assertEquals(aqi.getPm25(), ((TextView) detail.findViewById(R.id.pm25).findViewById(R.id.desc)).getText().toString());
        // Hourly first: now and four later hours, then five days.
        assertEquals(aqi.getAqiValue(), detail.partyLineTable.rows.get(0)[0].value);
        // After the days button, the first row's first cell holds the forecast's title value at
        // index 1, and the row has five cells.
        detail.daysButton.performClick();
        assertEquals(weather.getForecast().getTitleValue(1), detail.partyLineTable.rows.get(0)[0].value);
        assertEquals(5, detail.partyLineTable.rows.get(0).length);
    }
}
