package pro.caltalio.miweather8.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.SelectedCityUri;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import unnamed.CityStore;

@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {

    @Test
    public void cityAndItsWeatherRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        CityData city = new CityData();
        city.setName("Oslo");
        city.setLocation("59.91", "10.75", false);
        // The elevation is given as "23.4", and the assertion below expects it back as "23".
        city.setIntegerValue("23.4");
        CityStore.saveCity(context, city);

        ContentValues day = new ContentValues();
        // The forecast row is keyed by the id the store gave the city, which links it to the
        // weather saved below; weather_type 0 is the row the weather query is expected to describe
        // as Sunny.
        day.put("city_id", city.getCityId());
        day.put("day", 0);
        day.put("timestamp", String.valueOf(System.currentTimeMillis()));
        day.put("forecast_type", "1");
        day.put("weather_type", "0");
        day.put("temperature", 12);
        context.getContentResolver().insert(Uri.parse("content://weatherm8/all_weather"), day);

        WeatherData weather = new WeatherData(city.getCityId(), "Europe/Oslo", "metno", 1000L, "Oslo", context);
        weather.getRealtimeData().setTemperature("12");
        CityStore.saveWeather(context, weather);

        // Looked up by latitude and longitude joined with an underscore, the same pair passed to
        // setLocation above.
        CityData saved = common.CityStore.querySingleCity(context, "59.91_10.75");
        assertEquals("Oslo", saved.getCityName());
        assertEquals("23", saved.getElevation());
        assertEquals("12", saved.getWeatherData().getRealtimeData().getTemperature());

        // One row is expected to carry the city's name, the realtime temperature and the
        // forecast's description together; only the first row is read.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://weatherm8/weather"), null, null, null, null);
        cursor.moveToFirst();
        assertEquals("Oslo", cursor.getString(cursor.getColumnIndex("city_name")));
        assertEquals("12", cursor.getString(cursor.getColumnIndex("temperature")));
        assertEquals("Sunny", cursor.getString(cursor.getColumnIndex("description")));
        cursor.close();
    }

    @Test
    public void aDuplicateCityIsIgnored() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("posID", "a");
        values.put("flag", 0);
        resolver.insert(SelectedCityUri.CONTENT_URI, values);
        // The identical values are inserted a second time, and that insert must return null
        // instead of a new row's Uri.
        assertNull(resolver.insert(SelectedCityUri.CONTENT_URI, values));
    }

    @Test
    public void pastDaysAreLeftOut() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int day = 0; day < 2; day++) {
            ContentValues values = new ContentValues();
            values.put("city_id", "c");
            values.put("day", day);
            // Day 0 is stamped now minus (1 - 0) × 2 × 86400000 ms, two days back; day 1 gets (1 -
            // 1) × 2 × 86400000 = 0 ms and is stamped now.
            values.put("timestamp", String.valueOf(System.currentTimeMillis() - (1 - day) * 2 * 86400000L));
            values.put("forecast_type", "1");
            values.put("weather_type", "1");
            resolver.insert(Uri.parse("content://weatherm8/all_weather"), values);
        }
        Cursor cursor = resolver.query(Uri.parse("content://weatherm8/daily_weather/c:1"), null, null, null, null);
        // Only the row stamped now, day 1, may come back.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("1", cursor.getString(cursor.getColumnIndex("day")));
        cursor.close();
    }

    @Test
    public void dailyWeatherKeepsTheFirstDaysType() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("city_id", "d");
        values.put("day", 1);
        values.put("timestamp", String.valueOf(System.currentTimeMillis()));
        values.put("forecast_type", "4");
        values.put("weather_type", "4");
        resolver.insert(Uri.parse("content://weatherm8/all_weather"), values);
        // With a single row for city d, the daily query must report that row's weather_type, 4.
        Cursor cursor = resolver.query(Uri.parse("content://weatherm8/daily_weather"), null, null, null, null);
        cursor.moveToFirst();
        assertEquals("4", cursor.getString(cursor.getColumnIndex("weather_type")));
        cursor.close();
    }
}
