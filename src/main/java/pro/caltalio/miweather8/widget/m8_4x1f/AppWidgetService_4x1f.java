/*
 * Redraws every placed widget of AppWidgetProvider_4x1f. Each widget shows a clock, the date and
 * weekday, an info line, the city name, the current weather and three forecast slots, most of it
 * drawn as bitmaps of rendered text. onCreate caches the widget manager, the widget ids and the
 * application context. Every incoming intent goes to handleChangeCity, which on a CHANGE_CITY
 * action moves that widget's stored city to the next one in the list; updateAllWidgets then
 * rebuilds all widgets. For each widget, updateAllWidgets first stores the city in the shared
 * field mCity, and the date, time and weather steps read it, so loadCity must run before them.
 */
package pro.caltalio.miweather8.widget.m8_4x1f;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.WeatherData;

import unnamed.CityStore;
import unnamed.CityLocalizer;
import unnamed.ColorUtils;
import unnamed.ColorFilterHelper;
import unnamed.IntentFactory;
import unnamed.NotificationBuilder;
import unnamed.TimeZoneHelper;
import unnamed.WallpaperLoader;
import unnamed.WeatherIconUri;
import unnamed.WidgetSettings;

/**
 * As an IntentService, intents are handled one at a time on a single worker thread, so the fields
 * below are only ever touched by one update at a time.
 */
public class AppWidgetService_4x1f extends IntentService {

    /**
     * Read once in onCreate, so each update pass covers the widgets that existed when this service
     * instance was created.
     */
    public int[] mAppWidgetIds;
    public AppWidgetManager mAppWidgetManager;
    /**
     * Application context, used for every preference lookup, resource lookup and text rendering
     * during updates.
     */
    public Context mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        ComponentName thisWidget = new ComponentName(this, AppWidgetProvider_4x1f.class);
        this.mAppWidgetManager = AppWidgetManager.getInstance(this);
        this.mAppWidgetIds = this.mAppWidgetManager.getAppWidgetIds(thisWidget);
        this.mInstance = getApplicationContext();
        // From API 26 the service runs in the foreground under notification id 12703 while it
        // works; onDestroy removes that notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(12703, NotificationBuilder.build(this, getString(R.string.m8_service_notification_content)));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    /**
     * Converts the widget's reported minimum width from dp to pixels and divides it by the pixel
     * width of the 2x1 dimension, capped at 1. For example, 110dp at density 2.0 gives 220px;
     * against a 250px dimension that is 0.88, while 300px or more returns 1. Missing options or a
     * width of 0 (not yet reported) give 1.
     */
    public static float getScaleFactor(Context context, int widgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            if (minWidth == 0) {
                return 1.0f;
            }
            float scaleFactor = (((float) minWidth) * context.getResources().getDisplayMetrics().density) / context.getResources().getDimension(R.dimen.widget_2x1_width);
            return scaleFactor > 1.0f ? 1.0f : scaleFactor;
        }
        return 1.0f;
    }

    /**
     * The stored percentage divided by 100 scales the default size, and a stored 0 means unset, so
     * the default is used. For example, 150% of 48 gives 72 and 0% gives 48. The three methods
     * below follow the same rule with their own preference.
     */
    public final float getTimeSize(Context context, int defaultTextSize, int widgetId) {
        float textSize = ((float) WidgetSettings.PrefsStore.getClockSizePercent(context, widgetId)) / 100.0f;
        if (textSize == 0.0f) {
            return (float) defaultTextSize;
        }
        return textSize * ((float) defaultTextSize);
    }

    public final float getTemperatureSize(Context context, int defaultTextSize, int widgetId) {
        float textSize = ((float) WidgetSettings.PrefsStore.getTemperatureSizePercent(context, widgetId)) / 100.0f;
        if (textSize == 0.0f) {
            return (float) defaultTextSize;
        }
        return textSize * ((float) defaultTextSize);
    }

    public final float getDateSize(Context context, int defaultTextSize, int widgetId) {
        float textSize = ((float) WidgetSettings.PrefsStore.getDateSizePercent(context, widgetId)) / 100.0f;
        if (textSize == 0.0f) {
            return (float) defaultTextSize;
        }
        return textSize * ((float) defaultTextSize);
    }

    /**
     * Despite its use for location text, the shared text-size percentage also sizes the weather
     * text and the forecast labels.
     */
    public final float getLocationSize(Context context, int defaultTextSize, int widgetId) {
        float textSize = ((float) WidgetSettings.PrefsStore.getTextSizePercent(context, widgetId)) / 100.0f;
        if (textSize == 0.0f) {
            return (float) defaultTextSize;
        }
        return textSize * ((float) defaultTextSize);
    }

    /**
     * The clock container uses the stored "clock" click intent and falls back to the info intent.
     * If both are null, no click is set.
     */
    public static void setClockClick(Context context, RemoteViews remoteViews) {
        Intent intent = WidgetSettings.PrefsStore.getClickIntent(context, "clock");
        if (intent == null) {
            intent = IntentFactory.getInfoIntent(context);
        }
        if (intent != null) {
            remoteViews.setOnClickPendingIntent(R.id.clock_container, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Reads the same "clock" preference key as setClockClick but falls back to the clock intent.
     * Both time views get the handler because only one of them is visible at a time.
     */
    public static void setTimeClick(Context context, RemoteViews remoteViews) {
        Intent intent = WidgetSettings.PrefsStore.getClickIntent(context, "clock");
        if (intent == null) {
            intent = IntentFactory.getClockIntent(context);
        }
        if (intent != null) {
            remoteViews.setOnClickPendingIntent(R.id.time_tv, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.alt_time_tv, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * The date and weekday share one handler: the stored "date" intent, or else the calendar
     * intent.
     */
    public static void setDateClick(Context context, RemoteViews remoteViews) {
        Intent intent = WidgetSettings.PrefsStore.getClickIntent(context, "date");
        if (intent == null) {
            intent = IntentFactory.getCalendarIntent(context);
        }
        if (intent != null) {
            remoteViews.setOnClickPendingIntent(R.id.date_tv, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.week_tv, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Tapping the city name or the weather text sends CHANGE_CITY back to this service for this
     * widget, which cycles its city.
     */
    public final void setWeatherClick(Context context, RemoteViews remoteViews, int appWidgetId) {
        remoteViews.setOnClickPendingIntent(R.id.current_location_tv, createChangeCityPendingIntent(context, appWidgetId));
        remoteViews.setOnClickPendingIntent(R.id.temperature_current_tv, createChangeCityPendingIntent(context, appWidgetId));
    }

    /**
     * Container ids for the three forecast slots. Slot 0 holds current conditions, and
     * updateForecastItem ignores any index past the end of this array.
     */
    public static final int[] FORECAST_ITEMS = new int[]{R.id.forecast_item_1, R.id.forecast_item_2, R.id.forecast_item_3};

    /**
     * City of the widget currently being rebuilt, set by updateAllWidgets and read by the
     * time-zone, weather and forecast steps. It is null when no city could be resolved, and the
     * weather steps then do nothing.
     */
    public CityData mCity = null;

    /**
     * Each widget gets a fresh RemoteViews, so nothing set for one widget carries over to the
     * next. updateAppWidget then replaces that widget's whole view.
     */
    public final void updateAllWidgets() {
        for (int appWidgetId : this.mAppWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(this.mInstance.getPackageName(), R.layout.m8_appwidget_4x1f);
            // Must come first, because updateDateTimeViews reads mCity for the time zone and
            // updateWeatherViews reads it for all weather content.
            this.mCity = loadCity(this.mInstance.getApplicationContext(), appWidgetId);
            updateBorderIcon(this.mInstance, remoteViews, appWidgetId);
            updateDateTimeViews(this.mInstance, remoteViews, appWidgetId);
            float scaleFactor = getScaleFactor(this.mInstance, appWidgetId);
            updateTextSize(this.mInstance, remoteViews, appWidgetId, scaleFactor);
            updateWeatherViews(this.mInstance, appWidgetId, remoteViews);
            this.mAppWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Resolves the widget's city. If the stored id is not in the city list, the first city is used
     * and saved. For example, with cities [A, B] and stored id "C", the result is A and "A" is
     * stored. If the list is null or empty, a non-empty stored id is still looked up directly. The
     * weather data is loaded and attached before the city is returned.
     */
    public final CityData loadCity(Context context, int appWidgetId) {
        CityData city = null;
        String cityID = WidgetSettings.PrefsStore.getCityId(context, appWidgetId);
        ArrayList<CityData> custCities = CityStore.getCities(context, null);
        if (custCities != null && custCities.size() > 0) {
            boolean found = false;
            Iterator<CityData> iterator = custCities.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId().equals(cityID)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                cityID = null;
            }
        }
        if (TextUtils.isEmpty(cityID)) {
            if (custCities == null || custCities.size() <= 0) {
                return null;
            }
            city = custCities.get(0);
            // Saving the fallback means later updates and the next CHANGE_CITY cycle start from
            // this city.
            WidgetSettings.PrefsStore.setCityId(context, appWidgetId, city.getId());
        } else {
            city = CityStore.getCity(context, cityID);
        }
        if (city == null) {
            return null;
        }
        city.setWeatherData(CityLocalizer.loadWeather(city.getId(), context));
        return city;
    }

    /**
     * Renders the date and weekday as bitmaps, sets the info line, then shows the time one of two
     * ways. With a custom clock font, the time is a bitmap fixed at render time. Otherwise a
     * TextClock view is configured and ticks on its own. Date visibility and the click handlers
     * are applied last.
     */
    public final void updateDateTimeViews(Context context, RemoteViews remoteViews, int widgetId) {
        int textColor = WidgetSettings.PrefsStore.getTextColor(context, widgetId);
        int clockColor = WidgetSettings.PrefsStore.getClockColor(context, widgetId);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        TimeZone tz = TimeZone.getDefault();
        // The device's default zone is used unless a city is loaded and the widget is set to use
        // that city's time zone. The same zone later drives both the bitmap time and the
        // TextClock.
        if (!(this.mCity == null || !WidgetSettings.PrefsStore.useCityTimeZone(context, widgetId))) {
            tz = TimeZoneHelper.getTimeZone(context, this.mCity);
            calendar.setTimeZone(tz);
        }
        CharSequence dateStr = DateFormat.format(WidgetSettings.PrefsStore.getDateFormat(context, widgetId), calendar);
        // "EEEE" is the full weekday name in the current locale.
        CharSequence weekStr = DateFormat.format("EEEE", calendar);
        remoteViews.setImageViewBitmap(R.id.date_tv, WallpaperLoader.renderText(dateStr.toString(), ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, widgetId)), textColor, getDateSize(context, 14, widgetId), false, WidgetSettings.PrefsStore.useAltStyle(context, widgetId)));
        remoteViews.setImageViewBitmap(R.id.week_tv, WallpaperLoader.renderText(weekStr.toString(), ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, widgetId)), textColor, getDateSize(context, 14, widgetId), false, WidgetSettings.PrefsStore.useAltStyle(context, widgetId)));
        // An empty info text hides the whole clock container. Otherwise the text is drawn into
        // location_tv at a default size of 12.
        String custom = IntentFactory.getInfoText(context);
        if (TextUtils.isEmpty(custom)) {
            remoteViews.setViewVisibility(R.id.clock_container, View.GONE);
        } else {
            remoteViews.setImageViewBitmap(R.id.location_tv, WallpaperLoader.renderText(custom, ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, widgetId)), textColor, getDateSize(context, 12, widgetId), false, WidgetSettings.PrefsStore.useAltStyle(context, widgetId)));
            remoteViews.setViewVisibility(R.id.clock_container, View.VISIBLE);
        }
        // Even with info text present, the container is hidden when the widget's setting turns it
        // off; widget id -1 skips this check.
        if (widgetId != -1 && !WidgetSettings.PrefsStore.isInfoTextShown(context, widgetId)) {
            remoteViews.setViewVisibility(R.id.clock_container, View.GONE);
        }
        remoteViews.setInt(R.id.clock_container_divider, "setColorFilter", textColor);

        // Update time views
        if (WidgetSettings.PrefsStore.useCustomClockFont(context, widgetId)) {
            remoteViews.setViewVisibility(R.id.time_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.alt_time_tv, View.VISIBLE);

            // The time is formatted without am/pm because the marker is drawn separately at the
            // smaller default size of 12.
            String timeString = formatTime(context, calendar, false);
            String fontName = WidgetSettings.PrefsStore.getClockFont(context, widgetId);
            
            remoteViews.setImageViewBitmap(R.id.time_text,
                    WallpaperLoader.renderText(timeString.toString(), ColorUtils.getTypeface(fontName),
                            clockColor, getTimeSize(context, 48, widgetId),
                            false, WidgetSettings.PrefsStore.useAltStyle(context, widgetId)));

            if (DateFormat.is24HourFormat(context)) {
                remoteViews.setViewVisibility(R.id.ampm_text, View.GONE);
            } else {
                String amPm = getAmPmText(context, calendar.get(Calendar.AM_PM));
                remoteViews.setImageViewBitmap(R.id.ampm_text,
                        WallpaperLoader.renderText(amPm, ColorUtils.getTypeface(fontName),
                                clockColor, getTimeSize(context, 12, widgetId),
                                true, WidgetSettings.PrefsStore.useAltStyle(context, widgetId)));
                remoteViews.setViewVisibility(R.id.ampm_text, View.VISIBLE);
            }
        } else {
            remoteViews.setViewVisibility(R.id.time_tv, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.alt_time_tv, View.GONE);

            // clockId and ampmId are pointed at whichever TextClock pair is visible, so the
            // colour, zone and formats below style the shown pair.
            boolean altClock = WidgetSettings.PrefsStore.useAltStyle(context, widgetId);
            int clockId = R.id.text_clock;
            int ampmId = R.id.text_clock_ampm;

            if (altClock) {
                remoteViews.setViewVisibility(R.id.text_clock_alt, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.text_clock_ampm_alt, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.text_clock, View.GONE);
                remoteViews.setViewVisibility(R.id.text_clock_ampm, View.GONE);

                clockId = R.id.text_clock_alt;
                ampmId = R.id.text_clock_ampm_alt;
            } else {
                remoteViews.setViewVisibility(R.id.text_clock_alt, View.GONE);
                remoteViews.setViewVisibility(R.id.text_clock_ampm_alt, View.GONE);
                remoteViews.setViewVisibility(R.id.text_clock, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.text_clock_ampm, View.VISIBLE);
            }

            remoteViews.setTextColor(clockId, clockColor);
            remoteViews.setTextColor(ampmId, clockColor);
            // Gives the ticking clock the same zone used for the date, so a city time zone shows
            // on the live clock too.
            remoteViews.setString(clockId, "setTimeZone", tz.getID());
            // Both patterns are set and TextClock chooses between them by the system 24-hour
            // setting. The 12-hour pattern omits " a" because am/pm has its own view.
            String format24 = get24HourPattern(context);
            remoteViews.setCharSequence(clockId, "setFormat24Hour", format24);
            String format12 = getTimePattern(context, false);
            remoteViews.setCharSequence(clockId, "setFormat12Hour", format12);

            if (DateFormat.is24HourFormat(context)) {
                remoteViews.setTextViewText(ampmId, "");
                remoteViews.setViewVisibility(ampmId, View.GONE);
            } else {
                // The am/pm text comes from the calendar at render time.
                remoteViews.setTextViewText(ampmId, getAmPmText(context, calendar.get(Calendar.AM_PM)));
                remoteViews.setViewVisibility(ampmId, View.VISIBLE);
            }
        }

        // Runs after the date and weekday were drawn, so turning the setting off only hides them.
        if (!WidgetSettings.PrefsStore.isDateShown(context, widgetId)) {
            remoteViews.setViewVisibility(R.id.date_tv, View.GONE);
            remoteViews.setViewVisibility(R.id.week_tv, View.GONE);
        }
        setClockClick(context, remoteViews);
        setTimeClick(context, remoteViews);
        setDateClick(context, remoteViews);
    }

    /**
     * Calendar.AM is 0, so 0 gives the AM string and any other value gives PM.
     */
    public final String getAmPmText(Context context, int timeSuffix) {
        return timeSuffix == 0 ? context.getResources().getString(R.string.all_time_am) : context.getResources().getString(R.string.all_time_pm);
    }

    /**
     * Applies the calendar's time zone to the formatter so a chosen city zone is respected. For
     * example, 14:05 becomes "2:05" in 12-hour mode without a leading zero, and "14:05" in 24-hour
     * mode.
     */
    public final String formatTime(Context context, Calendar calendar, boolean showAmPm) {
        SimpleDateFormat sdf = new SimpleDateFormat(getTimeFormat(context, showAmPm), Locale.getDefault());
        sdf.setTimeZone(calendar.getTimeZone());
        return sdf.format(calendar.getTime());
    }

    public final String getTimeFormat(Context context, boolean showAmPm) {
        return DateFormat.is24HourFormat(context) ? get24HourPattern(context) : getTimePattern(context, showAmPm);
    }

    /**
     * With a leading zero, 2:05 pm becomes "02:05", and without one it becomes "2:05". showAmPm
     * appends " a", giving for example "2:05 PM".
     */
    public final String getTimePattern(Context context, boolean showAmPm) {
        String pattern;
        if (WidgetSettings.PrefsStore.useLeadingZero(context)) {
            pattern = "hh:mm";
            if (showAmPm) {
                pattern = pattern + " a";
            }
        } else {
            pattern = "h:mm";
            if (showAmPm) {
                pattern = pattern + " a";
            }
        }
        return pattern;
    }

    /**
     * Below API 19 the pattern uses k, which counts hours 1 to 24, so midnight shows as 24:00;
     * from API 19 it uses H, which counts 0 to 23.
     */
    public final String get24HourPattern(Context context) {
        boolean isPreKitKat = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        if (WidgetSettings.PrefsStore.useLeadingZero(context)) {
            return isPreKitKat ? "kk:mm" : "HH:mm";
        } else {
            return isPreKitKat ? "k:mm" : "H:mm";
        }
    }

    /**
     * With no city or no weather data, returns without touching any weather view, so those views
     * keep their layout defaults. The city name and its change-city click are set only when the
     * name is non-empty and enabled.
     */
    public final void updateWeatherViews(Context context, int appWidgetId, RemoteViews remoteViews) {
        if (this.mCity == null) {
            return;
        }
        WeatherData w = this.mCity.getWeatherData();
        if (w == null) {
            return;
        }
        int textColor = WidgetSettings.PrefsStore.getTextColor(context, appWidgetId);
        String cityName = this.mCity.getName();
        if (cityName != null && !TextUtils.isEmpty(cityName) && WidgetSettings.PrefsStore.isCityNameShown(context, appWidgetId)) {
            remoteViews.setViewVisibility(R.id.current_location_tv, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.current_location_tv, WallpaperLoader.renderText(cityName, ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, appWidgetId)), textColor, getLocationSize(context, 12, appWidgetId), false, WidgetSettings.PrefsStore.useAltStyle(context, appWidgetId)));
            setWeatherClick(context, remoteViews, appWidgetId);
        } else {
            remoteViews.setViewVisibility(R.id.current_location_tv, View.GONE);
        }
        updateCurrentWeather(context, remoteViews, w, appWidgetId);
        updateForecast(context, remoteViews, w, appWidgetId);
    }

    /**
     * The weather description uses the night flag from the sun info. The temperature is the
     * apparent one when the device setting asks for it and a value exists, and the real one
     * otherwise. It is drawn with the temperature font at a default size of 40.
     */
    public final void updateCurrentWeather(Context context, RemoteViews remoteViews, WeatherData weather, int appWidgetId) {
        RealtimeData realtime = weather.getRealtime();
        if (realtime == null) {
            return;
        }
        int textColor = WidgetSettings.PrefsStore.getTextColor(context, appWidgetId);
        String weatherText = WeatherData.getWeatherName(realtime.getWeatherType(), context, WeatherData.isNight(context, weather.getSunInfo()));
        remoteViews.setImageViewBitmap(R.id.temperature_current_tv, WallpaperLoader.renderText(weatherText, ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, appWidgetId)), textColor, getLocationSize(context, 13, appWidgetId), false, WidgetSettings.PrefsStore.useAltStyle(context, appWidgetId)));
        String currentTemp = WeatherData.formatTemperature(realtime.getTemperature(), context);
        if (WidgetSettings.DeviceUtils.useApparentTemperature(context) && !TextUtils.isEmpty(realtime.getApparentTemperature())) {
            currentTemp = WeatherData.formatTemperature(realtime.getApparentTemperature(), context);
        }
        remoteViews.setImageViewBitmap(R.id.temperature_range_tv, WallpaperLoader.renderText(context.getString(R.string.current_summary_format, currentTemp), ColorUtils.getTypeface(WidgetSettings.PrefsStore.getTemperatureFont(context, appWidgetId)), textColor, getTemperatureSize(context, 40, appWidgetId), false, WidgetSettings.PrefsStore.useAltStyle(context, appWidgetId)));
        remoteViews.setImageViewUri(R.id.current_icon, WeatherIconUri.getIconUri(context, realtime.getWeatherType(), WeatherData.isNight(context, weather.getSunInfo())));
        if (ColorFilterHelper.shouldTint(context, WidgetSettings.ColorScheme.getIconSet(context))) {
            remoteViews.setInt(R.id.current_icon, "setColorFilter", textColor);
        } else {
            // Colour 0 is fully transparent, so this filter leaves the icon in its own colours.
            remoteViews.setInt(R.id.current_icon, "setColorFilter", 0);
        }
    }

    /**
     * Slot 0 pairs the current temperature and current icon with day 0's temperature range. Slots
     * 1 and 2 show day titles and ranges with day (never night) icons. If realtime data is
     * missing, slot 0 is skipped and keeps its layout state.
     */
    public final void updateForecast(Context context, RemoteViews rv, WeatherData weather, int widgetId) {
        ForecastData fcast = weather.getForecast();
        if (fcast == null) {
            return;
        }
        int maxDays = 3;
        for (int index = 0; index < maxDays; index++) {
            if (index == 0) {
                RealtimeData current = weather.getRealtime();
                if (current != null) {
                    String temperature = WeatherData.formatTemperature(current.getTemperature(), context);
                    if (WidgetSettings.DeviceUtils.useApparentTemperature(context) && !TextUtils.isEmpty(current.getApparentTemperature())) {
                        temperature = WeatherData.formatTemperature(current.getApparentTemperature(), context);
                    }
                    updateForecastItem(context, rv, 0,
                            context.getString(R.string.current_summary_format, temperature),
                            fcast.getTemperatureRange(0, context),
                            WeatherIconUri.getIconUri(context, current.getWeatherType(), WeatherData.isNight(context, weather.getSunInfo())),
                            widgetId);
                }
            } else {
                updateForecastItem(context, rv, index, fcast.getDayTitle(index, context), fcast.getTemperatureRange(index, context),
                        WeatherIconUri.getIconUri(context, fcast.getWeatherType(index), false), widgetId);
            }
        }
    }

    /**
     * Fills one forecast slot from a nested item layout. A null title, subtitle or icon hides the
     * slot. mCity is non-null here because updateWeatherViews returns earlier when it is null.
     */
    public final void updateForecastItem(Context context, RemoteViews remoteViews, int index, String title, String subtitle, Uri iconUri, int widgetId) {
        if (index >= FORECAST_ITEMS.length) {
            return;
        }
        if (title == null || subtitle == null || iconUri == null) {
            remoteViews.setViewVisibility(FORECAST_ITEMS[index], View.GONE);
            return;
        }
        int textColor = WidgetSettings.PrefsStore.getTextColor(context, widgetId);
        WidgetSettings.PrefsStore.LayoutMode layout = WidgetSettings.PrefsStore.getLayoutMode(context, widgetId);
        boolean isTinted = ColorFilterHelper.shouldTint(context, WidgetSettings.ColorScheme.getIconSet(context));
        RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.m8_forecast_item_4x1f);
        item.setImageViewBitmap(R.id.forecast_day_tv,
                WallpaperLoader.renderText(title, ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, widgetId)),
                        textColor, getLocationSize(context, 10, widgetId),
                        false, WidgetSettings.PrefsStore.useAltStyle(context, widgetId)));
        item.setImageViewBitmap(R.id.forecast_temp_tv,
                WallpaperLoader.renderText(subtitle,
                        ColorUtils.getTypeface(WidgetSettings.PrefsStore.getFont(context, widgetId)),
                        textColor, getLocationSize(context, 10, widgetId),
                        false, WidgetSettings.PrefsStore.useAltStyle(context, widgetId)));
        // The icon view is chosen by the configured icon size; which weather is shown comes from
        // iconUri.
        int iconViewId = getWeatherIconRes(context, widgetId);
        item.setImageViewUri(iconViewId, iconUri);

        // Icons are tinted with the text colour in DETAILS layout or when the icon set calls for
        // tinting; otherwise the filter is cleared.
        if (layout == WidgetSettings.PrefsStore.LayoutMode.DETAILS || isTinted) {
            item.setInt(iconViewId, "setColorFilter", textColor);
        } else {
            item.setInt(iconViewId, "setColorFilter", 0);
        }

        // Must run after the icon is set so that only the chosen view remains visible in the item.
        showOnlyIcon(item, iconViewId);
        // Clears whatever the container already holds so the slot ends up with exactly one item.
        remoteViews.removeAllViews(FORECAST_ITEMS[index]);
        remoteViews.addView(FORECAST_ITEMS[index], item);
        remoteViews.setViewVisibility(FORECAST_ITEMS[index], View.VISIBLE);
        setWeatherIntents(context, remoteViews, FORECAST_ITEMS[index], widgetId, this.mCity.getId());
    }

    /**
     * Hides all 21 icon views and then shows the requested one. Because getWeatherIconRes returns
     * one of these ids, exactly one stays visible.
     */
    public final void showOnlyIcon(RemoteViews remoteViews, int which) {
        remoteViews.setViewVisibility(R.id.current_weather_na, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_sleet, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_rain, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_shower, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_rain_storm_1, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_rain_storm_2, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_thunder_shower, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_snow, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_snow_heavy, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_snow_flurry, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_fog, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_haze, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_sand, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_cloudy_1, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_cloudy_2, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_sunny, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_moon, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_cloudy_3, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_hail, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_shower_night, View.GONE);
        remoteViews.setViewVisibility(R.id.current_weather_hail_dive, View.GONE);
        remoteViews.setViewVisibility(which, View.VISIBLE);
    }

    /**
     * The explicit intent targets this service with the widget id as an extra for
     * handleChangeCity. Using the widget id as the request code keeps each widget's PendingIntent
     * distinct.
     */
    public final PendingIntent createChangeCityPendingIntent(Context context, int widgetId) {
        Intent intent = new Intent("pro.caltalio.miweather8.widget.action.CHANGE_CITY");
        intent.setClass(context, AppWidgetService_4x1f.class);
        intent.putExtra("appWidgetId", widgetId);
        return PendingIntent.getService(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Both blocks set a click on the same view, and the later call wins. The result is: the temp
     * intent if stored, else the weather_icon intent, else the city weather intent. For example,
     * weather_icon stored and temp unset leaves the weather_icon intent.
     */
    public final void setWeatherIntents(Context context, RemoteViews rv, int item, int appWidgetId, String cityId) {
        Intent cityIntent = IntentFactory.getWeatherIntent(context, cityId);
        Intent weatherIntent = WidgetSettings.PrefsStore.getClickIntent(context, "weather_icon");
        Intent temperatureIntent = WidgetSettings.PrefsStore.getClickIntent(context, "temp");
        if (weatherIntent != null) {
            rv.setOnClickPendingIntent(item, PendingIntent.getActivity(context, appWidgetId, weatherIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            rv.setOnClickPendingIntent(item, PendingIntent.getActivity(context, appWidgetId, cityIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (temperatureIntent != null) {
            rv.setOnClickPendingIntent(item, PendingIntent.getActivity(context, appWidgetId, temperatureIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (weatherIntent == null) {
            rv.setOnClickPendingIntent(item, PendingIntent.getActivity(context, appWidgetId, cityIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Values 8 and 0 passed to setVisibility are View.GONE and View.VISIBLE. The border colour
     * tints the drawable, and its alpha also sets both the image and the view alpha, so a
     * translucent colour fades the whole border.
     */
    public final void updateBorderIcon(Context context, RemoteViews remoteViews, int widgetId) {
        if (!WidgetSettings.PrefsStore.isBorderEnabled(context, widgetId)) {
            remoteViews.setInt(R.id.border_icon, "setVisibility", 8);
            return;
        }
        WidgetSettings.PrefsStore.BorderMode borderStyle = WidgetSettings.PrefsStore.getBorderMode(context, widgetId);
        int borderColor = WidgetSettings.PrefsStore.getBorderColor(context, widgetId);
        if (borderStyle == WidgetSettings.PrefsStore.BorderMode.BORDER) {
            remoteViews.setImageViewResource(R.id.border_icon, R.drawable.widget_border);
        } else {
            remoteViews.setImageViewResource(R.id.border_icon, R.drawable.widget_border_filled);
        }
        remoteViews.setInt(R.id.border_icon, "setColorFilter", borderColor);
        remoteViews.setInt(R.id.border_icon, "setImageAlpha", Color.alpha(borderColor));
        remoteViews.setInt(R.id.border_icon, "setAlpha", Color.alpha(borderColor));
        remoteViews.setInt(R.id.border_icon, "setVisibility", 0);
    }

    /**
     * Sizes only the TextClock used when no custom clock font is set. The size is in pixels (unit
     * 0): default dimension × scale factor × stored percent, with percent 0 treated as 100%. For
     * example, 40px × 0.88 × 1.5 gives 52.8px.
     */
    public final void updateTextSize(Context context, RemoteViews remoteViews, int appWidgetId, float scaleFactor) {
        float size = 1.0f;
        float textSize = ((float) WidgetSettings.PrefsStore.getClockSizePercent(context, appWidgetId)) / 100.0f;
        if (textSize != 0.0f) {
            size = textSize;
        }
        float clockSize = context.getResources().getDimension(R.dimen.default_text_size_widget);
        if (WidgetSettings.PrefsStore.useAltStyle(context, appWidgetId)) {
            remoteViews.setTextViewTextSize(R.id.text_clock_alt, 0, (clockSize * scaleFactor) * size);
        } else {
            remoteViews.setTextViewTextSize(R.id.text_clock, 0, (clockSize * scaleFactor) * size);
        }
    }

    // Maps the configured icon size percentage to the icon view of that size
    public final int getWeatherIconRes(Context context, int widgetId) {
        // Sizes run from 50 to 150 in steps of 5 with 100 missing, so 100 and any other value fall
        // to current_weather_na.
        switch (WidgetSettings.PrefsStore.getIconSize(context, widgetId)) {
            case 50:
                return R.id.current_weather_fog;
            case 55:
                return R.id.current_weather_snow_flurry;
            case 60:
                return R.id.current_weather_snow_heavy;
            case 65:
                return R.id.current_weather_snow;
            case 70:
                return R.id.current_weather_thunder_shower;
            case 75:
                return R.id.current_weather_rain_storm_2;
            case 80:
                return R.id.current_weather_rain_storm_1;
            case 85:
                return R.id.current_weather_shower;
            case 90:
                return R.id.current_weather_rain;
            case 95:
                return R.id.current_weather_sleet;
            case 105:
                return R.id.current_weather_haze;
            case 110:
                return R.id.current_weather_sand;
            case 115:
                return R.id.current_weather_cloudy_1;
            case 120:
                return R.id.current_weather_cloudy_2;
            case 125:
                return R.id.current_weather_sunny;
            case 130:
                return R.id.current_weather_moon;
            case 135:
                return R.id.current_weather_cloudy_3;
            case 140:
                return R.id.current_weather_hail;
            case 145:
                return R.id.current_weather_shower_night;
            case 150:
                return R.id.current_weather_hail_dive;
            default:
                return R.id.current_weather_na;
        }
    }

    /**
     * Does nothing when no widgets are placed. For a CHANGE_CITY intent with a widget id and more
     * than one city, moves to the next city and wraps at the end. Every other intent, including
     * null, just refreshes all widgets.
     */
    public void handleChangeCity(Intent intent) {
        if (this.mAppWidgetIds != null) {
            if (this.mAppWidgetIds.length != 0) {
                String message = "Got intent " + intent;
                if (intent != null) {
                    if ("pro.caltalio.miweather8.widget.action.CHANGE_CITY".equals(intent.getAction())) {
                        if (intent.hasExtra("appWidgetId")) {
                            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
                            ArrayList<CityData> custCities = CityStore.getCities(this.mInstance, null);
                            if (custCities != null) {
                                if (custCities.size() > 1) {
                                    int idx = -1;
                                    for (int i = 0; i < custCities.size(); i++) {
                                        if (custCities.get(i).getId().equals(WidgetSettings.PrefsStore.getCityId(this.mInstance, appWidgetId))) {
                                            idx = i;
                                            break;
                                        }
                                    }
                                    // A stored id not in the list leaves idx at -1, which becomes
                                    // 0 and selects the first city. For example, with 3 cities,
                                    // index 2 wraps to 0 and index 0 moves to 1.
                                    if (idx < custCities.size() - 1) {
                                        idx++;
                                    } else {
                                        idx = 0;
                                    }
                                    WidgetSettings.PrefsStore.setCityId(this.mInstance, appWidgetId, custCities.get(idx).getId());
                                }
                            }
                        }
                    }
                }
                updateAllWidgets();
            }
        }
    }

    /**
     * The name passed to IntentService names its worker thread.
     */
    public AppWidgetService_4x1f() {
        super("AppWidgetService_4x1f");
    }

    /**
     * Called on the worker thread for each queued intent.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        handleChangeCity(intent);
    }
}
