package core;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import unnamed.CityStore;

/**
 * Loads the weather of saved cities from the weather sources off the main thread and stores it.
 */
public class WeatherDataLoader {
    public final Context context;

    public WeatherDataLoader(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    /** Loads and stores the city's weather; onWeatherLoaded gets it, or null when none came. */
    public AsyncTask<?, ?, ?> loadWeather(final Callback callback, final CityData city) {
        return new AsyncTask<Void, Void, WeatherData>() {
            @Override
            protected WeatherData doInBackground(Void... params) {
                WeatherData weather = common.WeatherDataLoader.loadWeather(context, city);
                if (weather != null) {
                    CityStore.saveWeather(context, weather);
                }
                return weather;
            }

            @Override
            protected void onPostExecute(WeatherData weather) {
                callback.onWeatherLoaded(weather);
            }
        }.execute();
    }

    /** Receives a loaded weather. */
    public interface Callback {
        void onWeatherLoaded(WeatherData weather);
    }
}
