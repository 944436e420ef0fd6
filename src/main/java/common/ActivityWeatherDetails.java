package common;

import android.os.Bundle;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.view.weather.details.WeatherDetails;
import unnamed.CityStore;
import unnamed.CurrentCityStore;

/**
 * The weather details of a city (intent_key_city_id; else the current city, else the first saved
 * one): wind, feels like, UV, pressure, visibility, precipitation and the rest of the main page's
 * details card.
 */
public class ActivityWeatherDetails extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_details);
        setupActionBar(true);

        String cityId = getIntent().getStringExtra("intent_key_city_id");
        CityData city = cityId != null ? CityStore.getCity(this, cityId) : CurrentCityStore.load(this);
        if (city == null && !CityStore.getCities(this, null).isEmpty()) {
            city = CityStore.getCities(this, null).get(0);
        }
        if (city != null) {
            setTitle(city.getCityName());
        }
        ((WeatherDetails) findViewById(R.id.weather_details)).setData(city);
    }
}
