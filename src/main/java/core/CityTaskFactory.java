package core;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import pro.caltalio.miweather8.structures.CityData;
import unnamed.CityLocalizer;
import unnamed.CityStore;

/**
 * Background tasks on the saved cities for the city list. Results go to the activity when it is
 * a {@link LoadCallback}.
 */
public class CityTaskFactory {
    public final Context context;
    public final LoadCallback callback;
    /** Token of the latest list load, which a reload answers with. */
    public Object lastToken;

    public CityTaskFactory(Activity activity) {
        this.context = activity.getApplicationContext();
        this.callback = activity instanceof LoadCallback ? (LoadCallback) activity : null;
    }

    /** Loads the saved cities with their weather; onCitiesLoaded gets them with the token. */
    public AsyncTask<?, ?, ?> loadCityList(Activity activity, final Object token) {
        this.lastToken = token;
        final LoadCallback target = activity instanceof LoadCallback ? (LoadCallback) activity : this.callback;
        return new AsyncTask<Void, Void, ArrayList<CityData>>() {
            @Override
            protected ArrayList<CityData> doInBackground(Void... params) {
                return CityStore.getCities(context, null);
            }

            @Override
            protected void onPostExecute(ArrayList<CityData> cities) {
                if (target != null) {
                    target.onCitiesLoaded(cities, cities.size(), token);
                }
            }
        }.execute();
    }

    /** Loads the list again, answering with the latest load's token. */
    public AsyncTask<?, ?, ?> reloadCities() {
        return loadCityList(null, this.lastToken);
    }

    /** Updates the weather of the saved cities with these ids. */
    public AsyncTask<?, ?, ?> loadCities(final String[] cityIds) {
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (String cityId : cityIds) {
                    CityLocalizer.refreshCity(context, CityStore.getCity(context, cityId));
                }
                return null;
            }
        }.execute();
    }

    /** Moves the saved city to a list position (1 is the top). */
    public AsyncTask<?, ?, ?> loadCityWeather(final String cityId, final int position) {
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                CityStore.setPosition(context, cityId, position);
                return null;
            }
        }.execute();
    }

    /** Receives the saved cities with the token of the load. */
    public interface LoadCallback {
        void onCitiesLoaded(ArrayList<CityData> cities, int count, Object token);
    }
}
