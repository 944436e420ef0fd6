package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.ui.activity.ActivityCityList;
import pro.caltalio.miweather8.ui.activity.ActivityCitySearcher;
import pro.caltalio.miweather8.ui.activity.ActivityWeatherView;
import pro.caltalio.miweather8.view.WeatherScreenView;

/**
 * Where the app's actions lead (its other screens), and the small checks and settings they rest on.
 */
public class IntentMatcher {
    /** Runs the main screen's background tasks. */
    public static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent()
                .setClassName(activity, "pro.caltalio.miweather8.settings.ActivitySettings"));
    }

    /** Settings, for this city and the saved list. */
    public static void openLocationSettings(Activity activity, String cityId, ArrayList<CityData> cities) {
        Intent intent = new Intent().putExtra("intent_key_city_id", cityId);
        if (cities != null) {
            intent.putParcelableArrayListExtra("bundle_key_citybase_list", cities);
        }
        activity.startActivity(intent
                .setClassName(activity, "pro.caltalio.miweather8.settings.ActivitySettings"));
    }

    public static void openAbout(Activity activity) {
        activity.startActivity(new Intent()
                .setClassName(activity, "pro.caltalio.miweather8.settings.ActivityAbout"));
    }

    /** The in-app browser. */
    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent().putExtra("url", url).putExtra("title", "")
                .setClassName(activity, "pro.caltalio.miweather8.ui.activity.ActivityWebView"));
    }

    public static void openAlerts(Activity activity, String cityName, WeatherData weather) {
        activity.startActivity(new Intent().putExtra("city_name", cityName).putExtra("intent_key_weatherdata", weather)
                .setClassName(activity, "pro.caltalio.miweather8.ui.activity.ActivityAlertDetailView"));
    }

    /** The weather details screen for the city. */
    public static void openDetail(Activity activity, CityData city) {
        activity.startActivity(new Intent().putExtra("intent_key_city_id", city.getCityId())
                .setClassName(activity, "common.ActivityWeatherDetails"));
    }

    /** Whether the activity shows its page switcher. */
    public static boolean isViewAvailable(Activity activity) {
        return !activity.isFinishing() && activity.findViewById(R.id.view_page_switcher) != null;
    }

    /** Whether the user has accepted the first-start network and location dialog. */
    public static boolean hasRequiredPermissions(Activity activity) {
        return WidgetSettings.isNetworkAllowed(activity);
    }

    /** Whether background work may run: the user has allowed network access on first start. */
    public static boolean isReady(Context context) {
        return WidgetSettings.isNetworkAllowed(context);
    }

    public static String getPressureLevel(Context context) {
        return WidgetSettings.getPressureLevel(context);
    }

    public static void setPressureLevel(Context context, String level) {
        WidgetSettings.setPressureLevel(context, level);
    }

    /** Records the user's consent and asks for location (request code 1). */
    public static void requestPermissions(Activity activity) {
        WidgetSettings.setNetworkAllowed(activity, true);
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    public static String getLanguage(Activity activity) {
        return common.AppUtils.getLanguage(activity);
    }

    public static String formatUpdateTime(long millis, Activity activity) {
        return util.AppUtils.formatUpdateTime(millis, activity);
    }

    public static int resolveColor(Activity activity, int attr) {
        return common.AppUtils.resolveColor(activity, attr);
    }

    /** The current-weather source ("spider") of the main screen's current city. */
    public static String getIconStyle(Activity activity) {
        return getWidgetStyle(activity, ((ActivityWeatherView) activity).getCurrentCityId());
    }

    public static void setIconStyle(Activity activity, String style) {
        setWidgetStyle(activity, ((ActivityWeatherView) activity).getCurrentCityId(), style);
    }

    /** The current-weather source chosen for one city (see WidgetSettings.getRealtimeSpider). */
    public static String getWidgetStyle(Activity activity, String cityId) {
        return WidgetSettings.getRealtimeSpider(activity, cityId);
    }

    public static void setWidgetStyle(Activity activity, String cityId, String style) {
        WidgetSettings.setRealtimeSpider(activity, cityId, style);
    }

    /** Sound plays only with the ringer on normal. */
    public static boolean isSoundEnabled(Activity activity) {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /** After a failed refresh: tells the user when there is no network. */
    public static void onRefreshFailed(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Toast.makeText(activity, R.string.weather_toast_no_network, Toast.LENGTH_SHORT).show();
        }
    }

    public static void requestRelayout(WeatherScreenView view) {
        view.requestLayout();
        view.invalidate();
    }

    /** Writes the bitmap as PNG into dir (made if missing); false on failure. */
    public static Boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
    /** Request code of the location permission request. */
    public static final int REQUEST_LOCATION = 1;

    /** The city search's location mode. */
    public static boolean isLocationModeOn(Context context) {
        return WidgetSettings.isSearchLocationMode(context);
    }

    public static void setLocationModeOn(Context context, boolean on) {
        WidgetSettings.setSearchLocationMode(context, on);
    }

    public static void setSearchPending(Context context, boolean pending) {
        WidgetSettings.setSearchPending(context, pending);
    }

    /**
     * The locate button: asks for the location permission when it is missing, opens the location
     * settings when location is off, else locates the device for the activity (a
     * {@link CityDataManager.CityTaskListener} gets the result).
     */
    public static void handleLocateClick(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        } else if (!LocationUtils.isLocationEnabled(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            CityStore.setLocateMode(activity, 1);
            new CityDataManager(activity).locate(activity);
        }
    }

    /** Opens the weather screen at the city, or at its current city when the id is null. */
    public static void openWeather(Activity activity, String cityId) {
        Intent intent = new Intent().setClassName(activity, "pro.caltalio.miweather8.ui.activity.ActivityWeatherView");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (cityId != null) {
            intent.putExtra("intent_key_city_id", cityId);
        }
        activity.startActivity(intent);
    }

    /** Opens the city search; the cities (may be null) tell it what is saved already. */
    public static void openCitySearch(Activity activity, ArrayList<CityData> cities) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("bundle_key_citybase_list", cities);
        Intent intent = new Intent(activity, ActivityCitySearcher.class);
        intent.putExtra("intent_key_citybase_list", bundle);
        activity.startActivity(intent);
    }

    /** Opens the city search with the saved cities. */
    public static void openAddCity(Activity activity) {
        openCitySearch(activity, CityStore.getCities(activity, null));
    }

    /** Opens the city list; with refresh, weather older than an hour is loaded again. */
    public static void openCityManager(Activity activity, boolean refresh) {
        Intent intent = new Intent(activity, ActivityCityList.class);
        intent.putExtra("boolean_key_is_set_city_refresh", refresh);
        activity.startActivity(intent);
    }

    /** Draws the text centred on (x, y) with the paint; null text draws nothing. */
    public static void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        if (text == null || paint == null) {
            return;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(text, x, y - (metrics.ascent + metrics.descent) / 2, paint);
    }

    /** Draws the drawable resource centred on (x, y), at its own size. */
    public static void drawIcon(Canvas canvas, int iconRes, float x, float y, Paint paint) {
        drawCentered(canvas, AppContext.get().getContext().getDrawable(iconRes).mutate(), x, y);
    }

    /** Draws the drawable resource centred on (x, y) in one colour, the paint's. */
    public static void drawSimpleIcon(Canvas canvas, int iconRes, float x, float y, Paint paint) {
        Drawable icon = AppContext.get().getContext().getDrawable(iconRes).mutate();
        if (paint != null) {
            icon.setColorFilter(new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.SRC_IN));
        }
        drawCentered(canvas, icon, x, y);
    }

    public static void drawCentered(Canvas canvas, Drawable icon, float x, float y) {
        int halfWidth = icon.getIntrinsicWidth() / 2;
        int halfHeight = icon.getIntrinsicHeight() / 2;
        icon.setBounds((int) x - halfWidth, (int) y - halfHeight, (int) x + halfWidth, (int) y + halfHeight);
        icon.draw(canvas);
    }

    /** The zone for an id such as "Europe/Oslo", or the device's when the id is empty or unknown. */
    public static TimeZone getTimeZone(Context context, String id) {
        TimeZone zone = common.AppUtils.getTimeZone(context, id);
        return zone == null ? TimeZone.getDefault() : zone;
    }

    public static int parseInt(String value, int defaultValue) {
        return util.AppUtils.parseInt(value, defaultValue);
    }

    public static int parseNumber(String value, int defaultValue) {
        return parseInt(value, defaultValue);
    }

    /** The forecast source ("metno"), which the widgets name. */
    public static String getWeatherSource(Context context) {
        return WidgetSettings.getForecastSpider(context);
    }

    public static String getSource(Context context) {
        return getWeatherSource(context);
    }

    public static String getProvider(Context context) {
        return getWeatherSource(context);
    }

    /** The city's current-weather source ("metno", "foreca", "weathernow"). */
    public static String getCityMode(Context context, String cityId) {
        return WidgetSettings.getRealtimeSpider(context, cityId);
    }

    public static String getCitySource(Context context, String cityId) {
        return getCityMode(context, cityId);
    }

    public static String getUnitsForCity(Context context, String cityId) {
        return getCityMode(context, cityId);
    }

    public static String getWindDirectionId(Context context, String cityId) {
        return getCityMode(context, cityId);
    }

    /** The launch intent of a launcher activity. */
    public static Intent toIntent(ResolveInfo info) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Whether both intents open the same activity. */
    public static boolean matches(Intent a, Intent b) {
        return a != null && b != null && a.getComponent() != null && a.getComponent().equals(b.getComponent());
    }

    public static Intent fromResolveInfo(ResolveInfo info) {
        return toIntent(info);
    }

    public static Intent getComponent(ResolveInfo info) {
        return toIntent(info);
    }

    public static Intent getIntent(ResolveInfo info) {
        return toIntent(info);
    }

    public static Intent toLaunchIntent(ResolveInfo info) {
        return toIntent(info);
    }
}
