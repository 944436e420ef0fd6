/*
 * Redraws every placed instance of the 4x1 clock-and-weather widget, and moves a widget on to the
 * next saved city when a change-city request for it arrives. onCreate collects the widget ids
 * once, and each intent goes through handleChangeCity, which may rewrite one widget's stored city
 * id and then calls updateWidgets. For each widget, updateWidgets builds one RemoteViews, calls
 * loadCity to fill the shared city field, and then applies the border, clock, text size and
 * weather before pushing the layout. The city field is scratch state for the widget being drawn,
 * so loadCity must run before updateClock and updateWeather read it. Most text is drawn as bitmaps
 * by WallpaperLoader.renderText, with sizes scaled by per-widget percentage preferences.
 */
package pro.caltalio.miweather8.widget.m8_4x1;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.WeatherData;

import unnamed.WidgetSettings;
import unnamed.WidgetSettings.PrefsStore;
import unnamed.WeatherIconUri;
import unnamed.IntentFactory;
import unnamed.TimeZoneHelper;
import unnamed.CityStore;
import unnamed.ColorFilterHelper;
import unnamed.WallpaperLoader;
import unnamed.ColorUtils;
import unnamed.NotificationBuilder;
import unnamed.CityLocalizer;

/**
 * Work runs on the IntentService worker thread, one intent at a time, so the shared fields below
 * are never touched by two redraws at once.
 */
public class AppWidgetService_4x1 extends IntentService {
    /**
     * Filled in onCreate and used by updateWidgets to push each finished RemoteViews.
     */
    public AppWidgetManager appWidgetManager;
    public Context appContext;
    /**
     * Ids of every placed widget of AppWidgetProvider_4x1, read once in onCreate; handleChangeCity
     * does nothing when this is null or empty.
     */
    public int[] widgetIds;
    /**
     * City of the widget currently being drawn, overwritten by loadCity on each pass of
     * updateWidgets; it may be null when no city could be found.
     */
    public CityData city = null;

    /**
     * The name passed to the superclass names the IntentService worker thread.
     */
    public AppWidgetService_4x1() {
        super("AppWidgetService_4x1");
    }

    /**
     * Gathers the widget ids and manager before any intent is handled, so onHandleIntent can rely
     * on them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ComponentName thisWidget = new ComponentName(this, AppWidgetProvider_4x1.class);
        appWidgetManager = AppWidgetManager.getInstance(this);
        widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        appContext = getApplicationContext();

        // On API 26 and later the service puts itself in the foreground with a notification, which
        // onDestroy removes again.
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(12702, NotificationBuilder.build(this,
                    getString(R.string.collapsed_notification_desc)));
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
        // Every intent, whatever its action, ends in a full redraw of all widgets through
        // handleChangeCity.
        handleChangeCity(intent);
    }

    /**
     * Returns a factor of at most 1 that shrinks the clock when the widget is narrower than the
     * default width dimension. The reported minimum width is in dp, so it is converted to px with
     * the display density before the division. Example: 200 dp at density 2 gives 400 px; with a
     * 500 px default this gives 0.8. A 300 dp widget gives 600 / 500 = 1.2, which is capped at 1.
     */
    public static float getWidthScale(Context context, int widgetId) {
        float compensate = 1f;
        // retrieving the widget size
        Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId);

        if (options != null) {
            int minWidth = options
                    .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

            // getInt returns 0 when the key is absent, and a factor of 0 would shrink the clock to
            // nothing, so the neutral factor 1 is kept.
            if (minWidth == 0) {
                return compensate;
            }

            compensate = minWidth * context.getResources().getDisplayMetrics().density
                    / context.getResources().getDimension(R.dimen.widget_default_width);

            if (compensate > 1f) {
                compensate = 1f;
            }
        }
        return compensate;
    }

    /**
     * For a CHANGE_CITY intent that carries a widget id, stores the city that comes after the
     * widget's current one in the saved list, wrapping at the end, and then always redraws every
     * widget. Example with cities [A, B, C]: a widget on B (index 1) moves to C; a widget on C
     * (index 2 = size - 1) wraps to A. If the stored id is not in the list, sel stays -1, which is
     * below size - 1, so it becomes 0 and the first city is chosen.
     */
    public void handleChangeCity(Intent intent) {
        if (widgetIds == null || widgetIds.length == 0) {
            return;
        }
        String str = "Got intent " + intent;
        if ((intent != null)
                && ("pro.caltalio.miweather8.widget.action.CHANGE_CITY"
                .equals(intent.getAction()))) {
            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                int widget_id = intent.getIntExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                ArrayList<CityData> citys = CityStore.loadCities(appContext, null);
                // With one city or none there is nothing to cycle to, so the stored id is left
                // unchanged.
                if (citys != null && citys.size() > 1) {
                    int sel = -1;
                    for (int i = 0; i < citys.size(); i++)
                        if (citys.get(i).getId().equals(PrefsStore.getCityId(appContext, widget_id))) {
                            sel = i;
                            break;
                        }
                    if (sel < citys.size() - 1)
                        sel++;
                    else {
                        sel = 0;
                    }
                    PrefsStore.setCityId(appContext,
                            widget_id, citys.get(sel).getId());
                }
            }
        }

        // Runs for every intent that gets past the empty-id check, including ones with another
        // action or no widget id.
        updateWidgets();
    }

    /**
     * Builds the intent that a tap on the city name or condition sends back to this service. Using
     * the widget id as the request code gives each widget its own PendingIntent, because intents
     * that differ only in extras would otherwise match one another; FLAG_UPDATE_CURRENT refreshes
     * the extra on an existing one.
     */
    public final PendingIntent createChangeCityIntent(Context ctx, int id) {
        Intent i = new Intent(
                "pro.caltalio.miweather8.widget.action.CHANGE_CITY");
        i.setClass(ctx, AppWidgetService_4x1.class);
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        PendingIntent j = PendingIntent.getService(ctx, id, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return j;
    }

    /**
     * Draws each widget in turn. loadCity must come first because updateClock and updateWeather
     * read the city field it sets. updateAppWidget replaces the widget's whole layout, so every
     * view state must be set on this fresh RemoteViews on each pass.
     */
    public final void updateWidgets() {
        for (int widgetId : widgetIds) {
            RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.widget_4x1_m8);

            // load the city shown on this widget
            city = loadCity(appContext.getApplicationContext(), widgetId);

            // update background
            updateBorder(appContext, remoteViews, widgetId);

            updateClock(appContext, remoteViews, widgetId);

            float compensate = getWidthScale(appContext, widgetId);

            updateTextSize(appContext, remoteViews, widgetId, compensate);

            updateWeather(appContext, widgetId, remoteViews);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    /**
     * Returns the city to show on a widget, or null if there is none. If the stored id is empty or
     * is not in a non-empty saved list, the first saved city is used and its id is written back,
     * so the next pass finds it. Otherwise the stored id is loaded directly.
     */
    public final CityData loadCity(Context ctx, int widget_id) {
        CityData data = null;
        // Starts as true so that, when the saved list is null or empty, a non-empty stored id
        // still goes to CityStore.loadCity and does not fall into the reset branch.
        boolean dataFound = true;
        String filterCity = PrefsStore.getCityId(ctx, widget_id);
        ArrayList<CityData> citys = CityStore.loadCities(ctx, null);
        if (citys != null && citys.size() > 0) {
            dataFound = false;
            for (CityData city : citys) {
                if (city.getId().equals(filterCity)) {
                    dataFound = true;
                    break;
                }
            }
        }

        // Make sure that the city has been set and is valid. (The city might not
        // exist anymore). If the widget is new or this city does not exist
        // anymore, then
        // we set the first city as city to display on the widget
        if (TextUtils.isEmpty(filterCity) || !dataFound) {
            if (citys != null && citys.size() > 0) {
                data = citys.get(0);
                PrefsStore.setCityId(ctx, widget_id, data.getId());
            }
        } else {
            // get current city data
            data = CityStore.loadCity(ctx, filterCity);
        }

        if (data == null) {
            return null;
        }

        // The localized name is set on the returned object, so callers that read its name later
        // get it without a second lookup.
        data.setLocalizedName(CityLocalizer.getLocalizedName(data.getId(), ctx));
        return data;
    }

    /**
     * Sets the date, weekday, location, clock and their click targets from one calendar fixed at
     * the current moment. The variable named textSize holds the value of PrefsStore.getClockColor
     * and is used as the clock's colour in both clock modes.
     */
    public final void updateClock(Context ctx, RemoteViews remoteViews, int widget_id) {
        final int contentColor = PrefsStore.getContentColor(ctx, widget_id);
        final int textSize = PrefsStore.getClockColor(ctx, widget_id);

        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        TimeZone cloclTZ = TimeZone.getDefault();
        // The city's own zone is used only when a city was loaded and the widget asks for it;
        // otherwise the device zone is used. The same zone drives the date, the bitmap clock and
        // the text clock's setTimeZone.
        if (city != null && PrefsStore.isCityTimeZone(ctx, widget_id)) {
            cloclTZ = TimeZoneHelper.getTimeZone(ctx, city);
        }

        calendar.setTimeZone(cloclTZ);

        // format date and weekday
        CharSequence dateText = DateFormat.format(
                PrefsStore.getDateFormat(ctx, widget_id), calendar);
        CharSequence weekdayText = DateFormat.format("EEEE", calendar);

        // draw date separately as bitmap
        remoteViews.setImageViewBitmap(
                R.id.m8_update_date,
                WallpaperLoader.renderText(dateText.toString(),
                        ColorUtils.parse(PrefsStore.getDateStyle(ctx, widget_id)), contentColor,
                        scaleDateSize(ctx, 14, widget_id), false, PrefsStore.isCompact(ctx, widget_id)));
        // draw date separately as bitmap
        remoteViews.setImageViewBitmap(
                R.id.m8_update_weekday,
                WallpaperLoader.renderText(weekdayText.toString(),
                        ColorUtils.parse(PrefsStore.getDateStyle(ctx, widget_id)), contentColor,
                        scaleDateSize(ctx, 14, widget_id), false, PrefsStore.isCompact(ctx, widget_id)));

        // draw date location separately as bitmap
        String locText = IntentFactory.getLocationText(ctx);

        // The location row is shown only when there is text to draw.
        if (!TextUtils.isEmpty(locText)) {
            remoteViews.setImageViewBitmap(
                    R.id.m8_update_location,
                    WallpaperLoader.renderText(locText,
                            ColorUtils.parse(PrefsStore.getDateStyle(ctx, widget_id)),
                            contentColor, scaleDateSize(ctx, 12, widget_id), false, PrefsStore.isCompact(ctx, widget_id)));
            remoteViews.setViewVisibility(R.id.m8LocContainer, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.m8LocContainer, View.GONE);
        }

        // hide location
        if (widget_id != -1) {
            // Runs after the block above, so a widget whose preference turns the location off
            // hides the row even when there is text.
            if (!PrefsStore.isLocationShown(ctx, widget_id)) {
                remoteViews.setViewVisibility(R.id.m8LocContainer, View.GONE);
            }
        }

        // tint location pin icon
        remoteViews.setInt(R.id.m8_pin_icon, "setColorFilter", contentColor);

        // Bitmap mode draws the time into an image and hides the text clock container; text mode
        // does the reverse. Only one of the two containers is visible after this block.
        if (PrefsStore.isBitmapClock(ctx, widget_id)) {
            remoteViews.setViewVisibility(R.id.text_clock_container, View.GONE);
            remoteViews.setViewVisibility(R.id.bitmap_clock_container,
                    View.VISIBLE);
            // With weekday false the 12-hour pattern has no AM/PM marker, because the marker is
            // drawn as its own bitmap below.
            CharSequence timeTextMarker = formatCalendar(ctx, calendar, false);

            String textColorSelected = PrefsStore.getClockStyle(ctx, widget_id);
            remoteViews.setImageViewBitmap(
                    R.id.m8_update_bmpclock,
                    WallpaperLoader.renderText(timeTextMarker.toString(),
                            ColorUtils.parse(textColorSelected), textSize,
                            scaleTimeSize(ctx, 48, widget_id), false, PrefsStore.isCompact(ctx, widget_id)));

            // The system's 24-hour setting decides whether the marker is shown, whatever the
            // pattern preferences are.
            if (DateFormat.is24HourFormat(ctx)) {
                remoteViews.setViewVisibility(R.id.m8_ampm_bmp, View.GONE);
            } else {
                // AM/PM on?
                final String msg = getAmPmText(ctx, calendar.get(Calendar.AM_PM));
                remoteViews.setImageViewBitmap(
                        R.id.m8_ampm_bmp,
                        WallpaperLoader.renderText(msg, ColorUtils.parse(textColorSelected), textSize,
                                scaleTimeSize(ctx, 12, widget_id), true, PrefsStore.isCompact(ctx, widget_id)));
                remoteViews.setViewVisibility(R.id.m8_ampm_bmp, View.VISIBLE);
            }
        } else {
            remoteViews.setViewVisibility(R.id.text_clock_container, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.bitmap_clock_container, View.GONE);

            int AMPM_VIEW_ID = R.id.m8_ampm;
            int TIME_VIEW_ID = R.id.m8_update_time;

            // Compact mode swaps in a second pair of time and AM/PM views; the two ids hold
            // whichever pair is visible, so the later calls style the right pair.
            if (PrefsStore.isCompact(ctx, widget_id)) {
                remoteViews.setViewVisibility(R.id.m8_update_time_compact,
                        View.VISIBLE);
                remoteViews.setViewVisibility(R.id.m8_ampm_compact, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.m8_update_time, View.GONE);
                remoteViews.setViewVisibility(R.id.m8_ampm, View.GONE);

                AMPM_VIEW_ID = R.id.m8_ampm_compact;
                TIME_VIEW_ID = R.id.m8_update_time_compact;
            } else {
                remoteViews.setViewVisibility(R.id.m8_update_time_compact, View.GONE);
                remoteViews.setViewVisibility(R.id.m8_ampm_compact, View.GONE);
                remoteViews.setViewVisibility(R.id.m8_update_time, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.m8_ampm, View.VISIBLE);
            }

            remoteViews.setTextColor(TIME_VIEW_ID, textSize);
            remoteViews.setTextColor(AMPM_VIEW_ID, textSize);

            // time zone
            remoteViews.setString(TIME_VIEW_ID, "setTimeZone",
                    cloclTZ.getID());
            // set clock format
            remoteViews.setCharSequence(TIME_VIEW_ID,
                    "setFormat24Hour", getTimePattern24(ctx));
            remoteViews.setCharSequence(TIME_VIEW_ID, "setFormat12Hour",
                    getTimePattern12(ctx, false));
            if (DateFormat.is24HourFormat(ctx)) {
                // The text is cleared as well as hidden, so no earlier AM/PM text is left in the
                // view.
                remoteViews.setTextViewText(AMPM_VIEW_ID, "");
                remoteViews.setViewVisibility(AMPM_VIEW_ID, View.GONE);
            } else {
                // AM/PM on?
                final String msg = getAmPmText(ctx, calendar.get(Calendar.AM_PM));

                remoteViews.setTextViewText(AMPM_VIEW_ID, msg);
                remoteViews.setViewVisibility(AMPM_VIEW_ID, View.VISIBLE);
            }
        }

        if (!PrefsStore.isDateShown(ctx, widget_id)) {
            remoteViews.setViewVisibility(R.id.m8_update_date, View.GONE);
            remoteViews.setViewVisibility(R.id.m8_update_weekday, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.m8_update_date, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.m8_update_weekday, View.VISIBLE);
        }

        // bind clock clicks:

        bindClockClick(ctx, remoteViews);

        bindTimeClick(ctx, remoteViews);

        // Add 'open calendar on date' intent
        bindDateClick(ctx, remoteViews);
    }

    /**
     * Uses the user's "date" intent if there is one, else a calendar intent; if both are null, the
     * date and weekday get no click action on this pass.
     */
    public static void bindDateClick(Context ctx, RemoteViews remoteViews) {
        Intent openCalIntent = PrefsStore.getClickIntent(ctx, "date");
        if (openCalIntent == null) {
            openCalIntent = IntentFactory.createCalendarIntent(ctx);
        }

        if (openCalIntent != null) {
            PendingIntent operation = PendingIntent.getActivity(ctx, 0, openCalIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.m8_update_date, operation);
            remoteViews.setOnClickPendingIntent(R.id.m8_update_weekday, operation);
        }
    }

    /**
     * Binds both clock containers, so the tap works whichever clock mode is shown.
     */
    public static void bindTimeClick(Context ctx, RemoteViews remoteViews) {
        Intent alarmClockIntent = PrefsStore.getClickIntent(ctx, "clock");
        if (alarmClockIntent == null) {
            alarmClockIntent = IntentFactory.createAlarmIntent(ctx);
        }

        if (alarmClockIntent != null) {
            PendingIntent operation = PendingIntent.getActivity(ctx, 0, alarmClockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.text_clock_container, operation);
            remoteViews.setOnClickPendingIntent(R.id.bitmap_clock_container, operation);
        }
    }

    /**
     * Only the location container gets this action.
     */
    public static void bindClockClick(Context ctx, RemoteViews remoteViews) {
        Intent onClickClockAppIntent = PrefsStore.getClickIntent(ctx, "clock");
        if (onClickClockAppIntent == null) {
            onClickClockAppIntent = IntentFactory.createClockIntent(ctx);
        }
        if (onClickClockAppIntent != null) {
            PendingIntent operation = PendingIntent.getActivity(ctx, 0, onClickClockAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.m8LocContainer, operation);
        }
    }

    /**
     * Does nothing when no city or no weather data is loaded, so the weather views and their click
     * actions are left as the layout defines them.
     */
    public final void updateWeather(Context ctx, int widget_id, RemoteViews remoteViews) {
        if (city == null) {
            return;
        }
        WeatherData w = city.getWeatherData();
        if (w == null) {
            return;
        }

        int contentColor = PrefsStore.getContentColor(ctx, widget_id);

        // Set city name
        final String cName = city.getName();

        // Tapping the name cycles the city, and that action is bound only while the name is shown.
        if (cName != null && !TextUtils.isEmpty(cName)
                && PrefsStore.isCityShown(ctx, widget_id)) {
            remoteViews.setViewVisibility(R.id.m8_city, View.VISIBLE);
            remoteViews.setImageViewBitmap(
                    R.id.m8_city,
                    WallpaperLoader.renderText(cName,
                            ColorUtils.parse(PrefsStore.getDateStyle(ctx, widget_id)), contentColor,
                            scaleCitySize(ctx, 14, widget_id), false, PrefsStore.isCompact(ctx, widget_id)));
            bindWeatherClick(ctx, remoteViews, widget_id);
        } else {
            remoteViews.setViewVisibility(R.id.m8_city, View.GONE);
        }

        // Set relevant texts in weather section
        updateWeatherViews(ctx, remoteViews, w, widget_id);

        // Open weather on icon or temperature tap
        bindIconClick(ctx, remoteViews, widget_id, city.getId());
    }

    /**
     * Draws the condition and temperature bitmaps and shows the icon view that belongs to the
     * widget's icon set; it stops early when there is no realtime observation.
     */
    public final void updateWeatherViews(Context ctx, RemoteViews remoteViews, WeatherData w, int widget_id) {
        // nothing to show without a realtime observation
        RealtimeData observation = w.getRealtimeData();
        if (observation == null) {
            return;
        }

        int contentColor = PrefsStore.getContentColor(ctx, widget_id);

        remoteViews.setImageViewBitmap(
                R.id.m8_update_condition,
                WallpaperLoader.renderText(
                        WeatherData.getConditionText(observation.getWeatherCode(), ctx, WeatherData.isNight(ctx, w.getToday())),
                        ColorUtils.parse(PrefsStore.getDateStyle(ctx, widget_id)), contentColor,
                        scaleCitySize(ctx, 13, widget_id), false, PrefsStore.isCompact(ctx, widget_id)));

        final String icuNarrativeForecast = observation.getTemperature();
        String icuTemp = WeatherData.formatTemperature(icuNarrativeForecast, ctx);

        // use the feels-like temperature when enabled and available
        if (WidgetSettings.DeviceUtils.isFeelsLikeEnabled(ctx) && !TextUtils.isEmpty(observation.getFeelsLike())) {
            icuTemp = WeatherData.formatTemperature(observation.getFeelsLike(), ctx);
        }

        // The icon URI is loaded into whichever of the icon views the widget's icon set selects,
        // and the same id is shown by hideWeatherIcons.
        int resId = getWeatherIconRes(ctx, widget_id);

        String text = ctx.getString(R.string.weather_temperature, icuTemp);
        remoteViews.setImageViewBitmap(
                R.id.m8_forecast,
                WallpaperLoader.renderText(text,
                        ColorUtils.parse(PrefsStore.getTempStyle(ctx, widget_id)), contentColor,
                        scaleTempSize(ctx, 40, widget_id), false, PrefsStore.isCompact(ctx, widget_id)));
        remoteViews.setImageViewUri(resId,
                WeatherIconUri.getUri(ctx, observation.getWeatherCode(), WeatherData.isNight(ctx, w.getToday())));

        // Tintable packs take the content colour. Other packs get 0, a fully transparent filter
        // colour that under ImageView's default SRC_ATOP mode leaves the icon's own colours.
        if (ColorFilterHelper.isTintable(ctx, WidgetSettings.IconPrefs.getIconPack(ctx))) {
            remoteViews.setInt(resId, "setColorFilter", contentColor);
        } else {
            remoteViews.setInt(resId, "setColorFilter", 0);
        }

        hideWeatherIcons(remoteViews, resId);
    }

    /**
     * Hides all 21 icon views and then shows showId; showing it last makes it visible even though
     * it is also in the list.
     */
    public final void hideWeatherIcons(RemoteViews remoteViews, int showId) {
        remoteViews.setViewVisibility(R.id.m8_weather_00, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_95, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_90, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_85, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_80, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_75, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_70, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_65, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_60, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_55, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_50, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_05, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_10, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_15, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_20, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_25, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_30, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_35, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_40, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_45, View.GONE);
        remoteViews.setViewVisibility(R.id.m8_weather_na_big, View.GONE);

        remoteViews.setViewVisibility(showId, View.VISIBLE);
    }

    /**
     * Both the city name and the condition send the change-city intent, so a tap on either moves
     * this widget to the next saved city.
     */
    public final void bindWeatherClick(Context ctx, RemoteViews remoteViews, int id) {
        PendingIntent showFullWeather = createChangeCityIntent(ctx, id);
        remoteViews.setOnClickPendingIntent(R.id.m8_city, showFullWeather);
        remoteViews.setOnClickPendingIntent(R.id.m8_update_condition,
                showFullWeather);
    }

    /**
     * The default intent opens weather for the id passed as contentCityName (updateWeather passes
     * city.getId()). The icon and the temperature each use their own preference intent when one is
     * set and fall back to this default; both use the widget id as request code.
     */
    public final void bindIconClick(Context ctx, RemoteViews rv, int id, final String contentCityName) {
        Intent defaultIcoClick = IntentFactory.createWeatherIntent(ctx, contentCityName);
        Intent onClickIcons = PrefsStore.getClickIntent(ctx, "weather_icon");
        Intent onClickTemp = PrefsStore.getClickIntent(ctx, "temp");

        // icon id
        int resId = getWeatherIconRes(ctx, id);

        if (onClickIcons != null) {
            PendingIntent pi = PendingIntent.getActivity(ctx, id,
                    onClickIcons, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(resId, pi);
        } else {
            PendingIntent pi = PendingIntent.getActivity(ctx, id,
                    defaultIcoClick, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(resId, pi);
        }

        if (onClickTemp != null) {
            PendingIntent pit = PendingIntent.getActivity(ctx, id,
                    onClickTemp, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.m8_forecast, pit);
        } else {
            PendingIntent pif = PendingIntent.getActivity(ctx, id,
                    defaultIcoClick, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.m8_forecast, pif);
        }
    }

    /**
     * Draws the background behind the widget, or hides it when the preference is off. Both the
     * border and the filled drawable are tinted with the background colour, and that colour's
     * alpha is also set as image alpha and view alpha. Example: 0x80FFFFFF has alpha 0x80 = 128.
     */
    public final void updateBorder(Context ctx, RemoteViews remoteViews, int id) {
        if (!PrefsStore.isBackgroundShown(ctx, id)) {
            // setInt with setVisibility has the same effect as setViewVisibility.
            remoteViews.setInt(R.id.m8_div, "setVisibility", View.GONE);

            return;
        }

        PrefsStore.BorderMode aBorderMode = PrefsStore.getBackgroundMode(ctx, id);
        int bBorderColor = PrefsStore.getBackgroundColor(ctx, id);

        if (aBorderMode == PrefsStore.BorderMode.BORDER) {
            remoteViews.setImageViewResource(R.id.m8_div,
                    R.drawable.com_border_12);
        } else {
            remoteViews.setImageViewResource(R.id.m8_div,
                    R.drawable.com_filled_inset);
        }

        remoteViews.setInt(R.id.m8_div, "setColorFilter", bBorderColor);
        remoteViews.setInt(R.id.m8_div, "setImageAlpha",
                Color.alpha(bBorderColor));
        remoteViews.setInt(R.id.m8_div, "setAlpha", Color.alpha(bBorderColor));

        remoteViews.setInt(R.id.m8_div, "setVisibility", View.VISIBLE);
    }

    // Icon resource for the currently set icon on a widget
    public final int getWeatherIconRes(Context ctx, int widget_id) {
        // Maps the stored icon-set number to one of the icon view ids: 50 to 95 map to the
        // matching id, 105 to 145 map to _05 through _45, 150 maps to na_big, and any other value,
        // including 0 and 100, keeps _00.
        int icoSet = PrefsStore.getIconSet(ctx, widget_id);
        int resId = R.id.m8_weather_00;
        switch (icoSet) {
            case 50:
                resId = R.id.m8_weather_50;
                break;
            case 55:
                resId = R.id.m8_weather_55;
                break;
            case 60:
                resId = R.id.m8_weather_60;
                break;
            case 65:
                resId = R.id.m8_weather_65;
                break;
            case 70:
                resId = R.id.m8_weather_70;
                break;
            case 75:
                resId = R.id.m8_weather_75;
                break;
            case 80:
                resId = R.id.m8_weather_80;
                break;
            case 85:
                resId = R.id.m8_weather_85;
                break;
            case 90:
                resId = R.id.m8_weather_90;
                break;
            case 95:
                resId = R.id.m8_weather_95;
                break;
            case 105:
                resId = R.id.m8_weather_05;
                break;
            case 110:
                resId = R.id.m8_weather_10;
                break;
            case 115:
                resId = R.id.m8_weather_15;
                break;
            case 120:
                resId = R.id.m8_weather_20;
                break;
            case 125:
                resId = R.id.m8_weather_25;
                break;
            case 130:
                resId = R.id.m8_weather_30;
                break;
            case 135:
                resId = R.id.m8_weather_35;
                break;
            case 140:
                resId = R.id.m8_weather_40;
                break;
            case 145:
                resId = R.id.m8_weather_45;
                break;
            case 150:
                resId = R.id.m8_weather_na_big;
                break;
        }
        return resId;
    }

    /**
     * Sets the text clock size in px as the clock_size dimension times the width factor times the
     * clock size percentage, where 0 is treated as 100. Example: 60 px x 0.8 x (125 / 100) = 60
     * px. Only the visible text clock view is sized; the bitmap clock uses scaleTimeSize instead.
     */
    public final void updateTextSize(Context ctx, RemoteViews remoteViews, int widget_id, float compensate) {
        float textSizeMultiplier = PrefsStore.getClockSize(ctx, widget_id) / 100.0f;
        if (textSizeMultiplier == 0f) {
            textSizeMultiplier = 1f;
        }

        Resources r = ctx.getResources();
        float clockFlotSize = r.getDimension(R.dimen.clock_size);

        float adjustedSizeSP = clockFlotSize * compensate
                * textSizeMultiplier;

        remoteViews.setTextViewTextSize(PrefsStore.isCompact(ctx, widget_id) ? R.id.m8_update_time_compact : R.id.m8_update_time,
                TypedValue.COMPLEX_UNIT_PX, adjustedSizeSP);
    }

    /**
     * Setting the formatter's zone from the calendar is needed because getTime gives an instant,
     * which the formatter would otherwise show in the device zone instead of the chosen zone.
     * Example: 09:05 device time with a city three hours ahead prints 12:05.
     */
    public final String formatCalendar(Context ctx, Calendar c, boolean weekday) {
        SimpleDateFormat format = new SimpleDateFormat(getTimeFormat(ctx, weekday), Locale.getDefault());
        format.setTimeZone(c.getTimeZone());

        return format.format(c.getTime());
    }

    /**
     * Picks one of four patterns: zero padding chooses the two-letter form, and an API level below
     * 19 chooses 'k' over 'H'. Example on API 28 with padding: "HH:mm", so 9:05 prints as "09:05".
     */
    public final String getTimePattern24(Context ctx) {
        final boolean zero_padding = PrefsStore.isZeroPadding(ctx);
        final boolean use_k_format_before_api_19 = Build.VERSION.SDK_INT < 19; // pre-KitKat
        // semantics of 'k' were different

        return zero_padding ? (use_k_format_before_api_19 ? "kk:mm" : "HH:mm") : (use_k_format_before_api_19 ? "k:mm" : "H:mm");
    }

    /**
     * The weekday flag adds the " a" AM/PM marker; without padding, 9:05 prints as "9:05".
     */
    public final String getTimePattern12(Context ctx, boolean weekday) {
        final boolean zero_padding = PrefsStore.isZeroPadding(ctx);
        return zero_padding ? (weekday ? "hh:mm a" : "hh:mm") : (weekday ? "h:mm a" : "h:mm");
    }

    /**
     * Returns an empty string when the marker is turned off, so callers still show the AM/PM view
     * but it stays blank.
     */
    public final String getAmPmText(Context ctx, int amPmType) {
        if (!PrefsStore.isAmPmShown(ctx)) {
            return "";
        }
        return amPmType == Calendar.AM ? ctx.getResources().getString(
                R.string.m8_am) :
                ctx.getResources().getString(R.string.m8_pm);
    }

    /**
     * Follows the system's 24-hour setting; the weekday flag only matters in 12-hour mode.
     */
    public final String getTimeFormat(Context ctx, boolean weekday) {
        return DateFormat.is24HourFormat(ctx) ? getTimePattern24(ctx) : getTimePattern12(ctx, weekday);
    }

    /**
     * Turns a base size into a scaled size, where a stored percentage of 0 means unscaled.
     * Example: base 14 at 120 gives 0.0120 x 1400, that is 16.8; at 0 it stays 14.
     */
    public final float scaleCitySize(Context ctx, int textSize, int widget_id) {
        float m = PrefsStore.getCitySize(ctx, widget_id) / 100.0f;
        if (m == 0f) {
            return textSize;
        }
        return m * textSize;
    }

    /**
     * Uses the same clock size preference as updateTextSize, so one setting sizes both the text
     * and bitmap clocks.
     */
    public final float scaleTimeSize(Context ctx, int textSize, int widget_id) {
        float m = PrefsStore.getClockSize(ctx, widget_id) / 100.0f;
        if (m == 0f) {
            return textSize;
        }
        return m * textSize;
    }

    /**
     * Shared by the date and weekday (base 14) and the location (base 12), so one percentage
     * scales all three.
     */
    public final float scaleDateSize(Context ctx, int textSize, int widget_id) {
        float m = PrefsStore.getDateSize(ctx, widget_id) / 100.0f;
        if (m == 0f) {
            return textSize;
        }
        return m * textSize;
    }

    /**
     * Used only for the temperature bitmap, which updateWeatherViews draws at base 40.
     */
    public final float scaleTempSize(Context ctx, int textSize, int widget_id) {
        float m = PrefsStore.getTempSize(ctx, widget_id) / 100.0f;
        if (m == 0f) {
            return textSize;
        }
        return m * textSize;
    }
}
