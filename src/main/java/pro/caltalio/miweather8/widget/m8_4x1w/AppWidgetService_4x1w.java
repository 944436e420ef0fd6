/*
 * Drives a home-screen widget from an IntentService that redraws every instance of one provider's
 * widget and acts on three custom actions: force a refresh, cycle to the next stored city, and
 * cycle to the next layout mode. Each intent runs handleAction, which may change per-widget
 * preferences and then calls updateAllWidgets. For each widget id, updateAllWidgets loads the
 * city, draws the background and calls updateViews, which fills six forecast cells according to
 * the chosen layout. Text is drawn into bitmaps so that font, size scaling and shadow follow the
 * widget's preferences. The cityData field holds the city of the widget being drawn and is read by
 * getExtraLabel and setForecastCell, so loadCity must run before either of them.
 */
package pro.caltalio.miweather8.widget.m8_4x1w;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import java.util.TimeZone;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.HourlyData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.TodayData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.view.weather.hourly.HourlyForecast;

import unnamed.WidgetSettings;
import unnamed.WidgetSettings.PrefsStore;
import unnamed.WidgetSettings.PrefsStore.BorderMode;
import unnamed.WidgetSettings.PrefsStore.LayoutMode;
import unnamed.WidgetSettings.DeviceUtils;
import unnamed.WidgetSettings.ColorScheme;
import unnamed.IntentMatcher;
import unnamed.WeatherIconUri;
import unnamed.IntentFactory;
import unnamed.CityStore;
import unnamed.ColorFilterHelper;
import unnamed.WallpaperLoader;
import unnamed.ColorUtils;
import unnamed.NotificationBuilder;
import unnamed.CityLocalizer;

/**
 * Work items are handled one at a time on the IntentService worker thread, so the shared fields
 * below are not touched by two intents at once.
 */
public class AppWidgetService_4x1w extends IntentService {

    /**
     * Container views for the six forecast cells, indexed by cell number 0 to 5; setForecastCell
     * ignores any cell index past the end of this array.
     */
    public static final int[] CELL_IDS = new int[] {
            R.id.cell_1_4x1w, R.id.cell_2_4x1w, R.id.cell_3_4x1w, R.id.cell_4_4x1w, R.id.cell_5_4x1w,
            R.id.cell_6_4x1w
    };
    /**
     * Ids of every placed instance of this provider's widget, read once in onCreate;
     * updateAllWidgets loops over exactly these ids.
     */
    public int[] widgetIds;
    public AppWidgetManager appWidgetManager;
    public Context appContext;
    /**
     * City of the widget currently being drawn, replaced on each pass of updateAllWidgets; null
     * when no city could be found, in which case updateViews draws no content.
     */
    public CityData cityData = null;

    public AppWidgetService_4x1w() {
        super("AppWidgetService_4x1w");
    }

    /**
     * Gathers the widget ids, the manager and the application context before any intent is
     * handled, because handleAction relies on all three being set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ComponentName thisWidget = new ComponentName(this, AppWidgetProvider_4x1w.class);
        appWidgetManager = AppWidgetManager.getInstance(this);
        widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        appContext = this.getApplicationContext();
        // From Android 8.0 the service enters the foreground state with a notification built from
        // the channel name; startForeground is given a fixed notification id together with that
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.notificationChannel);
            Notification notification = NotificationBuilder.create(this, channelName);
            startForeground(12705, notification);
        }
    }

    @Override
    public void onDestroy() {
        // Passing true to stopForeground also removes the notification shown by onCreate.
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // Runs on the worker thread, so the preference reads and bitmap rendering below stay off
        // the main thread.
        handleAction(intent);
    }

    public void handleAction(Intent intent) {
        // With no placed widgets there is nothing to draw, so even the preference-changing actions
        // are skipped.
        if (widgetIds == null || widgetIds.length == 0) {
            return;
        }
        String action = "Got intent " + intent;
        // A null intent or an unknown action still falls through to the full redraw at the end.
        if (intent != null) {
            if ("pro.caltalio.miweather8.widget.action.UPDATE_FORCE".equals(intent.getAction())
                    && intent.hasExtra("appWidgetId")) {
                // run update
                int widgetId = intent.getIntExtra("appWidgetId",
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                // update views
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.m8_widget_4x1_w_loading);
                // showLoading pushes the loading layout to every instance of the provider, not
                // only widgetId, until updateAllWidgets redraws them all at the end of this
                // method.
                showLoading(appContext, views, widgetId);

                // findCity can store the first city as this widget's selection when the saved id
                // is stale, so the update request uses the same city the redraw will show.
                CityData cityData = findCity(appContext, widgetId);
                // force update for widgetId
                CityLocalizer.requestUpdate(appContext, cityData);
            } else if ("pro.caltalio.miweather8.widget.action.CHANGE_CITY".equals(intent.getAction())) {
                if (intent.hasExtra("appWidgetId")) {
                    int widgetId = intent.getIntExtra("appWidgetId",
                            AppWidgetManager.INVALID_APPWIDGET_ID);
                    ArrayList<CityData> cityList = CityStore.getCities(appContext, null);
                    // Cycling is skipped with zero or one city, since there is nothing to switch
                    // to.
                    if (cityList != null && cityList.size() > 1) {
                        // find current index
                        int index = -1;
                        String currentCityId = PrefsStore.getCityId(appContext, widgetId);
                        for (int idx = 0; idx < cityList.size(); idx++) {
                            if (cityList.get(idx).getId().equals(currentCityId)) {
                                index = idx;
                                break;
                            }
                        }
                        // move to next item
                        int nextIndex = 0;
                        // The next index wraps around: with three cities and the current one at
                        // index 2, 2 < 2 fails and index 0 is picked; a saved id not found in the
                        // list leaves index at -1, which also leads to index 0.
                        if (index < cityList.size() - 1) {
                            nextIndex = index + 1;
                        }
                        // select city id by new index
                        String nextCityId = cityList.get(nextIndex).getId();
                        // Only the preference changes here; the new city appears when
                        // updateAllWidgets runs below.
                        PrefsStore.setCityId(appContext, widgetId, nextCityId);
                    }
                }
            } else if ("pro.caltalio.miweather8.widget.action.CHANGE_LAYOUT".equals(intent.getAction())) {
                if (intent.hasExtra("appWidgetId")) {
                    int widgetId = intent.getIntExtra("appWidgetId",
                            AppWidgetManager.INVALID_APPWIDGET_ID);
                    LayoutMode currentMode = PrefsStore.getLayoutMode(appContext, widgetId);
                    LayoutMode[] modes = LayoutMode.values();
                    if (modes != null) {
                        // find current index
                        int index = -1;
                        for (int idx = 0; idx < modes.length; idx++) {
                            // Modes are matched by key, so the same wrap-around rule as city
                            // cycling applies: the last mode in declaration order is followed by
                            // the first.
                            if (modes[idx].getKey().equals(currentMode.getKey())) {
                                index = idx;
                                break;
                            }
                        }
                        // move to next item
                        int nextIndex = 0;
                        if (index < modes.length - 1) {
                            nextIndex = index + 1;
                        }
                        // make current by new index
                        currentMode = modes[nextIndex];
                        PrefsStore.setLayoutMode(appContext, widgetId, currentMode);
                    }
                }
            }
        }
        // Every action ends by redrawing all widgets, so a change made for one widget id is shown
        // straight away.
        updateAllWidgets();
    }

    public final void updateAllWidgets() {
        for (int widgetId : widgetIds) {
            // A fresh RemoteViews from the full layout is built per widget, so nothing set for one
            // widget carries over to the next.
            RemoteViews views = new RemoteViews(appContext.getPackageName(),
                    R.layout.m8_widget_4x1_w);

            Context applicationContext = appContext.getApplicationContext();

            // Sets the shared cityData field that updateViews, getExtraLabel and setForecastCell
            // read, so it must come before those calls.
            cityData = loadCity(applicationContext, widgetId);

            applyBackground(appContext, views, widgetId);
            updateViews(appContext, widgetId, views);

            // Instruct the widget manager to update identified widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Updates the toolbar, main content area and sets click intents.
     */
    public final void updateViews(Context context, int widgetId, RemoteViews views) {
        // Returning here leaves the freshly built layout without content, labels or click handlers
        // for this widget.
        if (cityData == null) {
            return;
        }
        WeatherData weatherData = cityData.getWeatherData();
        if (weatherData == null) {
            return;
        }

        // One text colour is used for the city name, the update-time line and the extra label.
        int txtColor = PrefsStore.getTextColor(context, widgetId);

        // render city name
        String cityName = cityData.getName();
        // The city name is drawn at base size 12 before scaling; it and the condition image only
        // get the change-city click while the name is shown.
        if (cityName != null && !TextUtils.isEmpty(cityName) && PrefsStore.isCityVisible(context, widgetId)) {
            views.setViewVisibility(R.id.cityView_4x1w, View.VISIBLE);
            views.setImageViewBitmap(
                    R.id.cityView_4x1w,
                    WallpaperLoader.renderText(cityName,
                            ColorUtils.getTypeface(PrefsStore.getFont(context, widgetId)), txtColor,
                            scaledSize(context, 12, widgetId), false, PrefsStore.isShadowEnabled(context, widgetId)));
            setClickIntents(context, views, widgetId);
        } else {
            views.setViewVisibility(R.id.cityView_4x1w, View.GONE);
        }

        fillContent(context, views, cityData, widgetId);

        // last update time
        SimpleDateFormat dtf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        String datePattern = context.getString(R.string.dateTimePattern);
        String timePattern = getTimeFormat(context, true);
        dtf.applyPattern(datePattern + ", " + timePattern);

        long lastRefreshTime = weatherData.getUpdateTime();
        String resultText = context
                .getString(R.string.updateFormatText, dtf.format(lastRefreshTime));

        // The text is always rendered into the view, and the visibility preference below decides
        // whether it is shown; that view also carries the force-update click set further down.
        views.setImageViewBitmap(
                R.id.wallpaperView,
                WallpaperLoader.renderText(resultText,
                        ColorUtils.getTypeface(PrefsStore.getFont(context, widgetId)), txtColor,
                        scaledSize(context, 10, widgetId), false, PrefsStore.isShadowEnabled(context, widgetId)));

        if (PrefsStore.isUpdateTimeVisible(context, widgetId)) {
            views.setViewVisibility(R.id.wallpaperView, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.wallpaperView, View.GONE);
        }

        // extra label
        String featuredText = getExtraLabel();
        String unitText = getUnitLabel();
        // Builds the label from the mode label and the weather-source short name: both set and
        // different gives "A, B", both equal gives just "A", only one set gives that one, neither
        // gives an empty string.
        if (!TextUtils.isEmpty(featuredText) && !TextUtils.isEmpty(unitText)) {
            if (!featuredText.equals(unitText)) {
                featuredText = featuredText + ", " + unitText;
            }
        } else if (!TextUtils.isEmpty(featuredText)) {
            // only the extra label is shown
        } else if (!TextUtils.isEmpty(unitText)) {
            featuredText = unitText;
        } else {
            featuredText = "";
        }

        // The combined label is drawn at base size 8, the smallest text on the widget.
        views.setImageViewBitmap(R.id.extraTextView_4x1w, WallpaperLoader.renderText(featuredText,
                ColorUtils.getTypeface(PrefsStore.getFont(context, widgetId)), txtColor,
                scaledSize(context, 8, widgetId), false, PrefsStore.isShadowEnabled(context, widgetId)));

        // set update button click intent
        setUpdateClick(context, views, cityData.getId(), widgetId);

        // set layout change button click intent
        setLayoutClick(context, views, widgetId);

    }

    /**
     * Looks up the city's mode in one resource array and returns the label at the same index in a
     * parallel array, so both arrays must stay in the same order; an unknown mode gives an empty
     * string.
     */
    public final String getExtraLabel() {
        String[] extraTexts = getResources().getStringArray(R.array.widgetExtraLabels);
        String[] texts = getResources().getStringArray(R.array.widgetExtraModes);
        // Reads the cityData field, so it needs loadCity to have found a city for the current
        // widget.
        int index = WidgetSettings.indexOf(texts, IntentMatcher.getCityMode(this, cityData.getId()));
        String extraText = "";
        if (index != -1) {
            extraText = extraTexts[index];
        }
        return extraText;
    }

    /**
     * Same parallel-array lookup as getExtraLabel, mapping the selected weather source to its
     * short name; an unmatched source yields an empty string.
     */
    public final String getUnitLabel() {
        String[] platformTexts = getResources().getStringArray(R.array.weatherPlatformsShort);
        String[] texts = getResources().getStringArray(R.array.weatherPlatforms);
        int index = WidgetSettings.indexOf(texts, IntentMatcher.getWeatherSource(this));
        String extraText = "";
        if (index != -1) {
            extraText = platformTexts[index];
        }
        return extraText;
    }

    /**
     * Turns a base text size into the widget's scaled size using a percentage preference: a scale
     * of 150 with base 12 gives 1.5 * 12 = 18.
     */
    public final float scaledSize(Context context, int size, int widgetId) {
        float scale = PrefsStore.getTextScale(context, widgetId) / 100f;
        // A stored scale of 0 is treated as 100%, so text never collapses to zero size.
        if (scale == 0) {
            scale = 1f;
        }
        return scale * size;
    }

    /**
     * Sets the change-city click intents.
     */
    public final void setClickIntents(Context context, RemoteViews views, int widgetId) {
        // Both the city name and the condition image carry the same change-city click for this
        // widget.
        views.setOnClickPendingIntent(R.id.cityView_4x1w, changeCityIntent(context, widgetId));
        views.setOnClickPendingIntent(R.id.condition_image, changeCityIntent(context, widgetId));
    }

    /**
     * Wraps findCity and attaches the localized title to the city before it is drawn; returns null
     * when no city is available.
     */
    public final CityData loadCity(Context context, int widgetId) {
        // find correct city
        CityData cityData = findCity(context, widgetId);

        if (cityData == null) {
            return null;
        }
        String localizedTitle = CityLocalizer.getLocalizedName(cityData.getId(), context);
        cityData.setLocalizedName(localizedTitle);
        return cityData;
    }

    /**
     * Resolves which city a widget shows, repairing the saved selection when it no longer points
     * to a stored city.
     */
    public final CityData findCity(Context context, int widgetId) {
        String currentCityId = PrefsStore.getCityId(context, widgetId);
        // check if current city is present in cities table
        ArrayList<CityData> cityList = CityStore.getCities(context, null);
        // A saved id is cleared only when a non-empty city list lacks it; with a null or empty
        // list the check is skipped and the saved id is used as is.
        if (cityList != null && cityList.size() > 0) {
            boolean exists = false;
            for (CityData cityItem : cityList) {
                if (cityItem.getId().equals(currentCityId)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                currentCityId = null;
            }
        }

        // select first city in db and set as current
        CityData cityData;
        // With no usable id the first stored city becomes this widget's city and is saved, so
        // later calls find it directly; with no cities at all the result is null.
        if (TextUtils.isEmpty(currentCityId)) {
            if (cityList != null && cityList.size() > 0) {
                cityData = cityList.get(0);
                PrefsStore.setCityId(context, widgetId, cityData.getId());
            } else {
                cityData = null;
            }
        } else {
            cityData = CityStore.getCity(context, currentCityId);
        }
        if (cityData == null) {
            return null;
        }
        return cityData;
    }

    /**
     * Picks a time pattern by the device's 12/24-hour setting; the showAmPm flag only affects the
     * 12-hour form.
     */
    public final String getTimeFormat(Context context, boolean showAmPm) {
        if (DateFormat.is24HourFormat(context)) {
            return getTimeFormat24(context);
        } else {
            return getTimeFormat12(context, showAmPm);
        }
    }

    public final String getTimeFormat12(Context context, boolean showAmPm) {
        String timeFormat;
        // The leading-zero preference doubles the hour letter: 9:05 in the evening becomes "09:05
        // PM" with "hh:mm a" and "9:05 PM" with "h:mm a".
        if (PrefsStore.showLeadingZero(context)) {
            timeFormat = "hh:mm";
        } else {
            timeFormat = "h:mm";
        }
        if (showAmPm) {
            timeFormat += " a";
        }
        return timeFormat;
    }

    public final String getTimeFormat24(Context context) {
        String timeFormat;
        // Below API level 19 the hour letter is 'k' instead of 'H'; the leading-zero preference
        // decides between the doubled and single letter as in the 12-hour form.
        boolean isPatternBC = (Build.VERSION.SDK_INT < 19); //KITKAT;
        if (PrefsStore.showLeadingZero(context)) {
            timeFormat = isPatternBC ? "kk:mm" : "HH:mm";
        } else {
            timeFormat = isPatternBC ? "k:mm" : "H:mm";
        }
        return timeFormat;
    }

    /**
     * Starts this service with CHANGE_CITY for one widget; the widget id is the request code, and
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent.
     */
    public final PendingIntent changeCityIntent(Context context, int widgetId) {
        Intent intent = new Intent("pro.caltalio.miweather8.widget.action.CHANGE_CITY");
        intent.setClass(context, AppWidgetService_4x1w.class);
        intent.putExtra("appWidgetId", widgetId);
        return PendingIntent.getService(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same shape as changeCityIntent but with CHANGE_LAYOUT; the different action keeps the two
     * PendingIntents distinct even though both use the widget id as request code.
     */
    public final PendingIntent changeLayoutIntent(Context context, int widgetId) {
        Intent intent = new Intent("pro.caltalio.miweather8.widget.action.CHANGE_LAYOUT");
        intent.setClass(context, AppWidgetService_4x1w.class);
        intent.putExtra("appWidgetId", widgetId);
        return PendingIntent.getService(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The force-update click is bound to the update-time view, so tapping that text triggers
     * UPDATE_FORCE for this widget and its current city.
     */
    public final void setUpdateClick(Context context, RemoteViews views, String cityId, int widgetId) {
        Intent intent = new Intent("pro.caltalio.miweather8.widget.action.UPDATE_FORCE");
        intent.setClass(context, AppWidgetService_4x1w.class);
        intent.putExtra("cityID", cityId);
        intent.putExtra("appWidgetId", widgetId);
        PendingIntent pendingUpdateIntent = PendingIntent.getService(context, widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.wallpaperView, pendingUpdateIntent);
    }

    public final void setLayoutClick(Context context, RemoteViews views, int widgetId) {
        PendingIntent pending = changeLayoutIntent(context, widgetId);
        views.setOnClickPendingIntent(R.id.layoutChangeButton_4x1w, pending);
    }

    /**
     * Chooses which of the icon ImageViews in the cell layout shows the weather icon, keyed by the
     * widget's icon-size preference; a value outside the listed cases keeps the default view.
     */
    public final int getWeatherIconRes(Context context, int appWidgetId) {
        int weatherIconRes = R.id.w_ico_00_3203_na;
        int widgetWeatherResultId = PrefsStore.getIconSize(context, appWidgetId);
        switch (widgetWeatherResultId) {
            case 50:
                weatherIconRes = R.id.w_ico_1231_snow;
                break;
            case 55:
                weatherIconRes = R.id.w_ico_1232_snowSun;
                break;
            case 60:
                weatherIconRes = R.id.w_ico_1233_snowCloud;
                break;
            case 65:
                weatherIconRes = R.id.w_ico_1234_snowRain;
                break;
            case 70:
                weatherIconRes = R.id.w_ico_1235_cloudy2;
                break;
            case 75:
                weatherIconRes = R.id.w_ico_1236_mostCloudy;
                break;
            case 80:
                weatherIconRes = R.id.w_ico_1237_partCloudy;
                break;
            case 85:
                weatherIconRes = R.id.w_ico_1238_cloudy;
                break;
            case 90:
                weatherIconRes = R.id.w_ico_1239_sky;
                break;
            case 95:
                weatherIconRes = R.id.w_ico_00_3200_na;
                break;
            case 105:
                weatherIconRes = R.id.w_ico_00_3202_sky;
                break;
            case 110:
                weatherIconRes = R.id.w_ico_1199_rainstorm;
                break;
            case 115:
                weatherIconRes = R.id.w_ico_1200_sun_rain_storm;
                break;
            case 120:
                weatherIconRes = R.id.w_ico_1201_rain_storm;
                break;
            case 125:
                weatherIconRes = R.id.w_ico_1202_cl_storm;
                break;
            case 130:
                weatherIconRes = R.id.w_ico_1203_sun_storm;
                break;
            case 135:
                weatherIconRes = R.id.w_ico_1204_storm;
                break;
            case 140:
                weatherIconRes = R.id.w_ico_1205_dr_storm;
                break;
            case 145:
                weatherIconRes = R.id.w_ico_1206_br_storm;
                break;
            case 150:
                weatherIconRes = R.id.w_ico_1207_tornado;
                break;
        }
        return weatherIconRes;
    }

    /**
     * Dispatches to one of three fillers by layout mode; a mode not matched here leaves the cells
     * as the layout defines them.
     */
    public final void fillContent(Context context, RemoteViews views, CityData cityData, int appWidgetId) {
        WeatherData weatherData = cityData.getWeatherData();

        LayoutMode currentMode = PrefsStore.getLayoutMode(context, appWidgetId);
        if (currentMode == LayoutMode.DAILY) {
            // forecast data
            fillDailyViews(context, views, weatherData, appWidgetId);
        } else if (currentMode == LayoutMode.HOURLY) {
            fillHourlyViews(context, views, weatherData, appWidgetId);
        } else if (currentMode == LayoutMode.DETAILS) {
            // details data
            fillDetailsViews(context, views, cityData, appWidgetId);
        }
    }

    public final void fillDetailsViews(Context context, RemoteViews views, CityData cityData,
                                       int appWidgetId) {
        WeatherData weatherData = cityData.getWeatherData();
        RealtimeData realTime = weatherData.getRealtime();
        ForecastData forecast = weatherData.getForecast();
        // Fills exactly six cells; every case from 0 to 4 replaces the default condition icon with
        // its own, and cell 5 sets all three values to null so setForecastCell hides that cell.
        for (int cell = 0; cell < 6; cell++) {
            String titleText = "";
            String secondText = "";
            Uri iconUri = WeatherIconUri.getResourceUri(context, context.getPackageName(),
                    R.drawable.widget_icon_condition);
            switch (cell) {
                case 0:
                    titleText = context.getString(R.string.feelsLike);
                    // A missing realtime block or an empty value shows the resource's no-value
                    // text instead of a formatted temperature.
                    if (realTime == null || TextUtils.isEmpty(realTime.getFeelsLike())) {
                        secondText = context.getString(R.string.noValue);
                    } else {
                        secondText = context.getString(R.string.temperatureFormat,
                                WeatherData.formatTemperature(realTime.getFeelsLike(), context));
                    }
                    iconUri = WeatherIconUri.getResourceUri(context, context.getPackageName(),
                            R.drawable.m8_fw_op_icon_thermometer);
                    break;
                case 1:
                    titleText = context.getString(R.string.dewPoint);
                    if (realTime == null || TextUtils.isEmpty(realTime.getDewPoint())) {
                        secondText = context.getString(R.string.noValue);
                    } else {
                        secondText = context.getString(R.string.temperatureFormat,
                                WeatherData.formatTemperature(realTime.getDewPoint(), context));
                    }
                    iconUri = WeatherIconUri.getResourceUri(context, context.getPackageName(),
                            R.drawable.m8_fw_op_icon_drop);
                    break;
                case 2:
                    titleText = context.getString(R.string.windSpeed);
                    if (realTime == null) {
                        secondText = context.getString(R.string.noValue);
                    } else {
                        secondText = context.getString(R.string.windSpeedFormat,
                                WeatherData.formatWindDirection(realTime.getWindDirection(), context),
                                WeatherData.formatWindSpeed(realTime.getWindSpeed(), context));
                    }
                    iconUri = WeatherIconUri.getResourceUri(context, context.getPackageName(),
                            R.drawable.m8_fw_op_icon_wind);
                    break;
                case 3:
                    titleText = context.getString(R.string.precipitationHeader);
                    if (forecast == null) {
                        secondText = context.getString(R.string.noValue);
                    } else {
                        // A precipitation of Integer.MIN_VALUE for the first day means no value;
                        // the percent sign is appended in both cases.
                        secondText = (forecast.getPrecipitation(0) == Integer.MIN_VALUE
                                ? context.getString(R.string.noValue) : forecast.getPrecipitation(0)) + "%";
                    }
                    iconUri = WeatherIconUri.getResourceUri(context, context.getPackageName(),
                            R.drawable.m8_fw_op_icon_humidity);
                    break;
                case 4:
                    titleText = context.getString(R.string.sunriseCaption);
                    if (realTime == null) {
                        secondText = context.getString(R.string.noValue);
                    } else {
                        secondText = WeatherData.formatCondition(realTime.getConditionCode(),
                                realTime.getTemperature(), cityData.getLocationKey(), context);
                    }
                    iconUri = WeatherIconUri.getResourceUri(context, context.getPackageName(),
                            R.drawable.m8_fw_op_icon_sunrise);
                    break;
                case 5:
                    titleText = null;
                    secondText = null;
                    iconUri = null;
                    break;
                default:
                    break;
            }
            setForecastCell(context, views, cell, titleText, secondText, iconUri, appWidgetId);
        }
    }

    /**
     * Returns false, leaving the cells untouched, when there is no hourly data or fewer than six
     * items remain after buildHourlyList; otherwise the first six items fill the cells in order.
     */
    public final boolean fillHourlyViews(Context context, RemoteViews views, WeatherData weatherData,
                                         int appWidgetId) {
        HourlyData data = weatherData.getHourly();
        if (data != null) {
            ArrayList<HourlyForecast.Item> items = buildHourlyList(context, weatherData);
            if (items != null && items.size() >= 6) {
                for (int cell = 0; cell < 6; cell++) {
                    HourlyForecast.Item item = items.get(cell);
                    // The day or night icon comes from each item's isNight flag computed in
                    // buildHourlyList.
                    Uri iconUri = WeatherIconUri.getWeatherIcon(context, item.weatherType, item.isNight);
                    setForecastCell(context, views, cell, item.timeText, item.temperatureText, iconUri,
                            appWidgetId);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds hourly items from the stored hourly data with an extra first slot for the current
     * moment, marks day and night from sunrise and sunset, formats times in the city's time zone,
     * then trims the list so it starts with the forecast entries after now.
     */
    public final ArrayList<HourlyForecast.Item> buildHourlyList(Context context, WeatherData weatherData) {
        // check data
        if (weatherData == null) {
            return null;
        }
        HourlyData data = weatherData.getHourly();
        TodayData today = weatherData.getToday();
        // A start time of 0 means no usable hourly data, and null is returned.
        if (data == null || data.getStartTime(context) == 0L) {
            return null;
        }
        // read info to structures
        int delta = 1;
        String extendedWeather = IntentMatcher.getWeatherSource(context);
        // For this weather source each hourly step is three hours instead of one.
        if (extendedWeather.equals("foreca")) {
            delta = 3;
        }
        // fill first null structure
        int length = data.getCount() + 1;
        HourlyForecast.Item[] items = new HourlyForecast.Item[length];
        for (int idx = 0; idx < length; idx++) {
            items[idx] = new HourlyForecast.Item();
        }
        // base time
        long baseTime = data.getStartTime(context);
        for (int i = 0; i < length; i++) {
            // Slot 0 takes the current clock time and slot i takes baseTime + i * delta hours:
            // with delta 3, slot 2 lands at baseTime + 6 h, and with delta 1, slot 1 lands at
            // baseTime + 1 h.
            items[i].time = (i == 0 ? System.currentTimeMillis() : baseTime + i * 60L * 60L
                    * 1000L * delta);
            items[i].timeText = "";
            items[i].dateText = "";
            items[i].weatherType = data.getWeatherType(i);
            items[i].temperatureText = context.getString(
                    R.string.temperatureFormat,
                    WeatherData.formatTemperature(data.getTemperature(i), context));
            // The numeric temperature is parsed back from the formatted string, with
            // Integer.MIN_VALUE when that fails.
            items[i].temperatureValue = IntentMatcher.parseInt(
                    WeatherData.formatTemperature(data.getTemperature(i), context),
                    Integer.MIN_VALUE);
            // Type 0 marks the current-moment slot and type 2 a forecast slot; the trimming steps
            // below rely on these values.
            items[i].type = (i == 0 ? 0 : 2);
            items[i].extraValue = data.getExtraValue(i);
        }

        if (today != null) {
            // fill highlights
            long today_sunrise = today.getSunriseToday(context);
            long today_sunset = today.getSunsetToday(context);
            long tomorrow_sunrise = today.getSunriseTomorrow(context);
            long tomorrow_sunset = today.getSunsetTomorrow(context);
            // When tomorrow's times are missing they are estimated as today's plus 86,400,000 ms
            // (one day); both fallbacks are only applied when today's sunrise is known.
            if (tomorrow_sunrise == 0 && today.getSunriseToday(context) != 0) {
                tomorrow_sunrise = today_sunrise + 24 * 60 * 60 * 1000;
            }
            if (tomorrow_sunset == 0 && today.getSunriseToday(context) != 0) {
                tomorrow_sunset = today_sunset + 24 * 60 * 60 * 1000;
            }
            // The rules run in order and a later match overrides an earlier one. With sunrise
            // 06:00 and sunset 18:00 on both days: 20:00 today is night, 10:00 tomorrow is day,
            // 19:00 tomorrow is night, and 07:00 the day after is first set to night and then back
            // to day by the shifted-sunrise rule.
            for (int i = 0; i < length; i++) {
                if (items[i].time < today_sunrise) {
                    items[i].isNight = true;
                }
                if (items[i].time >= today_sunset && items[i].time < tomorrow_sunrise) {
                    items[i].isNight = true;
                }
                if (items[i].time >= today_sunrise && items[i].time < today_sunset) {
                    items[i].isNight = false;
                }
                if (items[i].time >= tomorrow_sunrise && items[i].time < tomorrow_sunset) {
                    items[i].isNight = false;
                }
                if (items[i].time >= tomorrow_sunset) {
                    items[i].isNight = true;
                }
                if (items[i].time >= tomorrow_sunrise + 24 * 60 * 60 * 1000) {
                    items[i].isNight = false;
                }
                if (items[i].time >= tomorrow_sunset + 24 * 60 * 60 * 1000) {
                    items[i].isNight = true;
                }
            }
        }
        // An item is shown only if it has temperature text.
        for (int idx = 0; idx < length; idx++) {
            if (TextUtils.isEmpty(items[idx].temperatureText)) {
                items[idx].visible = false;
            } else {
                items[idx].visible = true;
            }
        }
        // fill time values
        SimpleDateFormat timeFormat = new SimpleDateFormat(getTimeFormat(context, true));
        TimeZone tz = IntentMatcher.getTimeZone(context, data.getTimeZoneId());
        timeFormat.setTimeZone(tz);
        Date date = new Date();
        for (int i = 0; i < length; i++) {
            // One Date object is reused for every item, and only visible items without text are
            // formatted.
            if (TextUtils.isEmpty(items[i].timeText) && items[i].visible) {
                date.setTime(items[i].time);
                items[i].timeText = timeFormat.format(date);
            }
        }
        // take needed items
        ArrayList<HourlyForecast.Item> filledItems = new ArrayList<HourlyForecast.Item>();
        for (HourlyForecast.Item item : items) {
            if (item.visible) {
                filledItems.add(item);
            }
        }
        // remove overlap
        Collections.sort(filledItems);
        // remove up to 4 items of type 1 from both ends
        for (int i = 0; i < 4; i++) {
            if (!filledItems.isEmpty()
                    && filledItems.get(filledItems.size() - 1).type == 1) {
                filledItems.remove(filledItems.size() - 1);
            }
            if (!filledItems.isEmpty() && filledItems.get(0).type == 1) {
                filledItems.remove(0);
            }
        }
        // leave only forecast
        int firstNormalIndex = 0;
        // Everything before the first type-0 item is dropped; if none is found the index stays 0
        // and nothing is removed.
        for (int i = 0; i < filledItems.size(); i++) {
            if (filledItems.get(i).type == 0) {
                firstNormalIndex = i;
                break;
            }
        }
        filledItems = new ArrayList<HourlyForecast.Item>(filledItems.subList(firstNormalIndex,
                filledItems.size()));

        // drop items closer than half an hour to the first one
        if (!filledItems.isEmpty() && filledItems.get(0).type == 0) {
            for (int i = 1; i < filledItems.size(); i++) {
                long delta2 = filledItems.get(i).time - filledItems.get(0).time;
                if (filledItems.get(i).type != 1 && (delta2 <= 0L || delta2 < 1800000L)) {
                    filledItems.remove(i);
                }
            }
        }
        if (!filledItems.isEmpty()) {
            // The first item's extra value is cleared to Integer.MIN_VALUE before the list is
            // copied.
            filledItems.get(0).extraValue = Integer.MIN_VALUE;
        }
        ArrayList<HourlyForecast.Item> newList = new ArrayList<>();
        // The returned list leaves out the first item, so it begins with the first remaining
        // forecast entry after now.
        newList.addAll(filledItems.subList(1, filledItems.size()));

        return newList;
    }

    /**
     * Cell 0 shows current conditions and cells 1 to 5 show the forecast days at the same index;
     * without forecast data no cell is filled.
     */
    public final void fillDailyViews(Context context, RemoteViews views, WeatherData weatherData,
                                     int appWidgetId) {
        ForecastData forecast = weatherData.getForecast();
        if (forecast != null) {
            for (int idx = 0; idx < 6; idx++) {
                if (idx == 0) {
                    // first forecast is realtime
                    RealtimeData realTime = weatherData.getRealtime();
                    // Without realtime data cell 0 is not set at all and keeps whatever the layout
                    // shows.
                    if (realTime != null) {
                        String condition = WeatherData.formatTemperature(realTime.getTemperature(), context);
                        // The feels-like value replaces the actual temperature only when the
                        // device setting enables it and the value is present.
                        if (DeviceUtils.isFeelsLikeEnabled(context) && !TextUtils.isEmpty(realTime.getFeelsLike())) {
                            condition = WeatherData.formatTemperature(realTime.getFeelsLike(), context);
                        }
                        // The temperature range for forecast day 0 goes under the current
                        // temperature, and the icon uses day or night from today's data.
                        String temperature = forecast.getTemperatureRange(0, context);
                        Uri iconUri = WeatherIconUri.getWeatherIcon(context, realTime.getWeatherType(),
                                WeatherData.isNight(context, weatherData.getToday()));
                        setForecastCell(context, views, idx, context.getString(R.string.temperatureFormat, condition), temperature, iconUri,appWidgetId);
                    }
                } else {
                    String day = forecast.getDayName(idx, context);
                    String temperature = forecast.getTemperatureRange(idx, context);
                    // Forecast days always use the daytime icon, since isNight is passed as false.
                    Uri iconUri = WeatherIconUri.getWeatherIcon(context, forecast.getWeatherType(idx), false);
                    setForecastCell(context, views, idx, day, temperature, iconUri,appWidgetId);
                }
            }
        }
    }

    /**
     * Draws the loading text at base size 12 into the update-time view of the given views and
     * pushes them to all instances of the provider; the widgetId only selects the colour, font,
     * size and shadow preferences.
     */
    public final void showLoading(Context context, RemoteViews views, int widgetId) {
        int txtColor = PrefsStore.getTextColor(context, widgetId);
        String loadingText = context.getString(R.string.loadingMessage);
        views.setImageViewBitmap(
                R.id.wallpaperView,
                WallpaperLoader.renderText(loadingText,
                        ColorUtils.getTypeface(PrefsStore.getFont(context, widgetId)), txtColor,
                        scaledSize(context, 12, widgetId), false, PrefsStore.isShadowEnabled(context, widgetId)));
        ComponentName thisWidget = new ComponentName(context, AppWidgetProvider_4x1w.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, views);
    }

    /**
     * Builds one forecast cell as a nested RemoteViews and places it in the cell container; any
     * null text or icon hides the cell instead.
     */
    public final void setForecastCell(Context context, RemoteViews views, int cell, String top,
                                      String bottom, Uri iconUri, int appWidgetId) {
        if (cell >= CELL_IDS.length) {
            return;
        }

        if (top == null || bottom == null || iconUri == null) {
            views.setViewVisibility(CELL_IDS[cell], View.GONE);
            return;
        }

        int txtColor = PrefsStore.getTextColor(context, appWidgetId);
        LayoutMode currentMode = PrefsStore.getLayoutMode(context, appWidgetId);
        // A colour filter on the current scheme makes icons take the text colour in every mode,
        // not only in details mode.
        boolean filterIsSet = ColorFilterHelper.isFilterSet(context,
                ColorScheme.getScheme(context));

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.m8_widget_4x1_cell_fixed);

        // Both lines of a cell are rendered at base size 10 with the widget's font, colour and
        // shadow preferences.
        rv.setImageViewBitmap(R.id.hourItemView,
                WallpaperLoader.renderText(top, ColorUtils.getTypeface(PrefsStore.getFont(context, appWidgetId)),
                        txtColor, scaledSize(context, 10, appWidgetId), false,
                        PrefsStore.isShadowEnabled(context, appWidgetId)));
        rv.setImageViewBitmap(R.id.tempHourItemView,
                WallpaperLoader.renderText(bottom, ColorUtils.getTypeface(PrefsStore.getFont(context, appWidgetId)),
                        txtColor, scaledSize(context, 10, appWidgetId), false,
                        PrefsStore.isShadowEnabled(context, appWidgetId)));

        // set visible concrete image id
        int imageId = getWeatherIconRes(context, appWidgetId);
        // The icon goes into the ImageView chosen by getWeatherIconRes; in daily and hourly modes
        // without a scheme filter the colour filter is set to 0 so the icon keeps its own colours,
        // otherwise it is tinted with the text colour.
        rv.setImageViewUri(imageId, iconUri);
        if (currentMode != LayoutMode.DETAILS && !filterIsSet) {
            rv.setInt(imageId, "setColorFilter", 0);
        } else {
            rv.setInt(imageId, "setColorFilter", txtColor);
        }

        // Only the chosen icon view stays visible in this cell.
        hideAllCells(rv, imageId);

        // Old children are removed first so repeated redraws do not stack several cells in the
        // same container.
        views.removeAllViews(CELL_IDS[cell]);
        views.addView(CELL_IDS[cell], rv);
        views.setViewVisibility(CELL_IDS[cell], View.VISIBLE);

        // Only the first cell opens the city; it reads the cityData field, so that field must hold
        // the current widget's city.
        if (cell == 0) {
            setCityClick(context, views, CELL_IDS[cell], appWidgetId, cityData.getId());
        }
    }

    /**
     * Hides every icon view in the cell layout and then shows only imageId; a new icon view added
     * to the layout must also be added to this list and to getWeatherIconRes.
     */
    public final void hideAllCells(RemoteViews views, int imageId) {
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
        views.setViewVisibility(R.id.w_ico_1199_rainstorm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1200_sun_rain_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1201_rain_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1202_cl_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1203_sun_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1204_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1205_dr_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1206_br_storm, View.GONE);
        views.setViewVisibility(R.id.w_ico_1207_tornado, View.GONE);

        // This comes after all the hides, so the chosen view ends up visible even when it appears
        // in the list above.
        views.setViewVisibility(imageId, View.VISIBLE);
    }

    public final void setCityClick(Context context, RemoteViews views, int viewId, int requestCode,
                                   String cityId) {
        // set click intent
        Intent intent = IntentFactory.createCityIntent(context, cityId);
        // Both preference intents are looked up under fixed keys and are shared by all widgets,
        // not stored per widget.
        Intent xClickIntent = PrefsStore.getClickIntent(context, "weather_icon");
        Intent tClickIntent = PrefsStore.getClickIntent(context, "temp");

        // Both pairs target the same view: the "temp" intent if set, otherwise the "weather_icon"
        // intent if set, otherwise the city intent. The request code is the widget id.
        if (xClickIntent != null) {
            // When the same view gets several click intents, the one applied last takes effect,
            // which is why the second block only rebinds the city intent when neither preference
            // intent is set.
            views.setOnClickPendingIntent(
                    viewId,
                    PendingIntent.getActivity(context, requestCode, xClickIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views.setOnClickPendingIntent(
                    viewId,
                    PendingIntent.getActivity(context, requestCode, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }

        if (tClickIntent != null) {
            views.setOnClickPendingIntent(
                    viewId,
                    PendingIntent.getActivity(context, requestCode, tClickIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (xClickIntent == null) {
            views.setOnClickPendingIntent(
                    viewId,
                    PendingIntent.getActivity(context, requestCode, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Draws the widget frame from the background preferences, or hides it entirely when the
     * background is turned off.
     */
    public final void applyBackground(Context context, RemoteViews views, int widgetId) {
        if (!PrefsStore.isBackgroundVisible(context, widgetId)) {
            views.setInt(R.id.widget_border, "setVisibility", View.GONE);
            return;
        }
        BorderMode borderMode = PrefsStore.getBorderMode(context, widgetId);
        int backgroundColor = PrefsStore.getBackgroundColor(context, widgetId);
        // Only BORDER gets the solid drawable; every other mode uses the dotted one.
        if (borderMode == BorderMode.BORDER) {
            views.setImageViewResource(R.id.widget_border, R.drawable.widget_border);
        } else {
            views.setImageViewResource(R.id.widget_border, R.drawable.widget_border_dotted);
        }
        // The colour tints the drawable, and its alpha channel is applied as image alpha and as
        // view alpha: for 0x80FFFFFF both are set to 128.
        views.setInt(R.id.widget_border, "setColorFilter", backgroundColor);
        views.setInt(R.id.widget_border, "setImageAlpha", Color.alpha(backgroundColor));
        views.setInt(R.id.widget_border, "setAlpha", Color.alpha(backgroundColor));
        // The frame is made visible again here because an earlier pass may have hidden it when the
        // background was turned off.
        views.setInt(R.id.widget_border, "setVisibility", View.VISIBLE);
    }
}
