package common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import pro.caltalio.miweather8.structures.WeatherData;
import unnamed.WidgetSettings;

/**
 * Unit settings, parsing and time helpers.
 */
public class AppUtils {

    public static String getPressureUnit(Context context) {
        return WidgetSettings.getPressureUnit(context);
    }

    public static String getPressureLevel(Context context) {
        return WidgetSettings.getPressureLevel(context);
    }

    public static String getWindUnit(Context context) {
        return WidgetSettings.getWindUnit(context);
    }

    public static String getVisibilityUnit(Context context) {
        return WidgetSettings.getVisibilityUnit(context);
    }

    public static String getPrecipitationUnit(Context context) {
        return WidgetSettings.getPrecipitationUnit(context);
    }

    public static boolean isCelsius(Context context) {
        return WidgetSettings.isCelsius(context);
    }

    public static boolean isFahrenheit(Context context) {
        return !isCelsius(context);
    }

    /** The app language, such as "en": the chosen locale's, else the system's. */
    public static String getLanguage(Context context) {
        String locale = WidgetSettings.getLocale(context);
        if (TextUtils.isEmpty(locale)) {
            return context.getResources().getConfiguration().locale.getLanguage();
        }
        return locale.split("_")[0];
    }

    public static double parseDoubleOr(String value, double defaultValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseIntOr(String value, int defaultValue) {
        return util.AppUtils.parseInt(value, defaultValue);
    }

    public static TimeZone getTimeZone(Context context, String id) {
        return util.AppUtils.getTimeZone(context, id);
    }

    /** The wall-clock time in the zone, as milliseconds, of the instant given. */
    public static long convertToTimeZone(Calendar calendar, long millis, TimeZone timeZone) {
        calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(millis);
        return millis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
    }

    /** Days since 1970-01-01 in the device's time zone, so equal indexes mean the same date. */
    public static long getDayIndex(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / 86400000L;
    }

    /** A theme attribute's colour. */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0xff808080;
        }
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : value.data;
    }

    public static int getThemeColor(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static int resolveColor(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    /** Text centred at x with its baseline at y; nothing for null. */
    public static void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        if (text != null) {
            canvas.drawText(text, x, y, paint);
        }
    }

    /** An icon glyph of the paint's typeface centred at (x, y); nothing for 0. */
    public static void drawIcon(Canvas canvas, int icon, float x, float y, Paint paint) {
        if (icon != 0) {
            canvas.drawText(String.valueOf((char) icon), x, y + paint.getTextSize() / 2, paint);
        }
    }

    /** The chosen weather icon set. */
    public static String getIconSet(Context context) {
        return WidgetSettings.getString(context, "weather_icons", "default");
    }

    /** The weather data source ("metno", "foreca", ...). */
    public static String getWeatherProvider(Context context) {
        return WidgetSettings.getString(context, "weather_provider", "metno");
    }

    public static String getPressureLevelSource(Context context) {
        return getPressureLevel(context);
    }

    /** The saved city's time zone, or the device's. */
    public static TimeZone getLocalTimeZone(Context context, String cityId) {
        return CityUtils.getCityTimeZone(context, unnamed.CityStore.getCity(context, cityId));
    }

    /** The child's offset from the ancestor's left edge. */
    public static int getRelativeLeft(View ancestor, View child) {
        int left = 0;
        for (View v = child; v != null && v != ancestor; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            left += v.getLeft();
        }
        return left;
    }

    public static int getRelativeTop(View ancestor, View child) {
        int top = 0;
        for (View v = child; v != null && v != ancestor; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            top += v.getTop();
        }
        return top;
    }

    /** Whether part of the view is on screen. */
    public static boolean isVisibleToUser(View view) {
        return view.isShown() && view.getLocalVisibleRect(new Rect());
    }

    public static double parseDouble(String value, double defaultValue) {
        return parseDoubleOr(value, defaultValue);
    }

    public static float parseFloatOr(String value, float defaultValue) {
        return (float) parseDoubleOr(value, defaultValue);
    }

    public static float parseFloatOrDefault(String value, float defaultValue) {
        return parseFloatOr(value, defaultValue);
    }

    public static float parseNumberOrDefault(String value, float defaultValue) {
        return parseFloatOr(value, defaultValue);
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        return parseIntOr(value, defaultValue);
    }

    public static List<ResolveInfo> queryIntentActivities(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /** The air quality detail screen for this weather. */
    public static void openAqiDetail(Context context, WeatherData weather, String cityName) {
        Intent intent = new Intent().setClassName(context, "pro.caltalio.miweather8.ui.activity.ActivityAqiDetail");
        intent.putExtra("city_name_key", cityName);
        intent.putExtra("data_key", weather);
        start(context, intent);
    }

    /** The in-app browser. */
    public static void openWebPage(Context context, String url, String title) {
        Intent intent = new Intent().setClassName(context, "pro.caltalio.miweather8.ui.activity.ActivityWebView");
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        start(context, intent);
    }

    /** The city manager; refresh asks it to refresh stale weather. */
    public static void openCityManager(Context context, boolean refresh) {
        Intent intent = new Intent().setClassName(context, "pro.caltalio.miweather8.ui.activity.ActivityCityList");
        intent.putExtra("boolean_key_is_set_city_refresh", refresh);
        start(context, intent);
    }

    public static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getRealtimeSpider(Context context, String cityId) {
        return WidgetSettings.getRealtimeSpider(context, cityId);
    }

    public static void setRealtimeSpider(Context context, String cityId, String spider) {
        WidgetSettings.setRealtimeSpider(context, cityId, spider);
    }

    public static String getForecastSpider(Context context) {
        return WidgetSettings.getForecastSpider(context);
    }

    public static void setForecastSpider(Context context, String spider) {
        WidgetSettings.setForecastSpider(context, spider);
    }

    public static boolean isTemperatureCelsius(Context context) {
        return WidgetSettings.isCelsius(context);
    }

    public static void setTemperatureCelsius(Context context, boolean celsius) {
        WidgetSettings.setCelsius(context, celsius);
    }

    public static void setPressureUnit(Context context, String unit) {
        WidgetSettings.setPressureUnit(context, unit);
    }

    public static void setWindUnit(Context context, String unit) {
        WidgetSettings.setWindUnit(context, unit);
    }

    public static void setVisibilityUnit(Context context, String unit) {
        WidgetSettings.setVisibilityUnit(context, unit);
    }

    public static void setPrecipitationUnit(Context context, String unit) {
        WidgetSettings.setPrecipitationUnit(context, unit);
    }

    public static void setPressureLevel(Context context, String level) {
        WidgetSettings.setPressureLevel(context, level);
    }

    /** The weather station the user chose, or "ws_auto". */
    public static String getWeatherStation(Context context) {
        return util.AppUtils.getSelectedStation(context);
    }

    public static void setWeatherStation(Context context, String station) {
        WidgetSettings.putString(context, "weather_station", station);
    }

    /** "ws_auto", then the codes of the stations in the provider's weatherstation table. */
    public static String[] getWeatherStations(Context context) {
        List<String> codes = new java.util.ArrayList<>();
        codes.add("ws_auto");
        try (android.database.Cursor c = context.getContentResolver().query(WeatherStationUri.CONTENT_URI,
                new String[]{"station_id"}, null, null, "station_id")) {
            while (c != null && c.moveToNext()) {
                codes.add(c.getString(0));
            }
        }
        return codes.toArray(new String[0]);
    }

    /** The code of the station found automatically (weather_station_auto), or "". */
    public static String getAutoStationName(Context context) {
        return util.AppUtils.getAutoStation(context);
    }

    public static void openAbout(Activity activity) {
        unnamed.IntentMatcher.openAbout(activity);
    }

    /** The ads and donations screen. */
    public static void openAds(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "pro.caltalio.miweather8.settings.ActivityDonations"));
    }

    /** The cities that get weather alerts, with the city list and current city of the settings. */
    public static void openAlertSettings(Activity activity, String cityId, java.util.ArrayList cities) {
        Intent intent = new Intent().setClassName(activity, "pro.caltalio.miweather8.settings.ActivityAlertManager");
        intent.putExtra("intent_key_city_id", cityId);
        if (cities != null) {
            intent.putParcelableArrayListExtra("bundle_key_citybase_list", cities);
        }
        activity.startActivity(intent);
    }

    public static void openGeolocationSettings(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "pro.caltalio.miweather8.settings.ActivityGeolocation"));
    }

    /** The weather icon packs. */
    /**
     * Uses the icon pack (a built-in key or a package name) for the weather icons, else for the
     * notification's temperature icons, has the notification and the widgets redrawn with it and
     * closes the pack list.
     */
    public static void applyIconPackage(Activity activity, String packageName, boolean weatherIcons) {
        if (weatherIcons) {
            ThemeManager.mode.setWeatherIcons(activity, packageName);
        } else {
            ThemeManager.mode.setTemperatureIcons(activity, packageName);
        }
        WidgetUpdater.updateWidgets(activity);
        NetworkUtils.refresh(activity, null);
        activity.finish();
    }

    public static void openIconSettings(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "pro.caltalio.miweather8.themes.ui.ActivityWeatherIcons")
                .putExtra("weather_icons", true));
    }

    public static void openNotificationSettings(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "pro.caltalio.miweather8.settings.ActivityNotifications"));
    }

    public static void openWeatherViewsOrder(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "pro.caltalio.miweather8.settings.ActivityWeatherViewOrder"));
    }

    /** The list of this app's placed widgets. */
    public static void openWidgetSettings(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "pro.caltalio.miweather8.settings.ActivityWidgets"));
    }

    /** The in-app browser. */
    public static void openUrl(Activity activity, String url) {
        unnamed.IntentMatcher.openUrl(activity, url);
    }

    public static void openUrlTitled(Activity activity, String url, String title) {
        openWebPage(activity, url, title);
    }

    /** The feedback screen, which mails the message. */
    public static void sendEmail(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "pro.caltalio.miweather8.settings.ActivityFeedback"));
    }

    public static String getAppLanguage(Context context) {
        return getLanguage(context);
    }

    /**
     * The feedback mail account's password: the setting key_mail_password, else the resource
     * mail_password (the local mail stand-in's). This code holds no password.
     */
    public static String getMailPassword(Context context) {
        return WidgetSettings.getString(context, "key_mail_password", context.getString(pro.caltalio.miweather8.R.string.mail_password));
    }

    public static boolean isNetworkAllowed(Context context) {
        return WidgetSettings.isNetworkAllowed(context);
    }

    public static void allowNetwork(Context context) {
        WidgetSettings.setNetworkAllowed(context, true);
    }

    /** Updates the weather of the city (all cities for null) in the background. */
    public static void startUpdate(Context context, String cityId) {
        Intent intent = new Intent();
        if (cityId != null) {
            intent.putExtra("intent_key_city_id", cityId);
        }
        pro.caltalio.miweather8.service.UpdateService.enqueueUpdateJob(context, intent);
    }
    /** The launch intent of a launcher activity, as the widget taps store it. */
    public static Intent getComponentName(ResolveInfo info) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return intent;
    }

    /** Whether both intents open the same activity. */
    public static boolean matchesIntent(Intent intent, Intent other) {
        return intent != null && other != null && intent.getComponent() != null
                && intent.getComponent().equals(other.getComponent());
    }

    /** Whether the device has no battery optimisation the app could be exempted from, or is already exempt. */
    public static boolean isDozeUnavailable(Context context) {
        android.os.PowerManager power = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power == null || power.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** Opens the system screen that exempts the app from battery optimisation (the app's own request when direct). */
    public static void requestDozeExemption(Activity activity, boolean direct) {
        Intent intent = direct
                ? new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        android.net.Uri.parse("package:" + activity.getPackageName()))
                : new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            activity.startActivity(new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
    }
}
