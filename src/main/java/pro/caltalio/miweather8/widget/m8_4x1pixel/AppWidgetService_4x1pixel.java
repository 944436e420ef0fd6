/*
 * Redraws every widget instance bound to AppWidgetProvider_4x1pixel, optionally moving one widget
 * to the next saved city first. onCreate collects the widget ids, the AppWidgetManager and the
 * application context, and on API 26 and later runs the service in the foreground. Each incoming
 * intent goes through handleChangeCity, which may rewrite a widget's stored city id and then calls
 * updateAllWidgets. For each widget, loadCity stores the city in the shared currentCity field; the
 * border, date and weather steps then fill a fresh RemoteViews, which replaces the widget's
 * content. Date and temperature are drawn as bitmaps, and the weather icon is shown through one of
 * several image views, picked by the icon size preference.
 */
package pro.caltalio.miweather8.widget.m8_4x1pixel;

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
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.WeatherData;

import unnamed.WidgetSettings.PrefsStore.BorderMode;
import unnamed.WidgetSettings.ColorScheme;
import unnamed.WidgetSettings.DeviceUtils;
import unnamed.WidgetSettings.PrefsStore;
import unnamed.IntentFactory;
import unnamed.TimeZoneHelper;
import unnamed.CityStore;
import unnamed.ColorFilterHelper;
import unnamed.ColorUtils;
import unnamed.NotificationBuilder;
import unnamed.CityLocalizer;
import unnamed.DateText;
import unnamed.WallpaperLoader;
import unnamed.WeatherIconUri;

public class AppWidgetService_4x1pixel extends IntentService {
    /**
     * Read once in onCreate, so every intent handled by this service instance works on that set of
     * ids.
     */
    public int[] widgetIds;

    public AppWidgetManager appWidgetManager;
    public Context context;
    /**
     * Shared state between updateAllWidgets and the update methods: updateDateView and
     * updateWeather read it, so loadCity must set it for the same widget first, or they would
     * render the previous widget's city.
     */
    public CityData currentCity = null;

    public AppWidgetService_4x1pixel() {
        super("AppWidgetService_4x1pixel");
    }

    /**
     * Uses the "date" click intent stored in preferences, else the factory's date intent; if both
     * are null the date image gets no click action. Request code 0 is the same for every widget.
     */
    public static void setDateClickIntent(Context context, RemoteViews views) {
        Intent intent = PrefsStore.getClickIntent(context,"date");
        if (intent == null) {
            intent = IntentFactory.createDateIntent(context);
        }
        if (intent != null) {
            views.setOnClickPendingIntent(R.id.widget_date_image,
                    PendingIntent.getActivity(context, 0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Maps the icon size preference to the image view that will show the icon. Sizes 50 to 150 in
     * steps of 5 each have a view, except 100; any other value, 100 included, falls to the default
     * view. Example: 65 selects widget_weather_icon_25_59_62.
     */
    public final int getWeatherIconRes(Context context, int widgetId) {
        int weatherIconRes;
        switch (PrefsStore.getIconSize(context, widgetId)) {
            case 50:
                weatherIconRes = R.id.widget_weather_icon_19_26_50_53_56;
                break;
            case 55:
                weatherIconRes = R.id.widget_weather_icon_27_54_55_64;
                break;
            case 60:
                weatherIconRes = R.id.widget_weather_icon_28_57_60_61;
                break;
            case 65:
                weatherIconRes = R.id.widget_weather_icon_25_59_62;
                break;
            case 70:
                weatherIconRes = R.id.widget_weather_icon_29_52_58_63;
                break;
            case 75:
                weatherIconRes = R.id.widget_weather_icon_8_66_67;
                break;
            case 80:
                weatherIconRes = R.id.widget_weather_icon_80_82_85_89_92_97;
                break;
            case 85:
                weatherIconRes = R.id.widget_weather_icon_81_83_88_91_98;
                break;
            case 90:
                weatherIconRes = R.id.widget_weather_icon_86;
                break;
            case 95:
                weatherIconRes = R.id.widget_weather_icon_41_42_70_71;
                break;
            case 105:
                weatherIconRes = R.id.widget_weather_icon_34_35_65;
                break;
            case 110:
                weatherIconRes = R.id.widget_weather_icon_17;
                break;
            case 115:
                weatherIconRes = R.id.widget_weather_icon_3_4;
                break;
            case 120:
                weatherIconRes = R.id.widget_weather_icon_12_38;
                break;
            case 125:
                weatherIconRes = R.id.widget_weather_icon_1_2_5_7_10;
                break;
            case 130:
                weatherIconRes = R.id.widget_weather_icon_6;
                break;
            case 135:
                weatherIconRes = R.id.widget_weather_icon_9;
                break;
            case 140:
                weatherIconRes = R.id.widget_weather_icon_33;
                break;
            case 145:
                weatherIconRes = R.id.widget_weather_icon_36_37;
                break;
            case 150:
                weatherIconRes = R.id.widget_weather_icon_73_74_76_77_87_90_93;
                break;
            default:
                weatherIconRes = R.id.widget_weather_icon_16_18_21_22_43_44_46_47_48_69;
                break;
        }

        return weatherIconRes;
    }

    /**
     * Resolves the widget's city: a stored id that is not in the saved city list is discarded, an
     * empty id falls back to the first saved city and is written back as the widget's city, and a
     * valid id is looked up through CityStore.getCity. Returns null when there is no city to show;
     * otherwise the localized name is set on the returned object.
     */
    public final CityData loadCity(Context context, int widgetId) {
        CityData city;
        String cityId = PrefsStore.getCityId(context, widgetId);
        ArrayList<CityData> cityList = CityStore.getCities(context, null);
        boolean cityExists = false;

        // When the list is null or empty the stored id is not checked and goes straight to
        // CityStore.getCity.
        if (cityList != null && cityList.size() > 0) {
            for (CityData data: cityList) {
                if (data.getId().equals(cityId)) {
                    cityExists = true;
                    break;
                }
            }

            // An id no longer in the list is treated as unset, so the first city is used and saved
            // below.
            if (!cityExists) {
                cityId = null;
            }
        }

        if (TextUtils.isEmpty(cityId)) {
            // If there are any cities at all, load the first city and set it as default
            if (cityList != null && cityList.size() > 0) {
                city = cityList.get(0);
                PrefsStore.setCityId(context, widgetId, city.getId());
            } else {
                city = null;
            }
        } else {
            city = CityStore.getCity(context, cityId);
        }

        if (city == null) {
            return null;
        }

        city.setLocalizedName(CityLocalizer.getLocalizedName(city.getId(), context));

        return city;
    }

    /**
     * Builds the date in the device's default time zone, switching to the city's zone only when
     * the preference is on and a city is loaded. The format preference defaults to "EEEE, d MMM",
     * and the text is rendered as a bitmap at base size 18, scaled per widget.
     */
    public final void updateDateView(Context context, RemoteViews views, int widgetId) {
        int textColor = PrefsStore.getTextColor(context, widgetId);
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());
        if (currentCity != null && PrefsStore.useCityTimeZone(context, widgetId)) {
            TimeZone tz = TimeZoneHelper.getTimeZone(context, currentCity);
            cal.setTimeZone(tz);
        }

        // Date format string
        String format = PrefsStore.getDateFormat(context, widgetId, "EEEE, d MMM");
        // The pattern is applied to cal, so the time zone set above decides which day is shown
        // near midnight.
        CharSequence strDate = DateFormat.format(format, cal);
        strDate = DateText.format(strDate.toString());

        Bitmap bitmap = WallpaperLoader.createTextBitmap(strDate,
                ColorUtils.parse(PrefsStore.getDateTextStyle(context, widgetId)), textColor,
                scaleDateTextSize(context, 18, widgetId),
                false, PrefsStore.hasTextShadow(context, widgetId));

        views.setImageViewBitmap(R.id.widget_date_image, bitmap);
        setDateClickIntent(context, views);
    }

    /**
     * Leaves the views untouched when there is no city or no weather data, so the widget keeps
     * whatever the loading layout shows there.
     */
    public final void updateWeather(Context context, int currentWidgetId, RemoteViews views) {
        if (currentCity == null) {
            return;
        }

        WeatherData weather = currentCity.getWeather();

        if (weather == null) {
            return;
        }

        showRealtimeWeather(context, views, weather, currentWidgetId);
        setWeatherClickIntents(context, views, currentWidgetId, currentCity.getId());
    }

    /**
     * Each widget starts from a new RemoteViews inflated from widget_loading, so nothing from an
     * earlier widget or update carries over; updateAppWidget then replaces the widget's whole
     * view.
     */
    public final void updateAllWidgets() {
        for (int widgetId : widgetIds) {
            Context context = this.context;
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_loading);

            Context appCtx = context.getApplicationContext();
            // Must run before updateDateView and updateWeather, which read currentCity.
            currentCity = loadCity(appCtx, widgetId);

            updateBorder(context, views, widgetId);
            updateDateView(context, views, widgetId);
            updateWeather(context, widgetId, views);

            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * The preference is a percentage; 0 means unset and keeps the base size. Example: 120 with
     * size 18 gives 1.2 × 18 = 21.6.
     */
    public final float scaleDateTextSize(Context context, int size, int currentWidgetId) {
        float coeff = (float) PrefsStore.getDateTextScale(context, currentWidgetId) / 100;
        if (coeff == 0) {
            return size;
        }
        return coeff * size;
    }

    /**
     * Same rule as the date scale: a stored 80 with size 18 gives 14.4, and 0 keeps 18.
     */
    public final float scaleTempTextSize(Context context, int size, int currentWidgetId) {
        float coeff = (float) PrefsStore.getTempTextScale(context, currentWidgetId) / 100;
        if (coeff == 0) {
            return size;
        }
        return coeff * size;
    }

    /**
     * The icon and the temperature each use their own stored click intent when present, else the
     * intent that opens this city. The widget id as request code keeps the pending intents of
     * different widgets apart.
     */
    public final void setWeatherClickIntents(Context context, RemoteViews views, int currentWidgetId, String cityId) {
        // create city click intent
        Intent appIntent = IntentFactory.createCityIntent(context, cityId);

        Intent weatherIconIntent = PrefsStore.getClickIntent(context,"weather_icon");
        Intent tempIntent = PrefsStore.getClickIntent(context,"temp");

        // Must be the same view id that showRealtimeWeather made visible, so the click lands on
        // the shown icon.
        int weatherIconId = getWeatherIconRes(context, currentWidgetId);

        if (weatherIconIntent != null) {
            views.setOnClickPendingIntent(weatherIconId,
                    PendingIntent.getActivity(context, currentWidgetId,
                            weatherIconIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views.setOnClickPendingIntent(weatherIconId,
                    PendingIntent.getActivity(context, currentWidgetId,
                            appIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }

        if (tempIntent != null) {
            views.setOnClickPendingIntent(R.id.widget_temp_text_image,
                    PendingIntent.getActivity(context, currentWidgetId,
                            tempIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views.setOnClickPendingIntent(R.id.widget_temp_text_image,
                    PendingIntent.getActivity(context, currentWidgetId,
                            appIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Does nothing when there are no realtime readings. The feels-like value replaces the
     * temperature only when the device setting asks for it and the value is not empty; the result
     * is then wrapped in the widget_text_temp string.
     */
    public final void showRealtimeWeather(Context context, RemoteViews views,
            WeatherData weather, int currentWidgetId) {
        RealtimeData data = weather.getRealtime();

        if (data == null) {
            return;
        }

        int textColor = PrefsStore.getTextColor(context, currentWidgetId);

        String strTemp = WeatherData.formatTemperature(data.getTemperature(), context);
        if (DeviceUtils.useFeelsLikeTemp(context)
                && !TextUtils.isEmpty(data.getFeelsLike())) {
            strTemp = WeatherData.formatTemperature(data.getFeelsLike(), context);
        }
        strTemp = context.getString(R.string.widget_text_temp, strTemp);

        Bitmap bitmap = WallpaperLoader.createTextBitmap(strTemp,
                ColorUtils.parse(PrefsStore.getTempTextStyle(context, currentWidgetId)),
                textColor, scaleTempTextSize(context, 18, currentWidgetId),
                false, PrefsStore.hasTextShadow(context, currentWidgetId));
        views.setImageViewBitmap(R.id.widget_temp_text_image, bitmap);

        int weatherIconId = getWeatherIconRes(context, currentWidgetId);

        // The icon lives in a separate layout that is nested into widget_forecast_layout below.
        RemoteViews iconViews = new RemoteViews(context.getPackageName(), R.layout.widget_city_forecast);
        // The icon URI depends on the weather type and on whether it is night for today's data.
        iconViews.setImageViewUri(weatherIconId,
                WeatherIconUri.getUri(context, data.getWeatherType(),
                        WeatherData.isNight(context, weather.getToday())));

        // Tints the icon with the widget's text color when the helper says the current color
        // scheme needs it; otherwise a color filter of 0 is set.
        if (ColorFilterHelper.shouldTint(context,
                ColorScheme.getCurrent(context))) {
            iconViews.setInt(weatherIconId, "setColorFilter", textColor);
        } else {
            iconViews.setInt(weatherIconId, "setColorFilter", 0);
        }

        showOnlyIcon(iconViews, weatherIconId);
        // Clearing first keeps repeated updates from stacking several icon layouts in the
        // container.
        views.removeAllViews(R.id.widget_forecast_layout);
        views.addView(R.id.widget_forecast_layout, iconViews);
        views.setViewVisibility(R.id.widget_forecast_layout, View.VISIBLE);

        views.setViewVisibility(R.id.widget_weather_text_image, View.VISIBLE);
    }

    /**
     * When the border is off the overlay is hidden and nothing else is set. Otherwise the frame or
     * background drawable is chosen by mode, tinted with the border color, and given that color's
     * alpha channel. Example: 0x80FFFFFF gives alpha 128.
     */
    public final void updateBorder(Context context, RemoteViews views, int currentWidgetId) {
        boolean visible = PrefsStore.isBorderVisible(context, currentWidgetId);

        // Hide border imageview or set image
        if (!visible) {
            views.setInt(R.id.widget_border_overlay, "setVisibility", View.GONE);
            return;
        }

        BorderMode borderMode = PrefsStore.getBorderMode(context, currentWidgetId);
        int borderColor = PrefsStore.getBorderColor(context, currentWidgetId);

        // Set border image
        if (borderMode == BorderMode.BORDER) {
            views.setImageViewResource(R.id.widget_border_overlay, R.drawable.wx_widget_border_frame_1x1);
        } else {
            views.setImageViewResource(R.id.widget_border_overlay, R.drawable.wx_widget_border_bg_1x1);
        }

        views.setInt(R.id.widget_border_overlay, "setColorFilter", borderColor);
        views.setInt(R.id.widget_border_overlay, "setImageAlpha", Color.alpha(borderColor));
        views.setInt(R.id.widget_border_overlay, "setAlpha", Color.alpha(borderColor));

        views.setInt(R.id.widget_border_overlay, "setVisibility", View.VISIBLE);
    }

    /**
     * Hides all 21 candidate icon views, which are every id getWeatherIconRes can return, then
     * shows the chosen one, so exactly one is visible whatever size was picked.
     */
    public final void showOnlyIcon(RemoteViews views, int iconResId) {
        views.setViewVisibility(R.id.widget_weather_icon_16_18_21_22_43_44_46_47_48_69, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_41_42_70_71, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_86, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_81_83_88_91_98, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_80_82_85_89_92_97, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_8_66_67, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_73_74_76_77_87_90_93, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_29_52_58_63, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_25_59_62, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_28_57_60_61, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_27_54_55_64, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_19_26_50_53_56, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_34_35_65, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_17, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_3_4, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_12_38, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_1_2_5_7_10, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_6, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_9, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_33, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon_36_37, View.GONE);

        views.setViewVisibility(iconResId, View.VISIBLE);
    }

    /**
     * With no widgets, it returns before any redraw. For a CHANGE_CITY intent carrying a widget
     * id, the widget's city moves to the next saved city, wrapping to the first. Any other intent
     * only redraws all widgets.
     */
    public void handleChangeCity(Intent intent) {
        if (widgetIds == null || widgetIds.length == 0) {
            return;
        }

        String msg = "Got intent " + intent;
        if (intent != null &&
                "pro.caltalio.miweather8.widget.action.CHANGE_CITY".equals(intent.getAction())) {
            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                int currentWidgetId =
                        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                ArrayList<CityData> cityList =
                        CityStore.getCities(context, null);
                int currentCityListId = -1;

                // With zero or one saved city there is nothing to cycle, so the stored id stays as
                // it is.
                if (cityList != null && cityList.size() > 1) {
                    for (int i = 0; i < cityList.size(); i++) {
                        CityData data = cityList.get(i);
                        String cityId = PrefsStore.getCityId(context, currentWidgetId);
                        if (data.getId().equals(cityId)) {
                            currentCityListId = i;
                            break;
                        }
                    }

                    // Wraps around: with 3 cities, index 2 goes to 0. A stored id that was not
                    // found leaves the index at -1, which becomes 0, the first city.
                    if (currentCityListId < cityList.size() - 1) {
                        currentCityListId++;
                    } else {
                        currentCityListId = 0;
                    }
                    PrefsStore.setCityId(context, currentWidgetId, cityList.get(currentCityListId).getId());
                }
            }
        }

        updateAllWidgets();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The ids are looked up once per service creation through the provider's ComponentName.
        ComponentName widget = new ComponentName(this, AppWidgetProvider_4x1pixel.class);
        appWidgetManager = AppWidgetManager.getInstance(this);
        widgetIds = appWidgetManager.getAppWidgetIds(widget);
        context = getApplicationContext();

        // On API 26 and later the service starts foreground with a notification while it updates.
        if (Build.VERSION.SDK_INT >= 26) {
            int notifyId = 12704;
            String notification = getString(R.string.notification_updating_widget);
            startForeground(notifyId, NotificationBuilder.build(this, notification));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passing true also removes the notification shown in onCreate.
        stopForeground(true);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        handleChangeCity(intent);
    }
}
