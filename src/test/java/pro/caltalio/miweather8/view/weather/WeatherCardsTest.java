/*
 * Inflates single main-page cards in a night-themed context and feeds them one city built in
 * memory, with a realtime temperature of 12 and a three-day forecast. CurrentConditions must show
 * 12°. DailyForecast must be visible with three table children and two rows. Once the city has an
 * AQI and hourly data, a tap on the AQI block must start the AQI detail screen.
 */
package pro.caltalio.miweather8.view.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.view.weather.daily.DailyForecast;
import pro.caltalio.miweather8.view.weather.realtime.CurrentConditions;
import unnamed.AppContext;

/** The main page's cards draw a city's stored weather. */
@RunWith(RobolectricTestRunner.class)
public class WeatherCardsTest {
    final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_Night_NoActionBar);

    CityData city() {
        // Runs before any data is built, so AppContext is set up before each card's setData.
        AppContext.init(context);
        CityData city = new CityData();
        city.setName("Oslo");
        city.setLocation("59.91", "10.75", false);
        WeatherData weather = new WeatherData(city.getCityId(), "Europe/Oslo", "metno", 1000L, "Oslo", context);
        weather.getRealtimeData().setTemperature("12");
        ForecastData forecast = weather.getForecast();
        // timeMillis takes the current time, not the 1000 ms update time.
        forecast.timeMillis = String.valueOf(System.currentTimeMillis());
        forecast.highTemps.addAll(Arrays.asList("18", "17", "15"));
        forecast.lowTemps.addAll(Arrays.asList("9", "8", "7"));
        forecast.dayIcons.addAll(Arrays.asList("0", "1", "4"));
        // Called only after all three lists hold their three entries.
        forecast.updateDayCount();
        city.setWeatherData(weather);
        return city;
    }

    @Test
    public void currentConditionsShowTheTemperature() {
        CurrentConditions view = (CurrentConditions) LayoutInflater.from(context).inflate(R.layout.realtime_view, null);
        view.setData(city());
        assertEquals("12°", view.temperatureView.getText().toString());
    }

    @Test
    public void dailyForecastHasOneColumnPerDay() {
        DailyForecast view = (DailyForecast) LayoutInflater.from(context).inflate(R.layout.daily_forecast, null);
        view.setData(city().getWeatherData());
        assertEquals(View.VISIBLE, view.getVisibility());
        // Three children match the three forecast days given in city().
        assertEquals(3, view.forecastTable.getChildCount());
        assertEquals(2, view.forecastTable.rows.size());
    }

    @Test
    public void tappingTheAqiOfACityWithForecastsOpensTheAqiScreen() {
        CityData city = city();
        // An AQI value and one hourly time are both set; with them the block's click must start
        // ActivityAqiDetail, read from the application's shadow.
        city.getWeatherData().getAqiData().setAqi("42");
        city.getWeatherData().getHourlyData().times.add("42");
        CurrentConditions view = (CurrentConditions) LayoutInflater.from(context).inflate(R.layout.realtime_view, null);
        view.setData(city);
        view.aqiContainer.performClick();
        assertEquals("pro.caltalio.miweather8.ui.activity.ActivityAqiDetail",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
