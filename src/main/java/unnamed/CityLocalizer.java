package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

import common.WeatherDataLoader;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;

/**
 * Names and weather of the saved cities: reads the stored weather and has it updated from the
 * weather sources.
 */
public class CityLocalizer {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public CityLocalizer(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    /** The saved city's name, or "" when the city is not saved. */
    public static String getLocalizedName(String cityId, Context context) {
        CityData city = CityStore.getCity(context, cityId);
        return city == null ? "" : city.getName();
    }

    public static String localize(String cityId, Context context) {
        return getLocalizedName(cityId, context);
    }

    public static String localizeName(String cityId, Context context) {
        return getLocalizedName(cityId, context);
    }

    /** The city's stored weather, or null. */
    public static WeatherData loadWeather(String cityId, Context context) {
        return CityStore.loadWeather(context, cityId);
    }

    /**
     * Loads the city's weather from the sources and stores it, which notifies the raw data URI
     * with the city id, and the city's elevation. Returns false when no weather came.
     */
    public static boolean refreshCity(Context context, CityData city) {
        if (city == null) {
            return false;
        }
        String elevation = city.getElevation();
        WeatherData weather = WeatherDataLoader.loadWeather(context, city);
        if (weather == null) {
            return false;
        }
        CityStore.saveWeather(context, weather);
        if (!TextUtils.equals(elevation, city.getElevation())) {
            CityStore.saveElevation(context, city);
        }
        return true;
    }

    /** Runs {@link #refreshCity} off the main thread (a widget's update tap), then redraws the widgets. */
    public static void requestUpdate(final Context context, final CityData city) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshCity(context.getApplicationContext(), city);
                IntentFactory.send(context.getApplicationContext(), null);
            }
        }).start();
    }

    /**
     * Reads stored weather off the main thread: of every saved city (onListLoaded) when all is
     * true, else of the one city (onLoaded).
     */
    public void load(final String cityId, final LoadCallback callback, final boolean all) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (all) {
                    final ArrayList<WeatherData> list = new ArrayList<>();
                    for (CityData city : CityStore.getCities(context, null)) {
                        if (city.getWeatherData() != null) {
                            list.add(city.getWeatherData());
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onListLoaded(list);
                        }
                    });
                } else {
                    final WeatherData weather = loadWeather(cityId, context);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(weather);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Updates the city's weather off the main thread; when new weather was stored, the listener
     * gets the raw data URI of the city, and then whether the update worked.
     */
    public void refresh(final ChangeListener listener, final CityData city) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean updated = refreshCity(context, city);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (updated) {
                            listener.onContentChanged(Uri.withAppendedPath(WeatherUris.CONTENT_URI, city.getCityId()));
                        }
                        listener.onRefreshFinished(updated);
                    }
                });
            }
        }).start();
    }

    /** Told when a city's stored weather changed, and when a refresh ended. */
    public interface ChangeListener {
        void onContentChanged(Uri uri);

        default void onRefreshFinished(boolean success) {
        }
    }

    /** Receives stored weather. */
    public interface LoadCallback {
        void onListLoaded(ArrayList<WeatherData> weathers);

        void onLoaded(WeatherData weather);
    }
}
