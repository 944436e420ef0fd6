/*
 * An IntentService that redraws every home-screen widget bound to AppWidgetProvider_4x1w2 and
 * reacts to taps on those widgets. onCreate gathers the widget ids and the AppWidgetManager. Each
 * intent goes through handleAction, which may cycle the widget's city or layout mode in
 * WidgetSettings.PrefsStore or show a loading label, and then always calls updateAllWidgets. For
 * each widget, updateAllWidgets stores the resolved city in the shared cityData field before
 * populateViews runs. populateViews renders all text as bitmaps, picks the forecast rows by layout
 * mode and binds click PendingIntents that send new intents back to this same service.
 */
package pro.caltalio.miweather8.widget.m8_4x1w2;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.HourlyData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.TodayData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.view.weather.hourly.HourlyForecast;

import unnamed.ColorFilterHelper;
import unnamed.ColorUtils;
import unnamed.CityLocalizer;
import unnamed.CityStore;
import unnamed.IntentFactory;
import unnamed.IntentMatcher;
import unnamed.NotificationBuilder;
import unnamed.WallpaperLoader;
import unnamed.WeatherIconUri;
import unnamed.WidgetSettings;

public class AppWidgetService_4x1w2 extends IntentService {
    /**
     * Container views for the four forecast rows; renderForecastDay fills them by index and
     * ignores any index of 4 or more.
     */
    public static final int[] ROW_VIEW_IDS = new int[]{R.id.cast1, R.id.cast2, R.id.cast3, R.id.cast4};
    /**
     * Snapshot of the provider's widget ids taken once in onCreate; handleAction does nothing when
     * it is null or empty, and updateAllWidgets walks it in order.
     */
    public int[] appWidgetIds;
    public Context appContext;
    /**
     * Shared per-pass state: updateAllWidgets overwrites it for each widget, and populateViews and
     * getUnitLabel read it, so it must be set before either runs for a given widget.
     */
    public CityData cityData = null;
    public AppWidgetManager appWidgetManager;

    /**
     * IntentService uses this name for its worker thread.
     */
    public AppWidgetService_4x1w2() {
        super("AppWidgetService_4x1w2");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every widget instance of the 4x1 provider is collected here, so one pass of this service
        // redraws all of them, not only the one that was tapped.
        final ComponentName provider = new ComponentName(this, AppWidgetProvider_4x1w2.class);
        appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        appContext = getApplicationContext();

        // From API 26 the service moves to the foreground with a status-bar notification;
        // onDestroy removes it again.
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(12706, NotificationBuilder.buildNotification(this, getString(R.string.status_bar_update)));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passing true also removes the notification posted in onCreate.
        stopForeground(true);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, one intent at a time, so the shared
        // fields are not touched by two intents at once.
        handleAction(intent);
    }

    public void handleAction(Intent intent) {
        // With no widgets placed there is nothing to redraw, so even the city and layout changes
        // below are dropped.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }

        int widgetId, foundIndex;
        String dbgHdg = "Got intent " + intent;

        if (intent != null) {
            // Sent by the update label tap bound in bindUpdateClick.
            if ("pro.caltalio.miweather8.widget.action.UPDATE_FORCE".equals(intent.getAction())) {
                if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

                    // renderLoading pushes this view to every widget of the provider; only this
                    // widget's colours and text scale are used to draw the label.
                    RemoteViews rUpdate = new RemoteViews(appContext.getPackageName(), R.layout.widget_4x1l_w2);
                    renderLoading(appContext, rUpdate, widgetId);
                    // resolveCity may reassign the widget to the first stored city. The call to
                    // updateAllWidgets below then redraws from whatever data loadCity returns at
                    // that point.
                    CityData c = resolveCity(appContext, widgetId);
                    CityLocalizer.refreshCity(appContext, c);
                }
            } else if ("pro.caltalio.miweather8.widget.action.CHANGE_CITY".equals(intent.getAction())) {
                if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

                    ArrayList<CityData> cities = CityStore.getCities(appContext, null);
                    // With zero or one stored city there is nothing to cycle to, so the setting
                    // stays as it is.
                    if (cities != null && cities.size() > 1) {
                        foundIndex = -1;
                        // Finds the position of the widget's current city. The stored id is read
                        // again on every iteration.
                        for (int i = 0; i < cities.size(); i++) {
                            if (cities.get(i).getId().equals(WidgetSettings.PrefsStore.getCityId(appContext, widgetId))) {
                                foundIndex = i;
                                break;
                            }
                        }
                        // Advances cyclically. Example with three cities: index 0 becomes 1, and
                        // index 2 wraps to 0. A stored id that matches no city leaves -1, which
                        // becomes 0, the first city.
                        if (foundIndex < cities.size() - 1) {
                            foundIndex++;
                        } else {
                            foundIndex = 0;
                        }

                        WidgetSettings.PrefsStore.setCityId(appContext, widgetId, cities.get(foundIndex).getId());
                    }
                }
            } else if ("pro.caltalio.miweather8.widget.action.CHANGE_LAYOUT".equals(intent.getAction())) {
                if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

                    WidgetSettings.PrefsStore.LayoutMode mode = WidgetSettings.PrefsStore.getLayoutMode(appContext, widgetId);

                    WidgetSettings.PrefsStore.LayoutMode[] modes = WidgetSettings.PrefsStore.LayoutMode.values();
                    if (modes != null) {
                        foundIndex = -1;
                        // Modes are matched by getKey rather than by identity. The same wrap rule
                        // as the city cycle applies: the last mode, or an unmatched one, moves to
                        // the first mode.
                        for (int i = 0; i < modes.length; i++) {
                            if (modes[i].getKey().equals(mode.getKey())) {
                                foundIndex = i;
                                break;
                            }
                        }
                        if (foundIndex < modes.length - 1) {
                            foundIndex++;
                        } else {
                            foundIndex = 0;
                        }

                        WidgetSettings.PrefsStore.setLayoutMode(appContext, widgetId, modes[foundIndex]);
                    }
                }
            }
        }

        // Reached for every intent, including a null intent or an unknown action, so any start of
        // the service redraws all widgets.
        updateAllWidgets();
    }

    /**
     * Looks up the units setting of the current cityData in weather_units_values and returns the
     * label at the same index in weather_units_labels. The two arrays are used as parallel arrays.
     * Returns an empty string when the value is absent. cityData must be non-null here.
     */
    public final String getUnitLabel() {
        String[] unitLabels = getResources().getStringArray(R.array.weather_units_labels);

        int li = WidgetSettings.indexOf(getResources().getStringArray(R.array.weather_units_values), IntentMatcher.getUnitsForCity(AppWidgetService_4x1w2.this, cityData.getId()));
        if (li == -1) {
            return "";
        }
        return unitLabels[li];
    }

    /**
     * Looks up the value from IntentMatcher.getSource in weather_icon_map_codes and returns the
     * entry at the same index in weather_icon_map, or an empty string if it is not listed.
     */
    public final String getWindDirection() {
        String[] wPats = getResources().getStringArray(R.array.weather_icon_map);

        int li = WidgetSettings.indexOf(getResources().getStringArray(R.array.weather_icon_map_codes),
                IntentMatcher.getSource(AppWidgetService_4x1w2.this));
        if (li == -1) {
            return "";
        }
        return wPats[li];
    }

    /**
     * Scales a base size by the widget's text percentage. Example: 150% with base 12 gives 1.5 ×
     * 12 = 18.0. A stored 0% is treated as unset and returns the base 12 unchanged. The float
     * casts keep 150/100 from truncating to 1.
     */
    public final float getTextScale(Context ctx, int scaleDp, int widgetId) {
        float selScale = ((float) WidgetSettings.PrefsStore.getTextScalePercent(ctx, widgetId) / (float) 100);
        if (selScale == 0) {
            selScale = scaleDp;
        } else {
            selScale = selScale * (float) scaleDp;
        }
        return selScale;
    }

    /**
     * Same rule as getTextScale but uses the icon percentage; renderCurrentWeather uses it for the
     * large temperature text with base 40.
     */
    public final float getIconScale(Context ctx, int scaleDp, int widgetId) {
        float selScale = (((float) WidgetSettings.PrefsStore.getIconScalePercent(ctx, widgetId)) / (float) 100);
        if (selScale == 0) {
            selScale = scaleDp;
        } else {
            selScale = selScale * (float) scaleDp;
        }
        return selScale;
    }

    /**
     * A stored city id that is not in the city list is treated as stale and cleared. An empty id
     * falls back to the first stored city and saves it back to the prefs. With no cities at all
     * the result is null. When the list is null or empty, the stored id is kept and looked up
     * directly.
     */
    public final CityData resolveCity(Context ctx, int widgetId) {
        String cityId = WidgetSettings.PrefsStore.getCityId(ctx, widgetId);

        ArrayList<CityData> cityList = CityStore.getCities(ctx, null);
        if (cityList != null && cityList.size() > 0) {
            boolean found = false;
            for (CityData citI : cityList) {
                if (citI.getId().equals(cityId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                cityId = null;
            }
        }

        CityData city;
        if (TextUtils.isEmpty(cityId)) {
            if (cityList != null && cityList.size() > 0) {
                city = cityList.get(0);
                WidgetSettings.PrefsStore.setCityId(ctx, widgetId, city.getId());
            } else {
                city = null;
            }
        } else {
            city = CityStore.getCityById(ctx, cityId);
        }

        if (city == null) {
            return null;
        }
        return city;
    }

    /**
     * Replaces the name on the resolved city object with the localized name, so callers see the
     * localized name on that object.
     */
    public final CityData loadCity(Context ctx, int widgetId) {
        CityData city = resolveCity(ctx, widgetId);
        if (city == null) {
            return null;
        }
        city.setName(CityLocalizer.localizeName(city.getId(), ctx));
        return city;
    }

    /**
     * Using the widget id as request code gives each widget its own PendingIntent.
     * FLAG_UPDATE_CURRENT refreshes the extras when an earlier one exists. Intents with different
     * actions stay distinct, so this one does not clash with the layout intent under the same
     * code.
     */
    public final PendingIntent buildCityChangeIntent(Context ctx, int widgetId) {
        Intent changeCity = new Intent("pro.caltalio.miweather8.widget.action.CHANGE_CITY");
        changeCity.setClass(ctx, AppWidgetService_4x1w2.class);
        changeCity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return PendingIntent.getService(ctx, widgetId, changeCity, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final PendingIntent buildLayoutChangeIntent(Context ctx, int widgetId) {
        Intent changeLayout = new Intent("pro.caltalio.miweather8.widget.action.CHANGE_LAYOUT");
        changeLayout.setClass(ctx, AppWidgetService_4x1w2.class);
        changeLayout.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return PendingIntent.getService(ctx, widgetId, changeLayout, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The custom time style pads the hour to two digits, and endElement appends the AM/PM marker.
     * Example for 21:05: "09:05 PM" with the custom style, "9:05 PM" without it, and "9:05" when
     * endElement is false.
     */
    public final String getTimeFormat12(Context ctx, boolean endElement) {
        if (WidgetSettings.PrefsStore.isCustomTimeStyle(ctx)) {
            return endElement ? "hh:mm a" : "hh:mm";
        }

        return endElement ? "h:mm a" : "h:mm";
    }

    /**
     * Below KitKat the pattern uses 'k' (hours 1–24) instead of 'H' (hours 0–23). The custom style
     * pads the hour to two digits.
     */
    public final String getTimeFormat24(Context ctx) {
        boolean SDKsuckscock = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;

        if (WidgetSettings.PrefsStore.isCustomTimeStyle(ctx)) {
            return SDKsuckscock ? "kk:mm" : "HH:mm";
        }

        return SDKsuckscock ? "k:mm" : "H:mm";
    }

    /**
     * Follows the system 24-hour setting; endElement only has an effect in 12-hour mode.
     */
    public final String getTimeFormat(Context ctx, boolean endElement) {
        boolean is24HourFormat = DateFormat.is24HourFormat(ctx);

        if (is24HourFormat) {
            return getTimeFormat24(ctx);
        }

        return getTimeFormat12(ctx, endElement);
    }

    /**
     * A user-chosen shortcut intent for the icon or the temperature replaces the default action,
     * which is the city's weather view from IntentFactory; each target falls back on its own.
     */
    public final void bindWeatherClicks(Context ctx, RemoteViews views, int widgetId, String cityId) {
        Intent viewWeather = IntentFactory.getCityIntent(ctx, cityId);
        Intent openWeather = WidgetSettings.PrefsStore.getShortcutIntent(ctx, "weather_icon");
        Intent openTemp = WidgetSettings.PrefsStore.getShortcutIntent(ctx, "temp");

        if (openWeather != null) {
            views.setOnClickPendingIntent(
                    R.id.weatherIcon, PendingIntent.getActivity(ctx, widgetId, openWeather, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views.setOnClickPendingIntent(
                    R.id.weatherIcon, PendingIntent.getActivity(ctx, widgetId, viewWeather, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (openTemp != null) {
            views.setOnClickPendingIntent(
                    R.id.weatherTemp, PendingIntent.getActivity(ctx, widgetId, openTemp, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views.setOnClickPendingIntent(
                    R.id.weatherTemp, PendingIntent.getActivity(ctx, widgetId, viewWeather, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * A hidden border returns early, so the tint and alpha below are set only on a visible border.
     * The alpha channel of the border colour sets both the image alpha and the view alpha.
     * Example: 0x80FFFFFF gives 128 for both.
     */
    public final void updateBorderIcon(Context ctx, RemoteViews rv, int widgetId) {
        if (!WidgetSettings.PrefsStore.isBorderVisible(ctx, widgetId)) {
            rv.setInt(R.id.border, "setVisibility", View.GONE);
            return;
        }

        WidgetSettings.PrefsStore.BorderMode mode = WidgetSettings.PrefsStore.getBorderMode(ctx, widgetId);
        int color = WidgetSettings.PrefsStore.getBorderColor(ctx, widgetId);

        if (mode == WidgetSettings.PrefsStore.BorderMode.BORDER) {
            rv.setImageViewResource(R.id.border, R.drawable.border_bg_2x1);
        } else {
            rv.setImageViewResource(R.id.border, R.drawable.transparent_border_bg_2x1);
        }

        rv.setInt(R.id.border, "setColorFilter", color);
        rv.setInt(R.id.border, "setImageAlpha", Color.alpha(color));
        rv.setInt(R.id.border, "setAlpha", Color.alpha(color));
        rv.setInt(R.id.border, "setVisibility", View.VISIBLE);
    }

    public final void bindClickIntents(Context ctx, RemoteViews views, int widgetId) {
        // Both the city name and the condition text cycle the widget to its next city.
        views.setOnClickPendingIntent(R.id.cityName, buildCityChangeIntent(ctx, widgetId));
        views.setOnClickPendingIntent(R.id.weatherCondition, buildCityChangeIntent(ctx, widgetId));
    }

    /**
     * Hides all 21 icon slots (wIconNone, wIconNA and wIcon1–wIcon19) and then shows only the
     * given one. The id passed in is shown even if it is not one of these.
     */
    public final void showOnlyIcon(RemoteViews views, int iconId) {
        views.setViewVisibility(R.id.wIconNone, View.GONE);
        views.setViewVisibility(R.id.wIconNA, View.GONE);
        views.setViewVisibility(R.id.wIcon1, View.GONE);
        views.setViewVisibility(R.id.wIcon2, View.GONE);
        views.setViewVisibility(R.id.wIcon3, View.GONE);
        views.setViewVisibility(R.id.wIcon4, View.GONE);
        views.setViewVisibility(R.id.wIcon5, View.GONE);
        views.setViewVisibility(R.id.wIcon6, View.GONE);
        views.setViewVisibility(R.id.wIcon7, View.GONE);
        views.setViewVisibility(R.id.wIcon8, View.GONE);
        views.setViewVisibility(R.id.wIcon9, View.GONE);
        views.setViewVisibility(R.id.wIcon10, View.GONE);
        views.setViewVisibility(R.id.wIcon11, View.GONE);
        views.setViewVisibility(R.id.wIcon12, View.GONE);
        views.setViewVisibility(R.id.wIcon13, View.GONE);
        views.setViewVisibility(R.id.wIcon14, View.GONE);
        views.setViewVisibility(R.id.wIcon15, View.GONE);
        views.setViewVisibility(R.id.wIcon16, View.GONE);
        views.setViewVisibility(R.id.wIcon17, View.GONE);
        views.setViewVisibility(R.id.wIcon18, View.GONE);
        views.setViewVisibility(R.id.wIcon19, View.GONE);

        views.setViewVisibility(iconId, View.VISIBLE);
    }

    /**
     * The code comes from the widget's prefs, not from any forecast item, so every row that calls
     * this gets the same slot. Codes run in steps of 5 from 50 to 150. Example: 95 selects
     * wIconNA. 100 and every unlisted code select wIconNone.
     */
    public final int getWeatherIconResource(Context ctx, int appWidgetId) {
        int conditionCode = WidgetSettings.PrefsStore.getWeatherCode(ctx, appWidgetId);

        switch (conditionCode) {
            case 50:
                return R.id.wIcon9;
            case 55:
                return R.id.wIcon8;
            case 60:
                return R.id.wIcon7;
            case 65:
                return R.id.wIcon6;
            case 70:
                return R.id.wIcon5;
            case 75:
                return R.id.wIcon4;
            case 80:
                return R.id.wIcon3;
            case 85:
                return R.id.wIcon2;
            case 90:
                return R.id.wIcon1;
            case 95:
                return R.id.wIconNA;
            case 105:
                return R.id.wIcon10;
            case 110:
                return R.id.wIcon11;
            case 115:
                return R.id.wIcon12;
            case 120:
                return R.id.wIcon13;
            case 125:
                return R.id.wIcon14;
            case 130:
                return R.id.wIcon15;
            case 135:
                return R.id.wIcon16;
            case 140:
                return R.id.wIcon17;
            case 145:
                return R.id.wIcon18;
            case 150:
                return R.id.wIcon19;
            default:
                return R.id.wIconNone;
        }
    }

    public final void renderCurrentWeather(Context ctx, RemoteViews views, WeatherData weather, int widgetId) {
        RealtimeData realtime = weather.getRealtime();

        // Without realtime data, none of this block's views are set on the fresh RemoteViews.
        if (realtime == null) {
            return;
        }

        int fgc = WidgetSettings.PrefsStore.getAccentColor(ctx, widgetId);

        // The condition name depends on whether it is daytime now, taken from today's data, and is
        // drawn as a bitmap so colour, accent, scale and shadow come from the widget settings.
        Bitmap b = WallpaperLoader.renderTextBitmap(
                WeatherData.getConditionName(
                        realtime.getIcon(), ctx,
                        WeatherData.isDaytime(ctx, weather.getToday()))
                , ColorUtils.getColorByIndex(
                        WidgetSettings.PrefsStore.getTextColorIndex(ctx, widgetId)),
                fgc, getTextScale(ctx, 12, widgetId), false,
                WidgetSettings.PrefsStore.getShadowEnabled(ctx, widgetId));
        views.setImageViewBitmap(R.id.weatherCondition, b);

        // When the alternate-temperature option is on and a feels-like value exists, it replaces
        // the measured temperature.
        String tc = WeatherData.formatTemperature(realtime.getTemperature(), ctx);
        if (WidgetSettings.DeviceUtils.isAltTempEnabled(ctx) && !TextUtils.isEmpty(realtime.getFeelsLike())) {
            tc = WeatherData.formatTemperature(realtime.getFeelsLike(), ctx);
        }
        b = WallpaperLoader.renderTextBitmap(
                ctx.getString(R.string.weather_temperature, tc),
                ColorUtils.getColorByIndex(
                        WidgetSettings.PrefsStore.getTempTextColorIndex(ctx, widgetId)),
                fgc, getIconScale(ctx, 40, widgetId), false,
                WidgetSettings.PrefsStore.getShadowEnabled(ctx, widgetId));
        views.setImageViewBitmap(R.id.weatherTemp, b);

        views.setImageViewUri(R.id.weatherIcon, WeatherIconUri.getIconUri(ctx,
                realtime.getIcon(), WeatherData.isDaytime(ctx, weather.getToday())));

        ForecastData forecastD = weather.getForecast();
        // Shows the index-0 day temperature from the daily forecast next to the current
        // temperature, and only when a forecast exists.
        if (forecastD != null) {
            b = WallpaperLoader.renderTextBitmap(
                    forecastD.getDayTemp(0, ctx),
                    ColorUtils.getColorByIndex(
                            WidgetSettings.PrefsStore.getTextColorIndex(ctx, widgetId)),
                    fgc, getTextScale(ctx, 10, widgetId), false,
                    WidgetSettings.PrefsStore.getShadowEnabled(ctx, widgetId));
            views.setImageViewBitmap(R.id.dayTemp, b);
        }
        // Tints the icon with the accent colour only when the current colour scheme enables it.
        // Otherwise 0, a fully transparent colour, is passed.
        if (ColorFilterHelper.isColorFilterEnabled(ctx,
                WidgetSettings.ColorScheme.getCurrent(ctx))) {
            views.setInt(R.id.weatherIcon, "setColorFilter", fgc);
        } else {
            views.setInt(R.id.weatherIcon, "setColorFilter", 0);
        }
    }

    public final void renderForecastDay(Context ctx, RemoteViews views, int index,
                                        String castName, String castTemp, Uri castIcon, int widgetId) {
        // Only four row containers exist, so any larger index is ignored.
        if (index >= ROW_VIEW_IDS.length) {
            return;
        }

        // Any missing part hides the whole row instead of drawing it partially.
        if (castName == null || castTemp == null || castIcon == null) {
            views.setViewVisibility(ROW_VIEW_IDS[index], View.GONE);
            return;
        }

        Bitmap b;
        final int fgc = WidgetSettings.PrefsStore.getAccentColor(ctx, widgetId);
        WidgetSettings.PrefsStore.LayoutMode mode
                = WidgetSettings.PrefsStore.getLayoutMode(ctx, widgetId);

        boolean colorFilterEnabled = ColorFilterHelper.isColorFilterEnabled(ctx,
                WidgetSettings.ColorScheme.getCurrent(ctx));

        // Each row is a separate RemoteViews inflated from wt_cast_4x1 and nested into its
        // container below.
        RemoteViews rDay = new RemoteViews(ctx.getPackageName(), R.layout.wt_cast_4x1);
        b = WallpaperLoader.renderTextBitmap(castName,
                ColorUtils.getColorByIndex(
                        WidgetSettings.PrefsStore.getTextColorIndex(ctx, widgetId)),
                fgc, getTextScale(ctx, 10, widgetId), false,
                WidgetSettings.PrefsStore.getShadowEnabled(ctx, widgetId));
        rDay.setImageViewBitmap(R.id.dayName, b);

        b = WallpaperLoader.renderTextBitmap(castTemp
                , ColorUtils.getColorByIndex(
                        WidgetSettings.PrefsStore.getTextColorIndex(ctx, widgetId)),
                fgc, getTextScale(ctx, 10, widgetId), false,
                WidgetSettings.PrefsStore.getShadowEnabled(ctx, widgetId));
        rDay.setImageViewBitmap(R.id.dayTemp, b);

        // The icon slot is chosen from the widget-wide weather code, and the URI is set on that
        // slot before showOnlyIcon makes it the only visible one.
        int rdi = getWeatherIconResource(ctx, widgetId);
        rDay.setImageViewUri(rdi, castIcon);

        // DETAILS mode always tints the generic detail icons with the accent colour; the other
        // modes tint only when the colour scheme asks for it.
        if (mode == WidgetSettings.PrefsStore.LayoutMode.DETAILS || colorFilterEnabled) {
            rDay.setInt(rdi, "setColorFilter", fgc);
        } else {
            rDay.setInt(rdi, "setColorFilter", 0);
        }

        showOnlyIcon(rDay, rdi);

        // Clearing the container first makes sure each redraw holds exactly one nested row view.
        views.removeAllViews(ROW_VIEW_IDS[index]);
        views.addView(ROW_VIEW_IDS[index], rDay);
        views.setViewVisibility(ROW_VIEW_IDS[index], View.VISIBLE);
    }

    /**
     * Draws forecast days 0–3 into the four rows, with night icons always disabled. Without
     * forecast data the rows are left untouched.
     */
    public final void renderDailyForecast(Context ctx, RemoteViews views, WeatherData weather, int widgetId) {
        ForecastData forecastD = weather.getForecast();
        if (forecastD != null) {
            for (int i = 0; i < 4; i++) {
                renderForecastDay(ctx, views, i,
                        forecastD.getDayName(i, ctx), forecastD.getDayTemp(i, ctx),
                        WeatherIconUri.getIconUri(ctx, forecastD.getDayIcon(i), false), widgetId);
            }
        }
    }

    /**
     * Returns true only when at least four upcoming items exist, and draws their time, temperature
     * and day/night icon. On false, the rows keep whatever the fresh layout holds.
     */
    public final boolean renderHourly(final Context ctx, RemoteViews views, WeatherData weatherData, int widgetId) {
        HourlyData hourlyData = weatherData.getHourly();
        if (hourlyData == null) {
            return false;
        }

        ArrayList<HourlyForecast.Item> hourlyForecasts = buildHourlyItems(ctx, weatherData);
        if (hourlyForecasts != null && hourlyForecasts.size() >= 4) {
            HourlyForecast.Item h;
            for (int i = 0; i < 4; i++) {
                h = hourlyForecasts.get(i);
                renderForecastDay(ctx, views, i, h.timeText, h.temperatureText,
                        WeatherIconUri.getIconUri(ctx, h.iconCode, h.night), widgetId);
            }
            return true;
        }

        return false;
    }

    /**
     * Fills the four rows with condition, wind, humidity and pressure. Each case replaces the
     * default icon and falls back to the no-data text when its source is missing. wData is
     * non-null here because populateViews checks it before renderContent runs.
     */
    public final void renderDetails(final Context ctx, RemoteViews views, final CityData cityData, int widgetId) {
        WeatherData wData = cityData.getWeather();
        RealtimeData rtData = wData.getRealtime();
        ForecastData fcData = wData.getForecast();

        for (int i = 0; i < 4; i++) {
            Uri iconUri = WeatherIconUri.getResourceUri(ctx, ctx.getPackageName(), R.drawable.ic_face_40dp);
            String castName = "", castTemp = "";

            switch (i) {
                case 0:
                    castName = ctx.getString(R.string.weather_condition_name);
                    if (rtData == null || TextUtils.isEmpty(rtData.getDescription())) {
                        castTemp = ctx.getString(R.string.no_data);
                    } else {
                        castTemp = ctx.getString(R.string.weather_condition_desc,
                                rtData.getDescription());
                    }
                    iconUri = WeatherIconUri.getResourceUri(ctx, ctx.getPackageName(), R.drawable.ic_question_mark_40dp);
                    break;
                case 1:
                    castName = ctx.getString(R.string.wind_conditions);
                    if (rtData == null) {
                        castTemp = ctx.getString(R.string.no_data);
                    } else {
                        castTemp = ctx.getString(R.string.wind_cond_text,
                                WeatherData.formatWindSpeed(rtData.getWindSpeed(), ctx),
                                WeatherData.formatWindDirection(rtData.getWindDirection(), ctx)
                        );
                    }
                    iconUri = WeatherIconUri.getResourceUri(ctx, ctx.getPackageName(), R.drawable.ic_wind_40dp);
                    break;
                case 2:
                    castName = ctx.getString(R.string.humidity);
                    if (fcData == null) {
                        castTemp = ctx.getString(R.string.no_data);
                    } else if (fcData.getHumidity(0) == Integer.MIN_VALUE) {
                        castTemp = ctx.getString(R.string.no_data) + "%";
                    } else {
                        castTemp = fcData.getHumidity(0) + "%";
                    }
                    iconUri = WeatherIconUri.getResourceUri(ctx, ctx.getPackageName(), R.drawable.ic_humidity_40dp);
                    break;
                case 3:
                    castName = ctx.getString(R.string.atmo_pressure);
                    if (rtData == null) {
                        castTemp = ctx.getString(R.string.no_data);
                    } else {
                        castTemp = WeatherData.formatPressureText(
                                rtData.getPressure(), rtData.getTemperature(), cityData.getUnits(), ctx);
                    }
                    iconUri = WeatherIconUri.getResourceUri(ctx, ctx.getPackageName(), R.drawable.ic_pressure_40dp);
                    break;
                case 4:
                case 5:
                    castName = null;
                    castTemp = null;
                    iconUri = null;
                    break;
            }

            renderForecastDay(ctx, views, i, castName, castTemp, iconUri, widgetId);
        }
    }

    /**
     * The current-weather block is always drawn. The four rows follow the layout mode, and any
     * other mode leaves them as the layout has them.
     */
    public final void renderContent(final Context ctx, RemoteViews views, final CityData cityData, int widgetId) {
        WeatherData wData = cityData.getWeather();

        renderCurrentWeather(ctx, views, wData, widgetId);
        WidgetSettings.PrefsStore.LayoutMode mode
                = WidgetSettings.PrefsStore.getLayoutMode(ctx, widgetId);
        if (mode == WidgetSettings.PrefsStore.LayoutMode.DAILY) {
            renderDailyForecast(ctx, views, wData, widgetId);
        } else if (mode == WidgetSettings.PrefsStore.LayoutMode.HOURLY) {
            renderHourly(ctx, views, wData, widgetId);
        } else if (mode == WidgetSettings.PrefsStore.LayoutMode.DETAILS) {
            renderDetails(ctx, views, cityData, widgetId);
        }
    }


    /**
     * Builds hourly list items from the hourly data. Item 0 is "now" (type 0) and the others are
     * forecast steps (type 2). It marks night items, formats times, sorts, keeps items from "now"
     * onward and returns them without the "now" item. Returns null when there is no weather, no
     * hourly data or a zero start time.
     */
    public final ArrayList<HourlyForecast.Item> buildHourlyItems(final Context ctx, WeatherData weatherData) {
        if (weatherData == null) {
            return null;
        }

        HourlyData hourlyData = weatherData.getHourly();
        TodayData todayData = weatherData.getToday();
        if (hourlyData == null || hourlyData.getStartTime(ctx) == 0) {
            return null;
        }

        long t;
        int timeStep = 1;

        // The "foreca" source steps in three-hour intervals; every other source steps one hour.
        if (IntentMatcher.getSource(ctx).equals("foreca")) {
            timeStep = 3;
        }

        // One extra slot is added for the current-time item at index 0.
        int count = hourlyData.getCount() + 1;
        HourlyForecast.Item[] hourlyForecasts = new HourlyForecast.Item[count];
        for (int i = 0; i < count; i++) {
            hourlyForecasts[i] = new HourlyForecast.Item();
        }

        long offset = hourlyData.getStartTime(ctx);
        int condCode;

        // Item times: index 0 is the current clock time, and index i is the start time plus i
        // steps. Example with a 3-hour step: item 1 is at start + 3h and item 2 at start + 6h.
        // Icon and temperature for item i come from hourly index i, including item 0.
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                t = System.currentTimeMillis();
            } else {
                t = (i * 60 * 60 * 1000L * timeStep) + offset;
            }
            hourlyForecasts[i].time = t;

            hourlyForecasts[i].timeText = "";
            hourlyForecasts[i].subText = "";
            condCode = hourlyData.getIconCode(i);

            hourlyForecasts[i].iconCode = condCode;
            hourlyForecasts[i].temperatureText = ctx.getString(R.string.weather_temperature,
                    WeatherData.formatTemperature(hourlyData.getTemperature(i), ctx));
            // The numeric temperature is parsed back from the formatted text, with
            // Integer.MIN_VALUE as the value when parsing fails.
            hourlyForecasts[i].temperatureValue = IntentMatcher.parseNumber(
                    WeatherData.formatTemperature(hourlyData.getTemperature(i), ctx),
                    Integer.MIN_VALUE);
            hourlyForecasts[i].type = i == 0 ? 0 : 2;
            hourlyForecasts[i].precipitation = hourlyData.getPrecipitation(i);
        }

        // Entries between sunset and the following sunrise are marked as night
        if (todayData != null) {
            long sunrise, sunset, nextSunrise, nextSunset;
            sunrise = todayData.getSunrise(ctx);
            sunset = todayData.getSunset(ctx);
            nextSunrise = todayData.getNextSunrise(ctx);
            nextSunset = todayData.getNextSunset(ctx);

            // When tomorrow's sunrise or sunset is missing (0) and today's sunrise is known, each
            // is estimated as today's value plus 24 hours.
            if (nextSunrise == 0 && todayData.getSunrise(ctx) != 0) {
                nextSunrise = sunrise + 24 * 60 * 60 * 1000L;
            }

            if (nextSunset == 0 && todayData.getSunrise(ctx) != 0) {
                nextSunset = sunset + 24 * 60 * 60 * 1000L;
            }

            // The checks run in order and later ones override earlier ones. Example with sunrise
            // 06:00 and sunset 18:00: today at 20:00 is night by the second check, and tomorrow at
            // 10:00 is day by the fourth. Times a further 24 hours ahead are judged by the last
            // two checks.
            for (int i = 0; i < count; i++) {
                if (hourlyForecasts[i].time < sunrise) {
                    hourlyForecasts[i].night = true;
                }
                if (hourlyForecasts[i].time >= sunset && hourlyForecasts[i].time < nextSunrise) {
                    hourlyForecasts[i].night = true;
                }
                if (hourlyForecasts[i].time >= sunrise && hourlyForecasts[i].time < sunset) {
                    hourlyForecasts[i].night = false;
                }
                if (hourlyForecasts[i].time >= nextSunrise && hourlyForecasts[i].time < nextSunset) {
                    hourlyForecasts[i].night = false;
                }
                if (hourlyForecasts[i].time >= nextSunset) {
                    hourlyForecasts[i].night = true;
                }
                if (hourlyForecasts[i].time >= nextSunrise + 24 * 60 * 60 * 1000L) {
                    hourlyForecasts[i].night = false;
                }
                if (hourlyForecasts[i].time >= nextSunset + 24 * 60 * 60 * 1000L) {
                    hourlyForecasts[i].night = true;
                }
            }
        }

        String wthStr;
        for (int i = 0; i < count; i++) {
            wthStr = hourlyForecasts[i].temperatureText;

            // Only items with non-empty temperature text are kept; the rest are filtered out
            // below.
            if (TextUtils.isEmpty(wthStr)) {
                hourlyForecasts[i].visible = false;
            } else {
                hourlyForecasts[i].visible = true;
            }
        }

        // Times are formatted in the hourly data's own time zone, so they read as local time at
        // the city, not on the device.
        SimpleDateFormat sdf = new SimpleDateFormat(getTimeFormat(ctx, true));
        TimeZone tz = IntentMatcher.getTimeZone(ctx, hourlyData.getTimeZoneId());
        sdf.setTimeZone(tz);

        Date d = new Date();
        for (int i = 0; i < count; i++) {
            // Only visible items whose text has not been set yet get a time string.
            if (TextUtils.isEmpty(hourlyForecasts[i].timeText) && hourlyForecasts[i].visible) {
                d.setTime(hourlyForecasts[i].time);
                hourlyForecasts[i].timeText = sdf.format(d);
            }
        }

        List<HourlyForecast.Item> tempHourlyForecasts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (hourlyForecasts[i].visible) {
                tempHourlyForecasts.add(hourlyForecasts[i]);
            }
        }

        // Uses HourlyForecast.Item's natural ordering.
        Collections.sort(tempHourlyForecasts);

        // Trims up to four entries of type 1 from each end of the sorted list.
        for (int i = 0; i < 4; i++) {
            if (!tempHourlyForecasts.isEmpty()) {
                if (tempHourlyForecasts.get(tempHourlyForecasts.size() - 1).type == 1) {
                    tempHourlyForecasts.remove(tempHourlyForecasts.size() - 1);
                }
            }
            if (!tempHourlyForecasts.isEmpty()) {
                if (tempHourlyForecasts.get(0).type == 1) {
                    tempHourlyForecasts.remove(0);
                }
            }
        }

        // Finds the current-time item (type 0) and drops every entry sorted before it; the subList
        // is a view onto the sorted list.
        int foundIndex = -1;
        for (int i = 0; i < tempHourlyForecasts.size(); i++) {
            if (tempHourlyForecasts.get(i).type == 0) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex != -1) {
            tempHourlyForecasts = tempHourlyForecasts.subList(foundIndex, tempHourlyForecasts.size());

            // Drop entries less than 30 minutes after the current one
            if (!tempHourlyForecasts.isEmpty()) {
                // Example: if "now" is 14:10, an entry at 14:30 (20 minutes later) is removed,
                // while 15:00 (50 minutes later) stays. Entries at or before "now" are removed as
                // well.
                if (tempHourlyForecasts.get(0).type == 0) {
                    for (int i = 1; i < tempHourlyForecasts.size(); i++) {
                        long diff = tempHourlyForecasts.get(i).time - tempHourlyForecasts.get(0).time;
                        if (tempHourlyForecasts.get(i).type != 1) {
                            if (diff <= 0 || diff < 30 * 60 * 1000) {
                                tempHourlyForecasts.remove(i);
                            }
                        }
                    }
                }
            }
        }

        if (!tempHourlyForecasts.isEmpty()) {
            // Integer.MIN_VALUE marks the first entry as having no precipitation value.
            tempHourlyForecasts.get(0).precipitation = Integer.MIN_VALUE;
        }

        ArrayList<HourlyForecast.Item> resultForecast = new ArrayList<>();
        // Leaves out the first entry, the current-time item, so renderHourly's four rows start
        // with the next forecast step.
        resultForecast.addAll(tempHourlyForecasts.subList(1, tempHourlyForecasts.size()));
        return resultForecast;
    }

    public final void updateAllWidgets() {
        // Each widget gets a freshly inflated layout, so nothing from a previous pass carries
        // over. loadCity must run before populateViews, which reads cityData. With no city,
        // populateViews returns early and only the border settings reach the widget.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.appwidget_4x1_w2);

            cityData = loadCity(appContext.getApplicationContext(), appWidgetId);
            updateBorderIcon(appContext, views, appWidgetId);
            populateViews(appContext, appWidgetId, views);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Draws the loading label into updateLabel. updateAppWidget with a ComponentName replaces the
     * view of every instance of the provider; appWidgetId only selects the colours and scale.
     */
    public final void renderLoading(Context context, RemoteViews views, int appWidgetId) {
        int fgc = WidgetSettings.PrefsStore.getAccentColor(context, appWidgetId);

        Bitmap b = WallpaperLoader.renderTextBitmap(
                context.getString(R.string.loadingData)
                , ColorUtils.getColorByIndex(
                        WidgetSettings.PrefsStore.getTextColorIndex(context, appWidgetId)),
                fgc, getTextScale(context, 12, appWidgetId), false,
                WidgetSettings.PrefsStore.getShadowEnabled(context, appWidgetId));
        views.setImageViewBitmap(R.id.updateLabel, b);

        AppWidgetManager.getInstance(context)
                .updateAppWidget(new ComponentName(context, AppWidgetProvider_4x1w2.class), views);
    }

    public final void populateViews(Context context, int widgetId, RemoteViews views) {
        // Without a city or weather data the views stay as the caller built them, with no text,
        // rows or click handlers.
        if (cityData == null) {
            return;
        }

        WeatherData wData = cityData.getWeather();
        if (wData == null) {
            return;
        }

        Bitmap b;
        int fgc = WidgetSettings.PrefsStore.getAccentColor(context, widgetId);

        String cName = cityData.getName();
        // The city-change click is bound only when the city name is shown, so a hidden name also
        // removes that tap target.
        if (cName != null && !TextUtils.isEmpty(cName) && WidgetSettings.PrefsStore.isCityNameVisible(context, widgetId)) {
            views.setViewVisibility(R.id.cityName, View.VISIBLE);
            b = WallpaperLoader.renderTextBitmap(cName,
                    ColorUtils.getColorByIndex(
                            WidgetSettings.PrefsStore.getTextColorIndex(context, widgetId)),
                    fgc, getTextScale(context, 12, widgetId), false,
                    WidgetSettings.PrefsStore.getShadowEnabled(context, widgetId));
            views.setImageViewBitmap(R.id.cityName, b);

            bindClickIntents(context, views, widgetId);
        } else {
            views.setViewVisibility(R.id.cityName, View.GONE);
        }

        renderContent(context, views, cityData, widgetId);

        // The default date formatter is reused but fully replaced by a pattern of the localized
        // forecast-date text, a comma and the current time format. The last-update timestamp is
        // passed as milliseconds.
        SimpleDateFormat sdf = (SimpleDateFormat) java.text.DateFormat.getDateInstance();
        String pattern = context.getString(R.string.weather_forecast_for_date)
                + ", " + getTimeFormat(context, true);
        sdf.applyPattern(pattern);

        long t = wData.getLastUpdated();

        b = WallpaperLoader.renderTextBitmap(
                context.getString(R.string.update_at, sdf.format(t))
                , ColorUtils.getColorByIndex(
                        WidgetSettings.PrefsStore.getTextColorIndex(context, widgetId)),
                fgc, getTextScale(context, 10, widgetId), false,
                WidgetSettings.PrefsStore.getShadowEnabled(context, widgetId));
        views.setImageViewBitmap(R.id.updateLabel, b);
        // The label is always rendered but hidden when the widget's date option is off.
        views.setViewVisibility(R.id.updateLabel,
                WidgetSettings.PrefsStore.isDateVisible(context, widgetId) ? View.VISIBLE : View.GONE);

        String unitLabel = getUnitLabel();
        String windLabel = getWindDirection();
        String unitsDesc = "";

        // Combines the two labels: equal labels appear once, different ones as "units, other", a
        // single non-empty one on its own, and two empty ones give an empty string.
        if (!TextUtils.isEmpty(unitLabel) && !TextUtils.isEmpty(windLabel)) {
            if (unitLabel.equals(windLabel)) {
                unitsDesc = unitLabel;
            } else {
                unitsDesc = unitLabel + ", " + windLabel;
            }
        } else if (!TextUtils.isEmpty(unitLabel)) {
            unitsDesc = unitLabel;
        } else if (!TextUtils.isEmpty(windLabel)) {
            unitsDesc = windLabel;
        }

        b = WallpaperLoader.renderTextBitmap(
                unitsDesc,
                ColorUtils.getColorByIndex(
                        WidgetSettings.PrefsStore.getTextColorIndex(context, widgetId)),
                fgc, getTextScale(context, 8, widgetId), false,
                WidgetSettings.PrefsStore.getShadowEnabled(context, widgetId));
        views.setImageViewBitmap(R.id.mileageUnit, b);

        // Click bindings come last and target this service or the city's activities, so each tap
        // starts a new pass through handleAction.
        bindWeatherClicks(context, views, widgetId, cityData.getId());
        bindUpdateClick(context, views, cityData.getId(), widgetId);
        bindLayoutClick(context, views, widgetId);
    }

    /**
     * Tapping the update label sends UPDATE_FORCE for this widget back to the service. Its request
     * code is shared with the city and layout intents, but the different action keeps it separate.
     */
    public final void bindUpdateClick(Context ctx, RemoteViews views, String cityId, int widgetId) {
        Intent updateCity = new Intent("pro.caltalio.miweather8.widget.action.UPDATE_FORCE");
        updateCity.setClass(ctx, AppWidgetService_4x1w2.class);
        updateCity.putExtra("cityID", cityId);
        updateCity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        views.setOnClickPendingIntent(R.id.updateLabel,
                PendingIntent.getService(ctx, widgetId, updateCity, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Tapping the lMode view moves the widget to its next layout mode.
     */
    public final void bindLayoutClick(Context ctx, RemoteViews views, int widgetId) {
        views.setOnClickPendingIntent(R.id.lMode, buildLayoutChangeIntent(ctx, widgetId));
    }
}
