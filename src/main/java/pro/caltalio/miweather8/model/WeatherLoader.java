package pro.caltalio.miweather8.model;

import android.content.Context;

import java.util.ArrayList;

import pro.caltalio.miweather8.structures.CityData;
import unnamed.CityLocalizer;
import unnamed.CityStore;

/**
 * Loads and stores the weather of every saved city off the calling thread.
 */
public class WeatherLoader {
    public final Context context;

    public WeatherLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Loads each saved city's weather; the listener gets, on the loading thread, the saved cities
     * with their stored weather, status 1 when every city's weather came (else 0), and the tag.
     */
    public void loadWeather(final WeatherLoadListener listener, final Object tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 1;
                for (CityData city : CityStore.getCities(context, null)) {
                    if (!CityLocalizer.refreshCity(context, city)) {
                        status = 0;
                    }
                }
                listener.onWeatherLoaded(CityStore.getCities(context, null), status, tag);
            }
        }).start();
    }

    /** Receives the loaded cities. */
    public interface WeatherLoadListener {
        void onWeatherLoaded(ArrayList cityDatas, int status, Object tag);
    }
}
