package common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import pro.caltalio.miweather8.structures.CityData;
import unnamed.CityDataManager;
import unnamed.CityStore;

/**
 * The saved cities for the settings screens, and switching the located city on and off.
 */
public class SavedCitiesLoader {
    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public SavedCitiesLoader(Activity activity) {
        this.activity = activity;
    }

    /** Reads the saved cities off the main thread; onLoaded gets them and their count. */
    public void load(final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CityData> cities = CityStore.getCities(activity.getApplicationContext(), null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(cities, cities.size(), null);
                    }
                });
            }
        }).start();
    }

    /** Turns the located city on and locates the device; the listener, if any, gets the result. */
    public void requestLocation(CityDataManager.CityTaskListener listener) {
        CityStore.setLocateMode(this.activity, 1);
        new CityDataManager(this.activity).locateCity(listener);
    }

    /** Turns the located city off. */
    public void stopLocation() {
        CityStore.setLocateMode(this.activity, 0);
    }

    /** Receives the saved cities. */
    public interface LoadCallback {
        void onLoaded(ArrayList list, int count, Object token);
    }
}
