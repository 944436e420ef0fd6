package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import common.AppUtils;
import common.CityListLoader;
import common.CityQuery;
import common.SelectedCityUri;
import pro.caltalio.miweather8.structures.CityData;

/**
 * Loads, searches, adds and locates the saved cities off the main thread and reports back on it.
 * After {@link #release()} no more results are reported.
 */
public class CityDataManager {
    public final Activity activity;
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean released = false;

    public CityDataManager(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    public void release() {
        this.released = true;
    }

    public final void post(final Runnable runnable) {
        if (!this.released) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        runnable.run();
                    }
                }
            });
        }
    }

    /** The saved cities with their weather, and the locate mode, go to onCitiesLoaded. */
    public void loadCities(final CitySearchListener listener, final Object token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CityData> cities = CityStore.getCities(context, null);
                final int locateMode = CityStore.getLocateMode(context);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCitiesLoaded(cities, locateMode, token);
                    }
                });
            }
        }).start();
    }

    /** Cities whose names match the keyword go to onSearchResult; null when the search failed. */
    public void search(final String keyword, final Object token, final CitySearchListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CityData> cities = CityListLoader.loadCities(CityQuery.queryCities(keyword, context),
                        AppUtils.getLanguage(context), false);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSearchResult(cities, cities == null ? 0 : cities.size(), token);
                    }
                });
            }
        }).start();
    }

    /** Saves the city after the saved ones, then calls onLocation. */
    public void addCity(final CityData city, final LocationListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                city.setCityIndex(CityStore.getCities(context, null).size() + 1);
                CityStore.saveCity(context, city);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLocation();
                    }
                });
            }
        }).start();
    }

    /** Locates the device for the activity, which gets the result if it is a CityTaskListener. */
    public void locate(Activity activity) {
        if (activity instanceof CityTaskListener) {
            locateCity((CityTaskListener) activity);
        } else {
            locateCity(null);
        }
    }

    /**
     * Saves the city at the device's last known location as the first city (type 1), replacing
     * the previous located city; onTaskResult gets 1, or 0 when no location or name was found.
     */
    public void locateCity(final CityTaskListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = saveLocatedCity() ? 1 : 0;
                if (listener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTaskResult(result);
                        }
                    });
                }
            }
        }).start();
    }

    public final boolean saveLocatedCity() {
        Location location = lastLocation();
        if (location == null) {
            return false;
        }
        String name = null;
        String province = null;
        try {
            List<Address> addresses = new Geocoder(this.context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                name = addresses.get(0).getLocality();
                province = addresses.get(0).getAdminArea();
            }
        } catch (Exception e) {
        }
        if (name == null) {
            return false;
        }
        CityData city = new CityData();
        city.setName(name);
        city.setProvince(province);
        city.setType(1);
        city.setCityIndex(0);
        city.setLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), true);
        this.context.getContentResolver().delete(SelectedCityUri.CONTENT_URI, "flag = ?", new String[]{"1"});
        CityStore.saveCity(this.context, city);
        return true;
    }

    /** The newest last known location of any provider, or null without location permission. */
    public final Location lastLocation() {
        if (this.context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && this.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Result of a city task: 1 when the located city was saved, 0 when locating failed.
     * Implementations override one of the two names.
     */
    public interface CityTaskListener {
        default void onTaskResult(int result) {
            onCityTaskFinished(result);
        }

        default void onCityTaskFinished(int result) {
            onTaskResult(result);
        }
    }

    /**
     * Receives city lists with the token of their request. Implementations override one of the
     * two names.
     */
    public interface CitySearchListener {
        default void onSearchResult(ArrayList cities, int total, Object token) {
            onCitiesLoaded(cities, total, token);
        }

        default void onCitiesLoaded(ArrayList cities, int total, Object token) {
            onSearchResult(cities, total, token);
        }
    }

    /** Told when an added city has been saved. */
    public interface LocationListener {
        void onLocation();
    }
}
