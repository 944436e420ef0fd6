/*
 * Renders every placed 1x1 weather widget and, when a widget's city-name or condition-text image
 * is tapped, switches that widget to the next saved city. Each intent handled on the IntentService
 * worker goes through handleCityChange, which may store a new city id, and then updateAllWidgets.
 * updateAllWidgets builds fresh RemoteViews from the widget_small layout for every widget id
 * captured in onCreate. For each widget, loadCityData puts the city into the shared currentCity
 * field, updateBorder draws the frame, and updateCityViews renders the name, then hands off to
 * updateWeatherViews and setLaunchIntents for condition text, temperature, icon and tap targets.
 * The change-city taps send CHANGE_CITY back to this same service, closing the loop.
 */
package pro.caltalio.miweather8.widget.m8_1x1;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.WeatherData;

import unnamed.CityLocalizer;
import unnamed.CityStore;
import unnamed.ColorFilterHelper;
import unnamed.ColorUtils;
import unnamed.IntentFactory;
import unnamed.NotificationBuilder;
import unnamed.WallpaperLoader;
import unnamed.WeatherIconUri;
import unnamed.WidgetSettings;

public class AppWidgetService_1x1 extends IntentService {

    /**
     * Notification id used while the service runs in the foreground on API 26 and later; the 2x1
     * service uses 12700 + 1, so the two notifications stay apart.
     */
    private static final int NOTIFICATION_ID = 12700;

    /**
     * Written by updateAllWidgets for each widget just before updateCityViews reads it; null when
     * no city could be resolved for that widget.
     */
    public CityData currentCity = null;
    public Context appContext;
    /**
     * Read once in onCreate; handleCityChange returns early when it is null or empty, so
     * updateAllWidgets only ever iterates a non-empty array.
     */
    public int[] appWidgetIds;
    public AppWidgetManager widgetManager;

    public AppWidgetService_1x1() {
        // IntentService uses this name for its worker thread.
        super("AppWidgetService_1x1");
    }

    /**
     * Picks the city a widget should show. A stored id that is absent from the saved list counts
     * as unset, and with an unset id the first saved city is adopted and written back to the
     * widget's preferences, so later redraws find it directly. Example: a stored id missing from a
     * list [A, B] returns A and stores A's id. With a null or empty list the stored id is kept and
     * looked up through CityStore.findCity; if the id is also empty the result is null.
     */
    public final CityData resolveCity(Context context, int widgetId) {
        String cityId = WidgetSettings.PrefsStore.getCityId(context, widgetId);
        ArrayList<CityData> list = CityStore.getCities(context, null);
        if (list != null && list.size() > 0) {
            boolean found = false;
            for (CityData c : list) {
                if (c.getCityId().equals(cityId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                cityId = null;
            }
        }
        if (TextUtils.isEmpty(cityId)) {
            if (list == null || list.size() <= 0) return null;
            CityData city = list.get(0);
            WidgetSettings.PrefsStore.setCityId(context, widgetId, city.getCityId());
            return city;
        }
        return CityStore.findCity(context, cityId);
    }

    /**
     * Builds the service intent behind the city-name and condition-text taps. The widget id is
     * both the extra that handleCityChange reads and the request code, so each widget gets its own
     * PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
     */
    public final PendingIntent createCityChangeIntent(Context context, int id) {
        Intent intent = new Intent("pro.caltalio.miweather8.widget.action.CHANGE_CITY");
        intent.setClass(context, AppWidgetService_1x1.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Maps the stored per-widget weather code to one of the icon views in the layout; the matched
     * codes run in steps of five from 50 to 150, and any other value selects w_ico_00_3203_na.
     * updateWeatherViews and setLaunchIntents both call it, so the icon that is shown is the one
     * that receives the tap intent.
     */
    public final int getWeatherIconRes(Context context, int widgetId) {
        switch (WidgetSettings.PrefsStore.getWeatherCode(context, widgetId)) {
            case 95:
                return R.id.w_ico_00_3200_na;
            case 90:
                return R.id.w_ico_1239_sky;
            case 85:
                return R.id.w_ico_1238_cloudy;
            case 80:
                return R.id.w_ico_1237_partCloudy;
            case 75:
                return R.id.w_ico_1236_mostCloudy;
            case 70:
                return R.id.w_ico_1235_cloudy2;
            case 65:
                return R.id.w_ico_1234_snowRain;
            case 60:
                return R.id.w_ico_1233_snowCloud;
            case 55:
                return R.id.w_ico_1232_snowSun;
            case 50:
                return R.id.w_ico_1231_snow;
            case 150:
                return R.id.w_ico_1207_tornado;
            case 145:
                return R.id.w_ico_1206_br_storm;
            case 140:
                return R.id.w_ico_1205_dr_storm;
            case 135:
                return R.id.w_ico_1204_storm;
            case 130:
                return R.id.w_ico_1203_sun_storm;
            case 125:
                return R.id.w_ico_1202_cl_storm;
            case 120:
                return R.id.w_ico_1201_rain_storm;
            case 115:
                return R.id.w_ico_1200_sun_rain_storm;
            case 110:
                return R.id.w_ico_1199_rainstorm;
            case 105:
                return R.id.w_ico_00_3202_sky;
            default:
                return R.id.w_ico_00_3203_na;
        }
    }

    /**
     * Adds the localized name from CityLocalizer to the resolved city; returns null when
     * resolveCity finds nothing.
     */
    public final CityData loadCityData(Context context, int widgetId) {
        CityData city = this.resolveCity(context, widgetId);
        if (city == null) return null;
        city.setLocalizedName(CityLocalizer.localize(city.getCityId(), context));
        return city;
    }

    /**
     * Fills the city part of the widget from currentCity, so loadCityData must already have run
     * for the same widget; with no city nothing beyond the border is set. The name is drawn as a
     * bitmap at base size 10 through the icon-scale setting, in the text colour, and hidden when
     * empty or when the weather-icon setting is off. Only when it is shown are the change-city
     * taps attached.
     */
    public final void updateCityViews(Context context, int widgetId, RemoteViews views) {
        if (this.currentCity == null) return;
        int iconColor = WidgetSettings.PrefsStore.getTextColor(context, widgetId);
        String iconCode = this.currentCity.getName();
        if (iconCode == null || TextUtils.isEmpty(iconCode) || !WidgetSettings.PrefsStore.isWeatherIconShown(context, widgetId)) {
            views.setViewVisibility(R.id.ImgCapsPlace, View.GONE);
        } else {
            views.setViewVisibility(R.id.ImgCapsPlace, View.VISIBLE);
            views.setImageViewBitmap(R.id.ImgCapsPlace, WallpaperLoader.createTextBitmap(iconCode, ColorUtils.resolveColor(WidgetSettings.PrefsStore.getPrimaryColor(context, widgetId)), iconColor, this.getIconScale(context, 10, widgetId), false, WidgetSettings.PrefsStore.isBlurEnabled(context, widgetId)));
            this.setClickIntents(context, views, widgetId);
        }
        // Weather and launch intents are applied whether or not the name was shown; missing
        // weather data makes updateWeatherViews return without changes.
        this.updateWeatherViews(context, views, this.currentCity.getWeatherData(), widgetId);
        this.setLaunchIntents(context, views, widgetId, currentCity.getCityId());
    }

    public final void updateAllWidgets() {
        for (int id : this.appWidgetIds) {
            // A new RemoteViews per widget keeps settings of the previous widget from carrying
            // over; each is pushed with updateAppWidget only once fully built.
            RemoteViews rem = new RemoteViews(this.appContext.getPackageName(), R.layout.widget_small);
            // Has to come before updateCityViews, which reads currentCity.
            this.currentCity = this.loadCityData(this.appContext, id);
            this.updateBorder(this.appContext, rem, id);
            this.updateCityViews(this.appContext, id, rem);
            this.widgetManager.updateAppWidget(id, rem);
        }
    }

    /**
     * Turns the stored percentage into a size: percent 150 with base 10 gives 1.5 × 10 = 15. A
     * stored 0 counts as unset and yields the base unchanged.
     */
    public final float getIconScale(Context context, int base, int widgetId) {
        float scale = (float) WidgetSettings.PrefsStore.getIconScalePercent(context, widgetId) / 100.0f;
        if (scale == 0.0f) {
            scale = base;
        } else {
            scale *= base;
        }
        return scale;
    }

    /**
     * Same rule as getIconScale but reads the text-scale percentage; percent 80 with base 20 gives
     * 0.8 × 20 = 16.
     */
    public final float getTextScale(Context context, int base, int widgetId) {
        float scale = (float) WidgetSettings.PrefsStore.getTextScalePercent(context, widgetId) / 100.0f;
        if (scale == 0.0f) {
            scale = base;
        } else {
            scale *= base;
        }
        return scale;
    }

    /**
     * Both images send CHANGE_CITY for this widget; with equal request code and intent the two
     * calls resolve to the same PendingIntent.
     */
    public final void setClickIntents(Context context, RemoteViews views, int widgetId) {
        views.setOnClickPendingIntent(R.id.ImgCapsPlace, this.createCityChangeIntent(context, widgetId));
        views.setOnClickPendingIntent(R.id.ImgLabSky, this.createCityChangeIntent(context, widgetId));
    }

    /**
     * Attaches activity launches to the condition icon and the temperature. A shortcut intent
     * stored under "weather_icon" or "temp" wins; these are read without the widget id, so they
     * apply to every widget alike. Otherwise both open the launch intent for the given city id.
     * The widget id is the request code of each PendingIntent.
     */
    public final void setLaunchIntents(Context context, RemoteViews views, int widgetId, String city) {
        Intent launchIntent = IntentFactory.createLaunchIntent(context, city);
        Intent tapIntentIco = WidgetSettings.PrefsStore.getShortcutIntent(context, "weather_icon");
        Intent tapIntentTemp = WidgetSettings.PrefsStore.getShortcutIntent(context, "temp");
        int idImgIcon = getWeatherIconRes(context, widgetId);
        if (tapIntentIco != null) {
            views.setOnClickPendingIntent(idImgIcon, PendingIntent.getActivity(context, widgetId, tapIntentIco, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views.setOnClickPendingIntent(idImgIcon, PendingIntent.getActivity(context, widgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (tapIntentTemp != null) {
            views.setOnClickPendingIntent(R.id.LabDeg, PendingIntent.getActivity(context, widgetId, tapIntentTemp, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views.setOnClickPendingIntent(R.id.LabDeg, PendingIntent.getActivity(context, widgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Draws condition text, temperature and condition icon from the realtime data; returns with
     * nothing changed when the weather data or its realtime part is null.
     */
    public final void updateWeatherViews(Context context, RemoteViews views, WeatherData details, int widgetId) {
        if (details == null) return;
        RealtimeData realtimeData = details.getRealtimeData();
        if (realtimeData == null) return;
        int iconColor = WidgetSettings.PrefsStore.getTextColor(context, widgetId);
        // The condition text depends on whether today's data counts as daytime, and is drawn at
        // base size 13 through the icon-scale setting.
        Bitmap lab = WallpaperLoader.createTextBitmap(WeatherData.getConditionText(realtimeData.getWeatherType(), context, WeatherData.isDaytime(context, details.getToday())), ColorUtils.resolveColor(WidgetSettings.PrefsStore.getPrimaryColor(context, widgetId)), iconColor, this.getIconScale(context, 13, widgetId), false, WidgetSettings.PrefsStore.isBlurEnabled(context, widgetId));
        views.setImageViewBitmap(R.id.ImgLabSky, lab);
        String sky = WeatherData.formatTemperature(realtimeData.getTemperature(), context);
        // The feels-like value replaces the actual temperature only when the device check passes
        // and a feels-like value exists.
        if (WidgetSettings.DeviceUtils.isFeatureSupported(context) && !TextUtils.isEmpty(realtimeData.getFeelsLikeTemperature())) {
            sky = WeatherData.formatTemperature(realtimeData.getFeelsLikeTemperature(), context);
        }
        // The temperature uses the secondary colour and base 20 through the text-scale setting.
        Bitmap temp = WallpaperLoader.createTextBitmap(context.getString(R.string.format_place_sky, sky), ColorUtils.resolveColor(WidgetSettings.PrefsStore.getSecondaryColor(context, widgetId)), iconColor, this.getTextScale(context, 20, widgetId), false, WidgetSettings.PrefsStore.isBlurEnabled(context, widgetId));
        views.setImageViewBitmap(R.id.LabDeg, temp);
        int idImgIcon = getWeatherIconRes(context, widgetId);
        views.setImageViewUri(idImgIcon, WeatherIconUri.build(context, realtimeData.getWeatherType(), WeatherData.isDaytime(context, details.getToday())));
        if (ColorFilterHelper.isEnabled(context, WidgetSettings.ColorScheme.getCurrent(context))) {
            views.setInt(idImgIcon, "setColorFilter", iconColor);
        } else {
            views.setInt(idImgIcon, "setColorFilter", 0);
        }
        // Must run before the visibility check below, because it makes the chosen icon visible
        // again.
        hideIconsExcept(views, idImgIcon);
        if (!WidgetSettings.PrefsStore.isConditionIconShown(context, widgetId)) {
            views.setViewVisibility(idImgIcon, View.GONE);
        }
    }

    /**
     * When the custom background setting is off the border view is hidden. Otherwise the solid or
     * dotted frame is tinted with the stored background colour, and its alpha channel goes to both
     * the image alpha and the view alpha; a colour of 0x80FFFFFF passes 128 to each call. Any mode
     * other than BORDER gets the dotted drawable.
     */
    public final void updateBorder(Context context, RemoteViews views, int widgetId) {
        if (!WidgetSettings.PrefsStore.isCustomBackgroundEnabled(context, widgetId)) {
            views.setInt(R.id.widget_border, "setVisibility", View.GONE);
        } else {
            WidgetSettings.PrefsStore.BorderMode mode = WidgetSettings.PrefsStore.getBorderMode(context, widgetId);
            int color = WidgetSettings.PrefsStore.getBackgroundColor(context, widgetId);
            if (mode == WidgetSettings.PrefsStore.BorderMode.BORDER) {
                views.setImageViewResource(R.id.widget_border, R.drawable.widget_border);
            } else {
                views.setImageViewResource(R.id.widget_border, R.drawable.widget_border_dotted);
            }
            views.setInt(R.id.widget_border, "setColorFilter", color);
            views.setInt(R.id.widget_border, "setImageAlpha", Color.alpha(color));
            views.setInt(R.id.widget_border, "setAlpha", Color.alpha(color));
            views.setInt(R.id.widget_border, "setVisibility", View.VISIBLE);
        }
    }

    /**
     * Hides all 21 condition icon views and then shows the given id, so one icon of the set is
     * left visible; updateWeatherViews may still hide it afterwards.
     */
    public final void hideIconsExcept(RemoteViews views, int id) {
        views.setViewVisibility(R.id.w_ico_00_3203_na, View.GONE);
        views.setViewVisibility(R.id.w_ico_00_3200_na, View.GONE);
        views.setViewVisibility(R.id.w_ico_1239_sky, View.GONE);
        views.setViewVisibility(R.id.w_ico_1238_cloudy, View.GONE);
        views.setViewVisibility(R.id.w_ico_1237_partCloudy, View.GONE);
        views.setViewVisibility(R.id.w_ico_1236_mostCloudy, View.GONE);
        views.setViewVisibility(R.id.w_ico_1235_cloudy2, View.GONE);
        views.setViewVisibility(R.id.w_ico_1234_snowRain, View.GONE);
        views.setViewVisibility(R.id.w_ico_1233_snowCloud, View.GONE);
        views.setViewVisibility(R.id.w_ico_1232_snowSun, View.GONE);
        views.setViewVisibility(R.id.w_ico_1231_snow, View.GONE);
        views.setViewVisibility(R.id.w_ico_00_3202_sky, View.GONE);
        views.setViewVisibility(R.id.w_ico_1207_tornado, View.GONE);
        views.setViewVisibility(R.id.w_ico_1206_br_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1205_dr_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1204_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1203_sun_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1202_cl_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1201_rain_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1200_sun_rain_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1199_rainstorm, View.GONE);
        views.setViewVisibility(id, View.VISIBLE);
    }

    // On a CHANGE_CITY request the widget moves on to the next saved city; all widgets are then redrawn.
    public void handleCityChange(Intent intent) {
        // With no 1x1 widgets placed there is nothing to change or redraw.
        if (this.appWidgetIds == null || this.appWidgetIds.length == 0) return;
        String message = "Got intent " + intent;
        // Only a CHANGE_CITY action carrying a widget id moves the city; any other intent, null
        // included, goes straight to the redraw.
        if (intent != null && "pro.caltalio.miweather8.widget.action.CHANGE_CITY".equals(intent.getAction()) && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            ArrayList<CityData> list = CityStore.getCities(this.appContext, null);
            // With one city or none there is nothing to cycle to.
            if (list != null && list.size() > 1) {
                int index = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getCityId().equals(WidgetSettings.PrefsStore.getCityId(this.appContext, id))) {
                        index = i;
                        break;
                    }
                }
                // Advances with wrap-around: with three cities, index 2 goes to 0 and index 0 to
                // 1. A stored id that matches no city leaves index at -1, which becomes 0, the
                // first city.
                index = index < list.size() - 1 ? index + 1 : 0;
                WidgetSettings.PrefsStore.setCityId(this.appContext, id, list.get(index).getCityId());
            }
        }
        // Every widget is redrawn, not only the one whose city changed.
        this.updateAllWidgets();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Widget ids are read once here for the 1x1 provider; widgets placed later are not in the
        // array for the life of this instance.
        ComponentName cm = new ComponentName(this, AppWidgetProvider_1x1.class);
        this.widgetManager = AppWidgetManager.getInstance(this);
        this.appWidgetIds = widgetManager.getAppWidgetIds(cm);
        this.appContext = this.getApplicationContext();
        // From API 26 the service runs in the foreground with a notification on the service
        // channel; stopForeground(true) in onDestroy removes it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, NotificationBuilder.build(this, getString(R.string.notification_channel_service)));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        this.handleCityChange(intent);
    }
}
