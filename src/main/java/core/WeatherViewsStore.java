package core;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;

/**
 * Order of the main page's cards as the order screen edits it (through
 * {@link common.WeatherViewsStore} and the settings store).
 */
public class WeatherViewsStore {
    /** The card titles by card number (0 hourly, 1 daily, 2 AQI, 3 radar, 4 sun, 5 details). */
    public static final int[] TITLES = {R.string.weather_view_hourly, R.string.weather_view_daily,
            R.string.weather_view_aqi, R.string.weather_view_radar, R.string.weather_view_sun,
            R.string.weather_view_details};

    public static ArrayList<Integer> loadOrder(Context context) {
        return common.WeatherViewsStore.getViewOrder(context);
    }

    public static void saveOrder(Context context, ArrayList<Integer> order) {
        ThemeManager.weatherViewPrefs.setOrderString(context, TextUtils.join(",", order));
    }

    public static int getViewTitle(int view) {
        return TITLES[view];
    }
}
