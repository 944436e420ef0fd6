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

    /** The shown cards' names in their order, e.g. "Hourly, Daily, Sun". */
    public static String getSummary(Context context) {
        ArrayList<String> names = new ArrayList<>();
        for (int view : getViewOrder(context)) {
            if (view >= 0 && view < core.WeatherViewsStore.TITLES.length && WidgetSettings.isWeatherViewEnabled(context, view)) {
                names.add(context.getString(core.WeatherViewsStore.getViewTitle(view)));
            }
        }
        return android.text.TextUtils.join(", ", names);
    }
}
