package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;

/**
 * A background weather update: due while a city it covers has no stored weather or weather more
 * than an hour old; the update loads and stores those cities' weather.
 */
public abstract class BackgroundUpdater {
    public static final long MAX_AGE = 3600000L;
    public final Context context;
    /** The broadcast that tells ReceiverUpdateWeather how the update went, and its failure extra. */
    public final String completedAction;
    public final String failKey;

    public BackgroundUpdater(Context context, String completedAction, String failKey) {
        this.context = context.getApplicationContext();
        this.completedAction = completedAction;
        this.failKey = failKey;
    }

    /** Whether the updater updates this saved city. */
    public abstract boolean covers(CityData city);

    /** When the stored weather was loaded. */
    public long publishTime(WeatherData weather) {
        return weather.getUpdateTime();
    }

    public boolean isDue() {
        return !staleCities().isEmpty();
    }

    /**
     * Loads and stores the weather of every stale city (a city whose load fails stays stale), then
     * reports to ReceiverUpdateWeather whether any load failed.
     */
    public void update() {
        boolean failed = false;
        for (CityData city : staleCities()) {
            failed |= !CityLocalizer.refreshCity(this.context, city);
        }
        // The placed widgets redraw with the new weather.
        IntentFactory.send(this.context, null);
        this.context.sendBroadcast(new Intent(this.completedAction).putExtra(this.failKey, failed)
                .setClassName(this.context, "pro.caltalio.miweather8.receiver.ReceiverUpdateWeather"));
    }

    public final ArrayList<CityData> staleCities() {
        ArrayList<CityData> stale = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (CityData city : CityStore.getCities(this.context, null)) {
            WeatherData weather = city.getWeatherData();
            if (covers(city) && (weather == null || now - publishTime(weather) > MAX_AGE)) {
                stale.add(city);
            }
        }
        return stale;
    }
}
