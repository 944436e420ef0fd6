package core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.ui.activity.ActivityCitySearcher;
import unnamed.WidgetSettings;

/**
 * Screen changes and settings of the city list.
 */
public class AppUtils {

    /**
     * Hands the cities on to the city search, which adds a city after them (the list also tells
     * it whether a located city is saved).
     */
    public static void saveCities(Activity activity, ArrayList<CityData> cities) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("bundle_key_citybase_list", cities);
        Intent intent = new Intent(activity, ActivityCitySearcher.class);
        intent.putExtra("intent_key_citybase_list", bundle);
        activity.startActivity(intent);
    }

    /** Opens the weather screen at the city, or at its current city when the key is null. */
    public static void selectCity(Activity activity, String cityKey) {
        Intent intent = new Intent().setClassName(activity, "pro.caltalio.miweather8.ui.activity.ActivityWeatherView");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (cityKey != null) {
            intent.putExtra("intent_key_city_id", cityKey);
        }
        activity.startActivity(intent);
    }

    /** Opens the geolocation settings (the located city on or off). */
    public static void openGpsSettings(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "pro.caltalio.miweather8.settings.ActivityGeolocation"));
    }

    public static boolean isNetworkAllowed(Context context) {
        return WidgetSettings.isNetworkAllowed(context);
    }

    public static void setNetworkAllowed(Context context) {
        WidgetSettings.setNetworkAllowed(context, true);
    }

    /** The notification's temperature icon packs. */
    public static void openIconSettings(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "pro.caltalio.miweather8.themes.ui.ActivityWeatherIcons")
                .putExtra("weather_icons", false));
    }

    /** The app language, such as "en". */
    public static String getLanguage(Activity activity) {
        return common.AppUtils.getLanguage(activity);
    }

    /** The app locale as "language_COUNTRY" (or the language alone), e.g. "pt_BR". */
    public static String getLocaleTag(Activity activity) {
        java.util.Locale locale = activity.getResources().getConfiguration().locale;
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }
}
