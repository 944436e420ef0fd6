/*
 * Renders each instance of a 4x2 weather widget and reacts to taps on it, running as an
 * IntentService that handles one intent at a time on its worker thread. Each intent goes through
 * handleAction, which may first show an update message in the header, move the widget to the next
 * stored city, or cycle its layout mode, and then redraws the widgets through updateAllWidgets.
 * For each widget id, the city and its weather are loaded into the shared city field, and
 * updateBorder and updateViews build a fresh RemoteViews holding the layout-dependent detail rows,
 * six forecast rows, the header and the condition text, with all text drawn as bitmaps. Per-widget
 * settings come from PrefsStore, and taps are sent back to this service or to activities through
 * PendingIntents whose request code is the widget id.
 */
package pro.caltalio.miweather8.widget.m8_4x2dh;

import android.app.IntentService;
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
import java.util.Iterator;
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

import unnamed.WidgetSettings;
import unnamed.WidgetSettings.PrefsStore;
import unnamed.IntentMatcher;
import unnamed.WeatherIconUri;
import unnamed.IntentFactory;
import unnamed.TimeZoneHelper;
import unnamed.CityStore;
import unnamed.ColorFilterHelper;
import unnamed.WallpaperLoader;
import unnamed.ColorUtils;
import unnamed.NotificationBuilder;
import unnamed.CityLocalizer;

public class AppWidgetService_4x2dh extends IntentService {
    /**
     * Set in onCreate and used by updateAllWidgets to push each widget's finished RemoteViews.
     */
    public AppWidgetManager appWidgetManager;
    /**
     * Application context taken in onCreate; handleAction and updateAllWidgets pass it to every
     * helper instead of the service itself.
     */
    public Context appContext;
    /**
     * Ids of this provider's widgets, read once in onCreate. If it is null or empty, handleAction
     * returns without handling the intent or redrawing anything.
     */
    public int[] widgetIds;
    /**
     * City being drawn right now. updateAllWidgets replaces it for each widget before calling
     * updateViews, and updateViews, getConditionText, fillForecastRow and fillDetailRow read it,
     * so they depend on that order. It is null when no city could be found for the widget.
     */
    public CityData city = null;

    /**
     * Container views for the detail rows, indexed by the row index passed to fillDetailRow. Six
     * entries, so rows 0 to 5 can be filled and a higher index is ignored.
     */
    public static final int[] rowViewIds = {
            R.id.widget_row_1,
            R.id.widget_row_2,
            R.id.widget_row_3,
            R.id.widget_row_4,
            R.id.widget_row_5,
            R.id.widget_row_forecast
    };

    /**
     * Container views for the forecast rows, indexed by the row index passed to fillForecastRow.
     * The same six-row limit applies.
     */
    public static final int[] forecastRowIds = {
            R.id.widget_row_hourly_1,
            R.id.widget_row_hourly_2,
            R.id.widget_row_hourly_3,
            R.id.widget_row_hourly_4,
            R.id.widget_row_hourly_5,
            R.id.widget_row_hourly_forecast
    };

    public AppWidgetService_4x2dh() {
        // The name passed to IntentService is used for its worker thread.
        super("AppWidgetService_4x2dh");
    }

    /**
     * Tapping the header sends UPDATE_FORCE with this widget's id back to this service. The widget
     * id is the request code, so each widget keeps its own PendingIntent, and FLAG_UPDATE_CURRENT
     * refreshes the extras of an existing one.
     */
    public final void setForceUpdateIntent(Context context, RemoteViews remoteViews, String cityID, int appWidgetId) {
        Intent i = new Intent("pro.caltalio.miweather8.widget.action.UPDATE_FORCE");
        i.setClass(context, AppWidgetService_4x2dh.class);
        i.putExtra("cityID", cityID);
        i.putExtra("appWidgetId", appWidgetId);
        remoteViews.setOnClickPendingIntent(R.id.header, PendingIntent.getService(context, appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Draws the update-time message into the header at base size 12 (see getScale), using this
     * widget's font, color and shadow settings.
     */
    public final void updateHeaderBitmap(Context context, RemoteViews remoteViews, int appWidgetId) {
        int textColor = WidgetSettings.PrefsStore.getTextColor(context, appWidgetId);
        remoteViews.setImageViewBitmap(R.id.header, WallpaperLoader.renderText(
                context.getString(R.string.updateTime),
                ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, appWidgetId)),
                textColor,
                this.getScale(context, 12, appWidgetId),
                false,
                WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)
        ));
        // Updating by ComponentName gives these header-only views to every instance of the
        // provider, not just appWidgetId. handleAction then calls updateAllWidgets, which puts the
        // full layouts back.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, AppWidgetProvider_4x2dh.class), remoteViews);
    }

    /**
     * Only the daily forecast rows are filled here. cityData must carry weather data, because
     * fillForecastDays dereferences it.
     */
    public final void fillForecast(Context context, RemoteViews widget, CityData cityData, int appWidgetId) {
        WeatherData weatherData = cityData.getWeatherData();
        this.fillForecastDays(context, widget, weatherData, appWidgetId);
    }

    /**
     * HOURLY and DETAILS have their own fillers, and any other mode uses the default layout.
     * fillHourlyLayout's boolean is ignored, so when fewer than six hourly items exist, the rows
     * stay as the freshly inflated layout has them.
     */
    public final void fillByLayout(Context context, RemoteViews widget, CityData cityData, int appWidgetId) {
        WeatherData weatherData = cityData.getWeatherData();
        PrefsStore.LayoutMode layoutType = PrefsStore.getLayoutMode(context, appWidgetId);
        if (layoutType == PrefsStore.LayoutMode.HOURLY) {
            this.fillHourlyLayout(context, widget, weatherData, appWidgetId);
        } else if (layoutType == PrefsStore.LayoutMode.DETAILS) {
            this.fillDetailsLayout(context, widget, cityData, appWidgetId);
        } else {
            this.fillDefaultLayout(context, widget, cityData, appWidgetId);
        }
    }

    /**
     * Shows or hides the border overlay. The int 8 used for visibility is View.GONE and the int 0
     * is View.VISIBLE.
     */
    public final void updateBorder(Context context, RemoteViews widget, int appWidgetId) {
        if (!WidgetSettings.PrefsStore.isBorderEnabled(context, appWidgetId)) {
            widget.setInt(R.id.widget_border_overlay, "setVisibility", 8);
        } else {
            int color = PrefsStore.getBorderColor(context, appWidgetId);
            // BORDER mode picks the border drawable, and any other mode picks the glow drawable.
            if (PrefsStore.getBorderMode(context, appWidgetId) == PrefsStore.BorderMode.BORDER) {
                widget.setImageViewResource(R.id.widget_border_overlay, R.drawable.widget_border);
            } else {
                widget.setImageViewResource(R.id.widget_border_overlay, R.drawable.widget_glow);
            }
            // The whole color tints the image, while its alpha channel also sets image and view
            // alpha. For example, 0x80FF0000 gives alpha 128 on both.
            widget.setInt(R.id.widget_border_overlay, "setColorFilter", color);
            widget.setInt(R.id.widget_border_overlay, "setImageAlpha", Color.alpha(color));
            widget.setInt(R.id.widget_border_overlay, "setAlpha", Color.alpha(color));
            widget.setInt(R.id.widget_border_overlay, "setVisibility", 0);
        }
    }

    /**
     * Applies the intent's action for one widget, then redraws the widgets. Intents without an
     * appWidgetId extra, unknown actions and a null intent skip straight to the redraw.
     */
    public void handleAction(Intent intent) {
        if (this.widgetIds != null && this.widgetIds.length != 0) {
            String logMsg = "Got intent " + intent;
            if (intent != null) {
                if ("pro.caltalio.miweather8.widget.action.UPDATE_FORCE".equals(intent.getAction())
                        && intent.hasExtra("appWidgetId")) {
                    // The header goes on first and a weather refresh is then requested for the
                    // widget's city. findCityForWidget may itself store the first city when the
                    // saved id is not in the list.
                    int appWidgetId = intent.getIntExtra("appWidgetId", 0);
                    RemoteViews header = new RemoteViews(this.appContext.getPackageName(), R.layout.appwidget_update_header);
                    updateHeaderBitmap(this.appContext, header, appWidgetId);
                    CityLocalizer.requestUpdate(this.appContext, this.findCityForWidget(this.appContext, appWidgetId));
                } else {
                    boolean changeCity =
                            "pro.caltalio.miweather8.widget.action.CHANGE_CITY".equals(intent.getAction());
                    // selected starts at -1, so if the current city id is not in the list, the
                    // increment below moves to index 0.
                    int selected = -1;
                    int i = 0;
                    if (changeCity && intent.hasExtra("appWidgetId")) {
                        final int appWidgetId = intent.getIntExtra("appWidgetId", 0);
                        ArrayList<CityData> cities = CityStore.getCities(appContext, null);
                        // At least two cities are needed to cycle. With one city or none, the
                        // stored city is left alone.
                        if (cities != null && cities.size() > 1) {
                            for (i = 0; i < cities.size(); ++i) {
                                if (cities.get(i).getId().equals(PrefsStore.getCityId(appContext, appWidgetId))) {
                                    selected = i;
                                    break;
                                }
                            }
                            // Moves to the next city and wraps around. With 3 cities and the
                            // current one at index 2, selected becomes 0.
                            if (selected < cities.size() - 1) {
                                ++selected;
                            } else {
                                selected = 0;
                            }
                            PrefsStore.setCityId(appContext, appWidgetId, cities.get(selected).getId());
                        }
                    } else if ("pro.caltalio.miweather8.widget.action.CHANGE_LAYOUT".equals(intent.getAction())
                            && intent.hasExtra("appWidgetId")) {
                        int appWidgetId = intent.getIntExtra("appWidgetId", 0);
                        PrefsStore.LayoutMode currentLayout = PrefsStore.getLayoutMode(appContext, appWidgetId);
                        // Cycles through LayoutMode values in declaration order, matching the
                        // current mode by key. It wraps to the first mode after the last, the same
                        // way as the city cycle.
                        PrefsStore.LayoutMode[] layouts = PrefsStore.LayoutMode.values();
                        if (layouts != null) {
                            for (i = 0; i < layouts.length; ++i) {
                                if (layouts[i].getKey().equals(currentLayout.getKey())) {
                                    selected = i;
                                    break;
                                }
                            }
                            if (selected < layouts.length - 1) {
                                ++selected;
                            } else {
                                selected = 0;
                            }
                            PrefsStore.setLayoutMode(appContext, appWidgetId, layouts[selected]);
                        }
                    }
                }
            }

            // Runs after every branch above, so a tap redraws all widgets with the new city or
            // layout.
            updateAllWidgets();
        }
    }

    /**
     * Turns the hourly data into display items: the current conditions first, then one item per
     * hourly step. Each item gets a day or night flag and formatted text, and the list is sorted
     * and trimmed. The current item is dropped from the returned list. Returns null when
     * weatherData or its hourly data is missing or has no start time.
     */
    public final ArrayList<HourlyForecast.HourItem> buildHourlyForecasts(Context context, WeatherData weatherData) {
        int forecastsCount;
        WeatherData localWeather;
        if (weatherData == null) {
            return null;
        }
        localWeather = weatherData;
        HourlyData hourlyData = localWeather.getHourly();
        TodayData now_info = localWeather.getToday();
        if (hourlyData != null) {
            // A start time of 0 means there is no usable hourly series.
            if (hourlyData.getStartTime(context) == 0L) {
                return null;
            }
            // this source delivers forecasts in 3-hour steps
            if (IntentMatcher.getSource(context).equals("foreca")) {
                forecastsCount = 3;
            } else {
                forecastsCount = 1;
            }
            // getLastIndex is inclusive, so a last index of 23 gives 24 items.
            int hourCount = hourlyData.getLastIndex() + 1;
            HourlyForecast.HourItem[] forecast_hours = new HourlyForecast.HourItem[hourCount];
            int i;
            for (i = 0; i < hourCount; ++i) {
                forecast_hours[i] = new HourlyForecast.HourItem();
            }
            long startTime = hourlyData.getStartTime(context);
            for (i = 0; i < hourCount; ++i) {
                // Item 0 is stamped with the present time and item i with start plus i steps. For
                // example, with 3-hour steps and a 12:00 start, item 2 is at 18:00.
                forecast_hours[i].time = (i == 0)
                        ? System.currentTimeMillis()
                        : i * 60L * 60L * 1000L * forecastsCount + startTime;
                forecast_hours[i].timeText = "";
                forecast_hours[i].label = "";
                forecast_hours[i].weatherType = hourlyData.getWeatherType(i);
                forecast_hours[i].tempText = context.getString(R.string.hourFormat,
                        WeatherData.formatTemperature(hourlyData.getTemperature(i), context));

                // The numeric temperature is parsed back from the formatted text and falls back to
                // Integer.MIN_VALUE when that text does not parse.
                forecast_hours[i].temperature = IntentMatcher.parseInt(WeatherData.formatTemperature(hourlyData.getTemperature(i), context), Integer.MIN_VALUE);
                // Type 0 marks the current-conditions item and type 2 a forecast step. The sort
                // and trim below use these codes.
                if (i == 0) {
                    forecast_hours[i].type = 0;
                } else {
                    forecast_hours[i].type = 2;
                }
                forecast_hours[i].secondaryValue = hourlyData.getSecondaryValue(i);
            }
            // Day or night comes from sunrise S, sunset T, next sunrise NS and next sunset NT. A
            // missing next value is taken as the earlier one plus 24 hours, but only when a
            // sunrise is known.
            if (now_info != null) {
                long today_start_tmp, tomorrow_start_tmp, today_end_tmp, tomorrow_end_tmp;
                today_start_tmp = now_info.getSunrise(context);
                tomorrow_start_tmp = now_info.getSunset(context);
                today_end_tmp = now_info.getNextSunrise(context);
                tomorrow_end_tmp = now_info.getNextSunset(context);
                if (today_end_tmp == 0L && now_info.getSunrise(context) != 0L) {
                    today_end_tmp = today_start_tmp + 24L * 60 * 60 * 1000;
                }
                if (tomorrow_end_tmp == 0L && now_info.getSunrise(context) != 0L) {
                    tomorrow_end_tmp = tomorrow_start_tmp + 24L * 60 * 60 * 1000;
                }
                // The checks run in order and later ones overwrite earlier ones. With S 06:00, T
                // 18:00, NS 06:00 and NT 18:00 the next day, an item at 20:00 falls in [T, NS) and
                // is night, and one at 07:00 the next day falls in [NS, NT) and is day. Times past
                // NS or NT plus a further day are flagged the same way. An item no check matches
                // keeps its default flag.
                for (i = 0; i < hourCount; ++i) {
                    if (forecast_hours[i].time < today_start_tmp) {
                        forecast_hours[i].isNight = true;
                    }
                    if (forecast_hours[i].time >= tomorrow_start_tmp && forecast_hours[i].time < today_end_tmp) {
                        forecast_hours[i].isNight = true;
                    }
                    if (forecast_hours[i].time >= today_start_tmp && forecast_hours[i].time < tomorrow_start_tmp) {
                        forecast_hours[i].isNight = false;
                    }
                    if (forecast_hours[i].time >= today_end_tmp && forecast_hours[i].time < tomorrow_end_tmp) {
                        forecast_hours[i].isNight = false;
                    }
                    if (forecast_hours[i].time >= tomorrow_end_tmp) {
                        forecast_hours[i].isNight = true;
                    }
                    if (forecast_hours[i].time >= today_end_tmp + 86400000) {
                        forecast_hours[i].isNight = false;
                    }
                    if (forecast_hours[i].time >= tomorrow_end_tmp + 86400000) {
                        forecast_hours[i].isNight = true;
                    }
                }
            }
            // Items with empty temperature text are hidden. Only visible items get a time label
            // and go into the list below.
            for (i = 0; i < hourCount; ++i) {
                if (TextUtils.isEmpty(forecast_hours[i].tempText)) {
                    forecast_hours[i].visible = false;
                } else {
                    forecast_hours[i].visible = true;
                }
            }
            final SimpleDateFormat formatter =
                    new SimpleDateFormat(this.getTimeFormat(context, true));
            // Labels use the hourly data's own time zone rather than the device zone, so hours
            // match the forecast location.
            formatter.setTimeZone(IntentMatcher.getTimeZone(context, hourlyData.getTimeZoneId()));
            final Date d = new Date();
            for (i = 0; i < hourCount; ++i) {
                if (TextUtils.isEmpty(forecast_hours[i].timeText) && forecast_hours[i].visible) {
                    d.setTime(forecast_hours[i].time);
                    forecast_hours[i].timeText = formatter.format(d);
                }
            }
            List<HourlyForecast.HourItem> hourly_data =
                    new ArrayList<HourlyForecast.HourItem>();

            for (i = 0; i < hourCount; i++) {
                if (forecast_hours[i].visible) {
                    hourly_data.add(forecast_hours[i]);
                }
            }
            // Sorted by HourItem's natural ordering.
            Collections.sort(hourly_data);
            // Up to four passes, each removing at most one type-1 item from the end and one from
            // the front.
            for (i = 0; i < 4; ++i) {
                if (!hourly_data.isEmpty() && hourly_data.get(hourly_data.size() - 1).type == 1) {
                    hourly_data.remove(hourly_data.size() - 1);
                }
                if (!hourly_data.isEmpty() && hourly_data.get(0).type == 1) {
                    hourly_data.remove(0);
                }
            }
            // The list is cut so it starts at the first current-conditions item. If there is none,
            // it starts at index 0.
            int firstIndex = 0;
            for (i = 0; i < hourly_data.size(); ++i) {
                if (hourly_data.get(i).type == 0) {
                    firstIndex = i;
                    break;
                }
            }
            // result is a view of hourly_data, so removals through it also change hourly_data.
            List<HourlyForecast.HourItem> result = hourly_data.subList(firstIndex, hourly_data.size());
            // Forecast items within 30 minutes of the current item are removed. With the current
            // item at 14:10, a 14:30 item (20 minutes later) is removed and a 15:00 item is kept.
            if (!result.isEmpty() && result.get(0).type == 0) {
                for (i = 1; i < result.size(); ++i) {
                    HourlyForecast.HourItem current = result.get(i);
                    long time_diff = current.time - result.get(0).time;
                    if (current.type != 1 && (time_diff <= 0L || time_diff < 30 * 60 * 1000)) {
                        result.remove(i);
                    }
                }
            }
            if (!result.isEmpty()) {
                // Integer.MIN_VALUE clears the secondary value on the current item.
                result.get(0).secondaryValue = Integer.MIN_VALUE;
            }
            // Returns a separate list of everything after the current item, so callers get only
            // forecast steps and do not touch the sorted list.
            ArrayList<HourlyForecast.HourItem> normal = new ArrayList<HourlyForecast.HourItem>();
            normal.addAll(result.subList(1, result.size()));
            return normal;
        }
        return null;
    }

    /**
     * 12-hour pattern. The leading-zero setting picks hh over h, and showAmPm adds the a marker.
     * For example, 9:05 PM becomes "09:05 PM" or "9:05 PM".
     */
    public final String getTimePattern(Context context, boolean showAmPm) {
        return (WidgetSettings.PrefsStore.useLeadingZero(context) ? (showAmPm ? "hh:mm a" : "hh:mm") : (showAmPm ? "h:mm a" : "h:mm"));
    }

    /**
     * 24-hour pattern. Below API 19 it uses k, where hours run 1 to 24, and from API 19 up it uses
     * H, where hours run 0 to 23. So half past midnight shows as 24:30 with "k:mm" and as 0:30
     * with "H:mm".
     */
    public final String get24HourPattern(Context context) {
        boolean value = PrefsStore.useLeadingZero(context);
        boolean oldAndroid = Build.VERSION.SDK_INT < 19;
        return value ? (oldAndroid ? "kk:mm" : "HH:mm") : (oldAndroid ? "k:mm" : "H:mm");
    }

    /**
     * Picks the widget's city. The stored id is used when it is still in the saved city list.
     * Otherwise, and when no id is stored, the first saved city is used and its id is written back
     * for this widget. With no saved cities, a stored id is passed straight to CityStore.getCity.
     * Returns null when nothing is found.
     */
    public final CityData findCityForWidget(Context context, int appWidgetId) {
        CityData widgetCity = null;
        String selectedID = PrefsStore.getCityId(context, appWidgetId);
        ArrayList<CityData> availableCities = CityStore.getCities(context, null);
        if (availableCities != null && availableCities.size() > 0) {
            boolean cityAvailable = false;
            final Iterator<CityData> iterator = availableCities.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId().equals(selectedID)) {
                    cityAvailable = true;
                    break;
                }
            }
            if (!cityAvailable) {
                selectedID = null;
            }
        }
        // An id that was cleared above, or never stored, lands here.
        if (TextUtils.isEmpty(selectedID)) {
            if (availableCities != null && availableCities.size() > 0) {
                widgetCity = availableCities.get(0);
                PrefsStore.setCityId(context, appWidgetId, widgetCity.getId());
            }
        } else {
            widgetCity = CityStore.getCity(context, selectedID);
        }
        if (widgetCity == null) {
            return null;
        }
        return widgetCity;
    }

    /**
     * Tap target that sends CHANGE_CITY for this widget. It shares the request code with the
     * CHANGE_LAYOUT intent, but the different actions keep the two PendingIntents apart.
     */
    public final PendingIntent changeCityIntent(Context context, int appWidgetId) {
        final Intent intent = new Intent("pro.caltalio.miweather8.widget.action.CHANGE_CITY");
        intent.setClass(context, AppWidgetService_4x2dh.class);
        intent.putExtra("appWidgetId", appWidgetId);
        return PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Maps the icon-size setting, 50 to 150 in steps of 5 except 100, to one of the icon views in
     * the row layout. 100 and any other value fall to the default view. hideAllIcons hides every
     * id this can return, then shows the chosen one.
     */
    public final int getWeatherIconRes(Context context, int appWidgetId) {
        switch (WidgetSettings.PrefsStore.getIconSize(context, appWidgetId)) {
            case 50: {
                return R.id.widget_weather_icon_color_sunny_cloudy;
            }
            case 55: {
                return R.id.widget_weather_icon_color_cloudy_sunny;
            }
            case 60: {
                return R.id.widget_weather_icon_color_showers;
            }
            case 65: {
                return R.id.widget_weather_icon_color_snow_showers;
            }
            case 70: {
                return R.id.widget_weather_icon_color_light_rain;
            }
            case 75: {
                return R.id.widget_weather_icon_color_rain;
            }
            case 80: {
                return R.id.widget_weather_icon_color_cloudy;
            }
            case 85: {
                return R.id.widget_weather_icon_color_hazy;
            }
            case 90: {
                return R.id.widget_weather_icon_color_mostly_clear;
            }
            case 95: {
                return R.id.widget_weather_icon_color_dark_mostly_clear;
            }
            case 105:
                return R.id.widget_weather_icon_color_rain_and_ice;
            case 110: {
                return R.id.widget_weather_icon_color_tstorms;
            }
            case 115: {
                return R.id.widget_weather_icon_color_thunder_and_rain;
            }
            case 120: {
                return R.id.widget_weather_icon_color_tstorms_and_snow;
            }
            case 125: {
                return R.id.widget_weather_icon_color_snow_and_tstorm;
            }
            case 130: {
                return R.id.widget_weather_icon_color_heavy_snow;
            }
            case 135: {
                return R.id.widget_weather_icon_color_snow;
            }
            case 140: {
                return R.id.widget_weather_icon_color_snow_and_sleet;
            }
            case 145: {
                return R.id.widget_weather_icon_color_sleet;
            }
            case 150: {
                return R.id.widget_weather_icon_color_sunny;
            }
            default: {
                return R.id.w_ico_00_3203_na;
            }
        }
    }

    /**
     * Returns the title for the current source by finding its index in time_values and reading the
     * same index in time_titles, so the two arrays must line up. Returns "" when the source is not
     * listed.
     */
    public final String getCurrentLabel() {
        String[] labels = this.getResources().getStringArray(R.array.time_titles);
        String[] array = this.getResources().getStringArray(R.array.time_values);
        int selected = WidgetSettings.indexOf(array, IntentMatcher.getSource(this));
        if (selected == -1) {
            return "";
        }
        return labels[selected];
    }

    /**
     * Formats a timestamp as hours and minutes in the given zone, using the 24-hour or 12-hour
     * form the device uses. A time of 0 gives "--".
     */
    public final String formatTime(Context context, long time, TimeZone timeZone) {
        if (time == 0L) {
            return "--";
        }
        String pattern;
        if (DateFormat.is24HourFormat(context)) {
            pattern = "HH:mm";
        } else {
            pattern = "h:mm a";
        }
        final SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(timeZone);
        final Date d = new Date();
        d.setTime(time);
        return formatter.format(d);
    }

    /**
     * Uses the device's 24-hour setting to choose between get24HourPattern and getTimePattern.
     * showAmPm only affects the 12-hour form.
     */
    public final String getTimeFormat(Context context, boolean showAmPm) {
        if (DateFormat.is24HourFormat(context)) {
            return get24HourPattern(context);
        }
        return getTimePattern(context, showAmPm);
    }

    /**
     * Tap target that sends CHANGE_LAYOUT for this widget to this service.
     */
    public final PendingIntent changeLayoutIntent(Context context, int appWidgetId) {
        final Intent intent = new Intent("pro.caltalio.miweather8.widget.action.CHANGE_LAYOUT");
        intent.setClass(context, AppWidgetService_4x2dh.class);
        intent.putExtra("appWidgetId", appWidgetId);
        return PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Looks up the title for the current city's source in the parallel condition_titles arrays and
     * returns "" when that source is not listed. It reads this.city, so it must run while city is
     * set.
     */
    public final String getConditionText() {
        String result = null;
        String[] labels = this.getResources().getStringArray(R.array.condition_titles_labels);
        String[] array = this.getResources().getStringArray(R.array.condition_titles_values);
        int selected;
        selected = WidgetSettings.indexOf(array, IntentMatcher.getCitySource(this, this.city.getId()));
        if (selected == -1) {
            return "";
        }
        result = labels[selected];
        return result;
    }

    /**
     * Turns a numeric string into one of five titles. Null, empty, "-1", unparseable text, any
     * other negative number, or fewer than five titles in the array all give null.
     */
    public final String getWindScaleText(final Context context, final String speedStr) {
        if ("-1".equals(speedStr) || TextUtils.isEmpty(speedStr)) {
            return null;
        }
        final String[] rangeTitles =
                context.getResources().getStringArray(R.array.forecast_wind_scale_titles);
        int speed;
        try {
            speed = Integer.parseInt(speedStr);
        } catch (Exception e) {
            return null;
        }
        if (rangeTitles.length < 5) {
            return null;
        }
        // Buckets are 0–2, 3–5, 6–7, 8–10 and 11 or more. For example, "7" falls in the 6–7 bucket
        // and returns rangeTitles[2].
        if (speed >= 0 && speed < 3) {
            return rangeTitles[0];
        } else if (speed >= 3 && speed < 6) {
            return rangeTitles[1];
        } else if (speed >= 6 && speed < 8) {
            return rangeTitles[2];
        } else if (speed >= 8 && speed < 11) {
            return rangeTitles[3];
        } else if (speed >= 11) {
            return rangeTitles[4];
        }
        return null;
    }

    /**
     * Resolves the widget's city and attaches its weather loaded by id. Returns null when there is
     * no city.
     */
    public final CityData loadCity(Context context, int appWidgetId) {
        CityData widgetCity = this.findCityForWidget(context, appWidgetId);
        if (widgetCity == null) {
            return null;
        }
        widgetCity.setWeatherData(CityLocalizer.loadWeather(widgetCity.getId(), context));
        return widgetCity;
    }

    /**
     * Fills one widget's RemoteViews from this.city. It returns early, leaving the views
     * untouched, when there is no city or no weather data.
     */
    public final void updateViews(Context context, int appWidgetId, RemoteViews widget) {
        if (this.city == null) {
            return;
        }
        final WeatherData weatherData = this.city.getWeatherData();
        if (weatherData == null) {
            return;
        }
        final int textColor = WidgetSettings.PrefsStore.getTextColor(context, appWidgetId);
        final String cityName = this.city.getName();
        // The city name is drawn as a bitmap at base size 12. The change-city taps are wired only
        // when the name is shown.
        if (cityName != null && !TextUtils.isEmpty(cityName) && PrefsStore.isCityNameShown(context, appWidgetId)) {
            widget.setViewVisibility(R.id.currentCityText, View.VISIBLE);
            widget.setImageViewBitmap(R.id.currentCityText, WallpaperLoader.renderText(cityName, ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, appWidgetId)), textColor, this.getScale(context, 12, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));
            this.setClickIntents(context, widget, appWidgetId);
        } else {
            widget.setViewVisibility(R.id.currentCityText, View.GONE);
        }
        this.fillByLayout(context, widget, this.city, appWidgetId);
        this.fillForecast(context, widget, this.city, appWidgetId);
        // The header pattern is the localized date format plus the time pattern. For example, the
        // date part is followed by ", " and then "h:mm a" or "HH:mm".
        final SimpleDateFormat dateFormat = (SimpleDateFormat) java.text.DateFormat.getDateInstance();
        dateFormat.applyPattern(context.getString(R.string.dateFormat) + ", " + this.getTimeFormat(context, true));
        widget.setImageViewBitmap(R.id.header, WallpaperLoader.renderText(context.getString(R.string.headerFormat, dateFormat.format(weatherData.getUpdateTime())), ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, appWidgetId)), textColor, this.getScale(context, 10, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));
        // The header is always drawn, but it is hidden when the widget's date setting is off. Its
        // tap-to-refresh is then unreachable.
        widget.setViewVisibility(R.id.header, (!PrefsStore.isDateShown(context, appWidgetId)) ? View.GONE : View.VISIBLE);
        String conditionText = this.getConditionText();
        final String updateTime = this.getCurrentLabel();
        // Combines the condition title and the source label. If both are present and different
        // they are joined as "X, Y". If they are the same, one is kept. If only one is present,
        // that one is used, and if neither is, the text is empty.
        if (!TextUtils.isEmpty(conditionText) && !TextUtils.isEmpty(updateTime)) {
            if (!conditionText.equals(updateTime)) {
                conditionText = conditionText + ", " + updateTime;
            }
        } else if (!TextUtils.isEmpty(conditionText)) {
        } else if (TextUtils.isEmpty(updateTime)) {
            conditionText = "";
        } else {
            conditionText = updateTime;
        }
        widget.setImageViewBitmap(R.id.conditions_text, WallpaperLoader.renderText(conditionText, ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, appWidgetId)), textColor, this.getScale(context, 8, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));
        // The click handlers are attached after filling, for the header and the
        // current-temperature view.
        this.setForceUpdateIntent(context, widget, this.city.getId(), appWidgetId);
        this.setLayoutClick(context, widget, appWidgetId);
    }

    /**
     * Rebuilds every widget from scratch: a new RemoteViews each time, so nothing from an earlier
     * draw carries over.
     */
    public final void updateAllWidgets() {
        final int[] widgetIds = this.widgetIds;
        for (int length = widgetIds.length, i = 0; i < length; ++i) {
            final int appWidgetId = widgetIds[i];
            final RemoteViews remoteViews =
                    new RemoteViews(this.appContext.getPackageName(), R.layout.appwidget_4x2_dh);
            // this.city must be set before updateViews, because the drawing code reads the field
            // rather than a parameter.
            this.city = this.loadCity(this.appContext.getApplicationContext(), appWidgetId);
            this.updateBorder(this.appContext, remoteViews, appWidgetId);
            this.updateViews(this.appContext, appWidgetId, remoteViews);
            // A widget with no city still gets pushed here, drawn with only its border settings.
            this.appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final ComponentName componentName =
                new ComponentName(this, AppWidgetProvider_4x2dh.class);
        // Widget ids are read once when the service is created. Widgets added after that are not
        // in the list until the service is created again.
        this.widgetIds = (this.appWidgetManager = AppWidgetManager.getInstance(this))
                .getAppWidgetIds(componentName);
        this.appContext = this.getApplicationContext();
        // From API 26 the service runs in the foreground with a notification while it is alive.
        // onDestroy removes it.
        if (Build.VERSION.SDK_INT >= 26) {
            this.startForeground(12708, NotificationBuilder.build(this, this.getString(R.string.notificationTitle)));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also removes the foreground notification.
        this.stopForeground(true);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        this.handleAction(intent);
    }

    /**
     * Scales a base text size by the widget's text-scale percentage. A scale of 120 turns base 12
     * into 14.4, and a scale of 0 keeps the base unchanged.
     */
    public final float getScale(Context context, int base, int appWidgetId) {
        final float pct = PrefsStore.getTextScale(context, appWidgetId) / 100.0f;
        if (pct == 0.0f) {
            return base;
        }
        return base * pct;
    }

    /**
     * Both views get the same change-city intent. The request code and intent are equal, so both
     * use the same PendingIntent.
     */
    public final void setClickIntents(Context context, RemoteViews widget, int appWidgetId) {
        widget.setOnClickPendingIntent(R.id.currentCityText, this.changeCityIntent(context, appWidgetId));
        widget.setOnClickPendingIntent(R.id.placeholder, this.changeCityIntent(context, appWidgetId));
    }

    /**
     * Fills up to six forecast rows. Row 0 shows the current temperature (or feels-like when that
     * setting is on and a value exists) with day 0's range and the current icon. Rows 1 to 5 show
     * the day name, that day's range and a day icon. Nothing is filled when there is no forecast.
     */
    public final void fillForecastDays(Context context, RemoteViews widget, WeatherData weatherData, int appWidgetId) {
        final ForecastData forecastData = weatherData.getForecast();
        final int forecastSize = 6;
        if (forecastData != null) {
            for (int i = 0; i < forecastSize; ++i) {
                final Uri icon;
                if (i == 0) {
                    final RealtimeData realtime = weatherData.getRealtime();
                    // Without realtime data, row 0 is skipped and keeps what the inflated layout
                    // shows.
                    if (realtime == null) {
                        continue;
                    } else {
                        String temp = WeatherData.formatTemperature(realtime.getTemperature(), context);
                        if (WidgetSettings.DeviceUtils.showFeelsLike(context) && !TextUtils.isEmpty(realtime.getFeelsLike())) {
                            temp = WeatherData.formatTemperature(realtime.getFeelsLike(), context);
                        }
                        // Only the current row checks night from today's data. Daily rows always
                        // ask for the day icon.
                        icon = WeatherIconUri.getWeatherIcon(context, realtime.getWeatherType(), WeatherData.isNight(context, weatherData.getToday()));
                        this.fillForecastRow(context, widget, i, context.getString(R.string.hourFormat, temp), forecastData.getTempRange(0, context), icon, appWidgetId);
                    }
                } else {
                    this.fillForecastRow(context, widget, i, forecastData.getDayName(i, context), forecastData.getTempRange(i, context), WeatherIconUri.getWeatherIcon(context, forecastData.getWeatherType(i), false), appWidgetId);
                }
            }
        }
    }

    /**
     * Draws one forecast row into the forecast container for rowIndex. An index past the array is
     * ignored, and any null argument hides the row.
     */
    public final void fillForecastRow(Context context, RemoteViews widget, int rowIndex, String title, String value, Uri icon, int appWidgetId) {
        if (rowIndex >= forecastRowIds.length) {
            return;
        }
        if (title == null || value == null || icon == null) {
            widget.setViewVisibility(forecastRowIds[rowIndex], View.GONE);
            return;
        }
        final int textColor = WidgetSettings.PrefsStore.getTextColor(context, appWidgetId);
        final RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.appwidget_row);
        row.setImageViewBitmap(R.id.label, WallpaperLoader.renderText(title, ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, appWidgetId)), textColor, this.getScale(context, 10, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));
        row.setImageViewBitmap(R.id.value, WallpaperLoader.renderText(value, ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, appWidgetId)), textColor, this.getScale(context, 10, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));
        final int iconRes = this.getWeatherIconRes(context, appWidgetId);
        row.setImageViewUri(iconRes, icon);
        // A color filter of 0 is fully transparent, so forecast icons keep their own colors.
        // Detail rows may be tinted instead.
        row.setInt(iconRes, "setColorFilter", 0);
        this.hideAllIcons(row, iconRes);
        // The container is cleared before the new row is added, so repeated draws do not stack
        // rows.
        widget.removeAllViews(forecastRowIds[rowIndex]);
        widget.addView(forecastRowIds[rowIndex], row);
        widget.setViewVisibility(forecastRowIds[rowIndex], View.VISIBLE);
        // Only row 0 opens the app, using the current city's id, which needs this.city to be set.
        if (rowIndex == 0) {
            this.setOpenAppIntent(context, widget, forecastRowIds[rowIndex], appWidgetId, this.city.getId());
        }
    }

    /**
     * Same as fillForecastRow but writes into the detail containers. It also decides whether the
     * icon is tinted.
     */
    public final void fillDetailRow(final Context context, final RemoteViews widget, final int rowIndex, final String title, final String value, final Uri icon, final int appWidgetId) {
        if (rowIndex >= rowViewIds.length) {
            return;
        }
        if (title == null || value == null || icon == null) {
            widget.setViewVisibility(rowViewIds[rowIndex], View.GONE);
            return;
        }
        final int textColor = WidgetSettings.PrefsStore.getTextColor(context, appWidgetId);
        final PrefsStore.LayoutMode layout = WidgetSettings.PrefsStore.getLayoutMode(context, appWidgetId);
        final boolean useTint =
                ColorFilterHelper.isTintable(context, WidgetSettings.ColorScheme.getSelected(context));
        final RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.appwidget_row);
        item.setImageViewBitmap(R.id.label, WallpaperLoader.renderText(title, ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, appWidgetId)), textColor, this.getScale(context, 10, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));
        item.setImageViewBitmap(R.id.value, WallpaperLoader.renderText(value, ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, appWidgetId)), textColor, this.getScale(context, 10, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));
        final int iconRes = this.getWeatherIconRes(context, appWidgetId);
        item.setImageViewUri(iconRes, icon);
        // In the hourly layout with a non-tintable color scheme, weather icons keep their own
        // colors. In every other case the icon is tinted with the text color.
        if (layout == WidgetSettings.PrefsStore.LayoutMode.HOURLY && !useTint) {
            item.setInt(iconRes, "setColorFilter", 0);
        } else {
            item.setInt(iconRes, "setColorFilter", textColor);
        }
        this.hideAllIcons(item, iconRes);
        widget.removeAllViews(rowViewIds[rowIndex]);
        widget.addView(rowViewIds[rowIndex], item);
        widget.setViewVisibility(rowViewIds[rowIndex], View.VISIBLE);
        if (rowIndex == 0) {
            this.setOpenAppIntent(context, widget, rowViewIds[rowIndex], appWidgetId, this.city.getId());
        }
    }

    /**
     * Fills six detail rows from the current conditions and day 0 of the forecast. A missing
     * source shows the tempUnknown text. Row 5 gets nulls and is hidden.
     */
    public final void fillDetailsLayout(Context context, RemoteViews widget, CityData cityData, int appWidgetId) {
        final WeatherData weatherData = cityData.getWeatherData();
        final RealtimeData realtime = weatherData.getRealtime();
        final ForecastData forecast = weatherData.getForecast();
        final int rows = 6;
        for (int i = 0; i < rows; ++i) {
            String title = "";
            String value = "";
            Uri icon = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.empty);
            switch (i) {
                case 0: {
                    title = context.getString(R.string.realFeel);
                    if (realtime == null || TextUtils.isEmpty(realtime.getFeelsLike())) {
                        value = context.getString(R.string.tempUnknown);
                    } else {
                        value = context.getString(R.string.hourFormat, WeatherData.formatTemperature(realtime.getFeelsLike(), context));
                    }
                    icon = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.wi_thermometer);
                    break;
                }
                case 1: {
                    title = context.getString(R.string.dewPoint);
                    if (realtime == null || TextUtils.isEmpty(realtime.getDewPoint())) {
                        value = context.getString(R.string.tempUnknown);
                    } else {
                        value = context.getString(R.string.dewPointFormat, realtime.getDewPoint());
                    }
                    icon = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.wi_raindrops);
                    break;
                }
                case 2: {
                    title = context.getString(R.string.uvIndex);
                    if (realtime == null) {
                        value = context.getString(R.string.tempUnknown);
                    } else {
                        // The row titled uvIndex shows the formatted wind direction and speed
                        // through the uvIndexSummary format.
                        value = context.getString(R.string.uvIndexSummary, WeatherData.formatWindDirection(realtime.getWindDirection(), context), WeatherData.formatWindSpeed(realtime.getWindSpeed(), context));
                    }
                    icon = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.wi_day_sunny_overcast);
                    break;
                }
                case 3: {
                    title = context.getString(R.string.precip);
                    if (forecast == null) {
                        value = context.getString(R.string.tempUnknown);
                    } else {
                        // A precipitation of Integer.MIN_VALUE shows tempUnknown. "%" is added
                        // either way, so 40 gives "40%".
                        value = ((forecast.getPrecipitation(0) == Integer.MIN_VALUE) ? context.getString(R.string.tempUnknown) : String.valueOf(forecast.getPrecipitation(0))) + "%";
                    }
                    icon = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.wi_cloud);
                    break;
                }
                case 4: {
                    title = context.getString(R.string.humidity);
                    if (realtime == null) {
                        value = context.getString(R.string.tempUnknown);
                    } else {
                        // The row titled humidity shows pressure, formatted from pressure, current
                        // temperature and the city's altitude.
                        value = WeatherData.formatPressure(realtime.getPressure(), realtime.getTemperature(), cityData.getAltitude(), context);
                    }
                    icon = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.wi_barometer);
                    break;
                }
                case 5: {
                    // All nulls make fillDetailRow hide this row.
                    title = null;
                    value = null;
                    icon = null;
                    break;
                }
            }

            this.fillDetailRow(context, widget, i, title, value, icon, appWidgetId);
        }
    }

    /**
     * Hides the 21 icon views in the row layout and then shows iconId. Order matters: showing
     * first would be undone when iconId is in the list.
     */
    public final void hideAllIcons(RemoteViews views, int iconId) {
        views.setViewVisibility(R.id.w_ico_00_3203_na, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_cloudy, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_mostly_clear, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_hazy, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_cloudy_sunny, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_sunny_cloudy, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_sunny, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_showers, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_light_rain, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_rain, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_heavy_snow, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_snow_showers, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_snow, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_sleet, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_snow_and_sleet, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_snow_and_tstorm, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_tstorms_and_snow, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_tstorms, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_thunder_and_rain, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_rain_and_ice, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_color_dark_mostly_clear, View.GONE);
        views.setViewVisibility(iconId, View.VISIBLE);
    }

    /**
     * Fills all six detail rows with hourly items and returns true. It returns false and fills
     * nothing when there is no hourly data or fewer than six items remain after
     * buildHourlyForecasts.
     */
    public final boolean fillHourlyLayout(Context context, RemoteViews widget, WeatherData weatherData, int appWidgetId) {
        final HourlyData hourlyData = weatherData.getHourly();
        if (hourlyData != null) {
            final ArrayList<HourlyForecast.HourItem> data = this.buildHourlyForecasts(context, weatherData);
            if (data != null) {
                if (data.size() >= 6) {
                    for (int i = 0; i < 6; ++i) {
                        final HourlyForecast.HourItem item = data.get(i);
                        // Each row shows the formatted hour, the temperature text and the icon for
                        // that hour's day or night flag.
                        this.fillDetailRow(context, widget, i, item.timeText, item.tempText, WeatherIconUri.getWeatherIcon(context, item.weatherType, item.isNight), appWidgetId);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public final void setLayoutClick(Context context, RemoteViews widget, int appWidgetId) {
        // Tapping the current temperature cycles the layout mode through handleAction.
        widget.setOnClickPendingIntent(R.id.currentTempText, this.changeLayoutIntent(context, appWidgetId));
    }

    /**
     * Both branches set the click on the same view. The tap goes to the "temp" intent when it is
     * configured, otherwise to the "weather_icon" intent when that is configured, and otherwise to
     * the city screen. appWidgetId keeps the request code distinct per widget.
     */
    public final void setOpenAppIntent(Context context, RemoteViews widget, int layoutID, int appWidgetId, String cityId) {
        // The city-screen intent is built on every call because both steps below can fall back to
        // it.
        final Intent openIntent = IntentFactory.createCityIntent(context, cityId);
        final Intent iconIntent = PrefsStore.getClickIntent(context, "weather_icon");
        final Intent tempIntent = PrefsStore.getClickIntent(context, "temp");
        if (iconIntent != null) {
            widget.setOnClickPendingIntent(layoutID, PendingIntent.getActivity(context, appWidgetId, iconIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            widget.setOnClickPendingIntent(layoutID, PendingIntent.getActivity(context, appWidgetId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (tempIntent != null) {
            widget.setOnClickPendingIntent(layoutID, PendingIntent.getActivity(context, appWidgetId, tempIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (iconIntent == null) {
            widget.setOnClickPendingIntent(layoutID, PendingIntent.getActivity(context, appWidgetId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Fills six detail rows with sunrise, sunset, day length, a cloudiness row and a wind row.
     * Missing data shows tempUnknown, and row 5 is hidden.
     */
    public final void fillDefaultLayout(final Context context, final RemoteViews widget, final CityData cityData, final int appWidgetId) {
        final WeatherData weatherData = cityData.getWeatherData();
        final RealtimeData currentWeather = weatherData.getRealtime();
        weatherData.getForecast();
        final TodayData todayData = weatherData.getToday();
        final int rows = 6;
        for (int i = 0; i < rows; ++i) {
            String title = "";
            String value = "";
            Uri icon = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.empty);
            switch (i) {
                case 0: {
                    title = context.getString(R.string.sunrise);
                    if (todayData != null) {
                        // Sunrise and sunset are shown in the city's time zone, not the device's.
                        final TimeZone defaultTimeZone = TimeZoneHelper.getCityTimeZone(context, cityData);
                        value = this.formatTime(context, todayData.getSunrise(context), defaultTimeZone);
                    } else {
                        value = context.getString(R.string.tempUnknown);
                    }
                    icon = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.wi_sunrise);
                    break;
                }
                case 1: {
                    title = context.getString(R.string.sunset);
                    if (todayData != null) {
                        final TimeZone defaultTimeZone = TimeZoneHelper.getCityTimeZone(context, cityData);
                        value = this.formatTime(context, todayData.getSunset(context), defaultTimeZone);
                    } else {
                        value = context.getString(R.string.tempUnknown);
                    }
                    icon = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.wi_sunset);
                    break;
                }
                case 2: {
                    title = context.getString(R.string.daylength);
                    if (todayData != null) {
                        value = todayData.getDayLength(context);
                        if (TextUtils.isEmpty(value)) {
                            value = context.getString(R.string.tempUnknown);
                        }
                    } else {
                        value = context.getString(R.string.tempUnknown);
                    }
                    icon = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.wi_day_cloudy);
                    break;
                }
                case 3: {
                    title = context.getString(R.string.cloudiness);
                    // The cloudiness row puts the city's altitude into the cloudPercentage format.
                    value = context.getString(R.string.cloudPercentage, cityData.getAltitude());
                    icon = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.wi_cloudy);
                    break;
                }
                case 4: {
                    title = context.getString(R.string.wind);
                    if (currentWeather == null) {
                        value = context.getString(R.string.tempUnknown);
                    } else if (!"-1".equals(currentWeather.getUvIndex()) && !TextUtils.isEmpty(currentWeather.getUvIndex())) {
                        value = currentWeather.getUvIndex();
                        final String windScaleText = this.getWindScaleText(context, currentWeather.getUvIndex());
                        if (!TextUtils.isEmpty(windScaleText)) {
                            value = value + " (" + windScaleText + ")";
                        }
                    } else {
                        value = context.getString(R.string.tempUnknown);
                    }
                    icon = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.wi_windy);
                    break;
                }
                case 5: {
                    // All nulls hide the last row, so this layout shows five rows.
                    title = null;
                    value = null;
                    icon = null;
                    break;
                }
            }
            this.fillDetailRow(context, widget, i, title, value, icon, appWidgetId);
        }
    }
}
