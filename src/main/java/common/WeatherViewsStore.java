package common;

import android.content.Context;

import java.util.ArrayList;

import unnamed.WidgetSettings;

/**
 * Order of the main page's cards (0 hourly, 1 daily, 2 AQI, 3 radar, 4 sun, 5 details).
 */
public class WeatherViewsStore {
    public static ArrayList<Integer> getViewOrder(Context context) {
        ArrayList<Integer> order = new ArrayList<>();
        for (String s : WidgetSettings.getWeatherViewOrder(context).split(",")) {
            try {
                order.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return order;
    }
}
