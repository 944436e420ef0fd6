/*
 * Inflates the sun and moon card in a night-themed context, gives it a city that has a location
 * and bare weather, and clicks its moon view. The test checks that the intent this click starts
 * names ActivityMoonPhases. It then builds that activity from the same intent and checks the phase
 * list's count, the moonrise line and the zodiac label.
 */
package pro.caltalio.miweather8.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.view.weather.sun.SunRiseAndSetViewRoot;

/** A tap on the sun and moon card's moon opens the moon phases: today's moon and the next 31 days. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMoonPhasesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void moonOfTheSunCardOpensTodaysPhaseAndTheNextDays() {
        // Inflation goes through a ContextThemeWrapper, so the layout resolves its attributes
        // against AppTheme_Night_NoActionBar rather than the Application context's own theme.
        Context context = new ContextThemeWrapper(app, R.style.AppTheme_Night_NoActionBar);
        SunRiseAndSetViewRoot card = (SunRiseAndSetViewRoot) LayoutInflater.from(context).inflate(R.layout.sun_details, null);
        CityData city = new CityData();
        city.setName("Oslo");
        city.setLocation("59.91", "10.75", false);
        // The card's setData reads weather from the city; this WeatherData carries only its
        // identity and an update time of 1000 ms, with no forecast filled in.
        city.setWeatherData(new WeatherData(city.getCityId(), "Europe/Oslo", "metno", 1000L, "Oslo", app));
        card.setData(city);
        card.findViewById(R.id.sun_and_moon_moon_view).performClick();

        // The click's intent is read from the application's shadow, which records activities
        // started through the app context.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMoonPhases.class.getName(), started.getComponent().getClassName());
        // Building from the captured intent hands the card's extras to the screen as a real launch
        // would.
        ActivityMoonPhases activity = Robolectric.buildActivity(ActivityMoonPhases.class, started).setup().get();
        assertEquals(31, ((ListView) activity.findViewById(R.id.moon_list)).getAdapter().getCount());
        assertTrue(((TextView) activity.findViewById(R.id.current_moon_riseset)).getText().toString().startsWith("Moonrise"));
        assertTrue(activity.zodiacView.getText().toString().startsWith("Zodiac: "));
    }
}
