/*
 * Background IntentService that redraws each 4x2 v5 home-screen widget. onCreate captures the
 * widget manager, the ids of every widget belonging to AppWidgetProvider_4x2v5 and the application
 * context in fields. Each delivered intent then goes through handleIntent, which may first act on
 * a force-update or change-city request before updateWidgets rebuilds every widget. For each id,
 * updateWidgets stores the widget's city in currentCity, which updateClock and updateWeather then
 * read, so the city must be loaded before those calls. Most text is drawn as bitmaps through
 * WallpaperLoader.renderText, sized by per-widget percentage settings, and tap targets are bound
 * to pending intents, some of which send actions back to this service.
 */
package pro.caltalio.miweather8.widget.m8_4x2v5;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.WeatherData;

import unnamed.CityLocalizer;
import unnamed.CityStore;
import unnamed.ColorUtils;
import unnamed.IntentFactory;
import unnamed.NotificationBuilder;
import unnamed.TimeZoneHelper;
import unnamed.WallpaperLoader;
import unnamed.WidgetSettings;

public class AppWidgetService_4x2v5 extends IntentService {
   public AppWidgetManager appWidgetManager;
   public Context context;
   /**
    * City of the widget being drawn right now. updateWidgets overwrites it for each id, and it is
    * null when no saved city can be resolved.
    */
   public CityData currentCity = null;
   /**
    * Read once in onCreate. handleIntent does nothing when this is null or empty, and ids added
    * later are not seen until onCreate runs again.
    */
   public int[] widgetIds;

   /**
    * IntentService uses this name for its worker thread.
    */
   public AppWidgetService_4x2v5() {
      super("AppWidgetService_4x2v5");
   }

   /**
    * Sizes the v5_clock text view from the widget's clock scale setting, a percentage, times the
    * width scale. A stored 0 counts as unset and means 100%. Example: setting 150, dimension 40px,
    * widthScale 0.8 gives 40 * 0.8 * 1.5 = 48px.
    */
   public final void applyTempTextScale(Context context, RemoteViews views, int widgetId, float widthScale) {
      float scale = (float)WidgetSettings.PrefsStore.getClockTextScale(context, widgetId) / 100.0F;
      float textScale = scale;
      if (scale == 0.0F) {
         textScale = 1.0F;
      }

      // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension returning pixels.
      views.setTextViewTextSize(R.id.v5_clock, 0, context.getResources().getDimension(R.dimen.widget_4x2v5_clock_text_size) * widthScale * textScale);
   }

   /**
    * The widget id is the request code. Intents that differ only in extras would otherwise match
    * one shared PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its appWidgetId, so every
    * widget would switch the same one.
    */
   public final PendingIntent createChangeCityIntent(Context context, int widgetId) {
      Intent intent = new Intent("pro.caltalio.miweather8.widget.action.CHANGE_CITY");
      intent.setClass(context, AppWidgetService_4x2v5.class);
      intent.putExtra("appWidgetId", widgetId);
      return PendingIntent.getService(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   }

   /**
    * A percent of 0 means unset and returns the base size. Otherwise it returns percent/100 of it,
    * e.g. base 56 at 80% gives 44.8. The date, detail and temperature variants below follow the
    * same rule with their own settings.
    */
   public final float getClockTextSize(Context context, int baseSize, int widgetId) {
      float percent = (float)WidgetSettings.PrefsStore.getClockTextScale(context, widgetId);
      float size;
      if ((double)percent == 0.0D) {
         size = (float)baseSize;
      } else {
         size = percent / 100.0F * (float)baseSize;
      }

      return size;
   }

   /**
    * Same rule as getClockTextSize, using the date scale setting.
    */
   public final float getDateTextSize(Context context, int baseSize, int widgetId) {
      float percent = (float)WidgetSettings.PrefsStore.getDateTextScale(context, widgetId);
      float size;
      if ((double)percent == 0.0D) {
         size = (float)baseSize;
      } else {
         size = percent / 100.0F * (float)baseSize;
      }

      return size;
   }

   /**
    * Same rule, using the detail scale setting. It sizes the temperature number in
    * updateCurrentWeather.
    */
   public final float getDetailTextSize(Context context, int baseSize, int widgetId) {
      float percent = (float)WidgetSettings.PrefsStore.getDetailTextScale(context, widgetId);
      float size;
      if ((double)percent == 0.0D) {
         size = (float)baseSize;
      } else {
         size = percent / 100.0F * (float)baseSize;
      }

      return size;
   }

   // Ratio of the widget's current minimum width to its default width, capped at 1.
   public static float getWidthScale(Context context, int widgetId) {
      Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId);
      float scale = 1.0F;
      float result = scale;
      if (options != null) {
         // A missing key yields 0, which keeps the scale at 1. A null options bundle does the
         // same.
         int minWidth = options.getInt("appWidgetMinWidth");
         if (minWidth == 0) {
            result = scale;
         } else {
            // The min width is in dp, so multiplying by density gives pixels to compare with the
            // pixel dimension. Example: 300dp at density 2 is 600px, and against 720px that gives
            // 0.833. At 800px the ratio of 1.11 is capped to 1.
            result = (float)minWidth * context.getResources().getDisplayMetrics().density / context.getResources().getDimension(R.dimen.widget_4x2v5_min_width);
            scale = result;
            if (result > 1.0F) {
               scale = 1.0F;
            }

            result = scale;
         }
      }

      return result;
   }

   public final float getTempTextSize(Context context, int baseSize, int widgetId) {
      float percent = (float)WidgetSettings.PrefsStore.getTempTextScale(context, widgetId);
      float size;
      if ((double)percent == 0.0D) {
         size = (float)baseSize;
      } else {
         size = percent / 100.0F * (float)baseSize;
      }

      return size;
   }

   /**
    * Reuses the parameter to hold the chosen drawable id. Only code 0 depends on night. Codes not
    * listed, like the ones listed explicitly under default, get the default icon.
    */
   public final int getWeatherIconRes(int weatherType, boolean isNight) {
      switch(weatherType) {
      case 0:
         if (isNight) {
            weatherType = R.drawable.v5_weather_clear_night;
         } else {
            weatherType = R.drawable.v5_weather_sunny;
         }
         break;
      case 1:
         weatherType = R.drawable.v5_weather_partly_cloudy;
         break;
      case 2:
      case 21:
      case 23:
      case 26:
      case 27:
      case 28:
      default:
         weatherType = R.drawable.v5_weather_default;
         break;
      case 3:
         weatherType = R.drawable.v5_weather_overcast;
         break;
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
         weatherType = R.drawable.v5_weather_rain;
         break;
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
         weatherType = R.drawable.v5_weather_snow;
         break;
      case 22:
         weatherType = R.drawable.v5_weather_rain;
         break;
      case 24:
         weatherType = R.drawable.v5_weather_overcast;
         break;
      case 25:
         weatherType = R.drawable.v5_weather_rain;
      }

      return weatherType;
   }

   public void handleIntent(Intent intent) {
      // Returns without redrawing when no widgets were found at creation.
      if (this.widgetIds != null && this.widgetIds.length != 0) {
         StringBuilder message = new StringBuilder();
         message.append("Got intent ");
         message.append(intent);
         message.toString();
         if (intent != null) {
            int widgetId;
            RemoteViews views;
            int index;
            // Force update: shows the "refreshing" text right away, then asks CityLocalizer to
            // update this widget's city. It then falls through to the full redraw below, which
            // still shows the weather data already stored.
            if ("pro.caltalio.miweather8.widget.action.UPDATE_FORCE".equals(intent.getAction()) && intent.hasExtra("appWidgetId")) {
               widgetId = intent.getIntExtra("appWidgetId", 0);
               views = new RemoteViews(this.context.getPackageName(), R.layout.widget_4x2v5);
               this.showUpdating(this.context, views, widgetId);
               CityLocalizer.requestUpdate(this.context, this.loadCity(this.context, widgetId));
            } else if ("pro.caltalio.miweather8.widget.action.CHANGE_CITY".equals(intent.getAction()) && intent.hasExtra("appWidgetId")) {
               widgetId = intent.getIntExtra("appWidgetId", 0);
               // Change city only acts when more than one city is saved. With one or none, the
               // widget keeps its city and is simply redrawn.
               ArrayList<CityData> cities = CityStore.getCities(this.context, (String)null);
               if (cities != null && cities.size() > 1) {
                  // -1 marks "stored city not found". The step below turns it into 0, so an
                  // unknown id moves to the first city. With 3 cities and the current one at index
                  // 2, the index wraps to 0.
                  index = -1;

                  for(int i = 0; i < cities.size(); ++i) {
                     if (cities.get(i).getId().equals(WidgetSettings.PrefsStore.getWidgetCityId(this.context, widgetId))) {
                        index = i;
                        break;
                     }
                  }

                  // Switch to the next saved city, wrapping around to the first one
                  if (index < cities.size() - 1) {
                     index += 1;
                  } else {
                     index = 0;
                  }

                  WidgetSettings.PrefsStore.setWidgetCityId(this.context, widgetId, cities.get(index).getId());
               }
            }
         }

         // Runs for every intent, including null or unrecognized actions, so each delivery redraws
         // all widgets.
         this.updateWidgets();
      }
   }

   /**
    * Resolves the widget's stored city id. An id not among the saved cities is cleared. An empty
    * id falls back to the first saved city. When the list is null or empty, the stored id skips
    * the check and goes straight to CityStore.getCity. Returns null when nothing resolves.
    */
   public final CityData loadCity(Context context, int widgetId) {
      String cityId = WidgetSettings.PrefsStore.getWidgetCityId(context, widgetId);
      ArrayList<CityData> cities = CityStore.getCities(context, (String)null);
      if (cities != null && cities.size() > 0) {
         Iterator<CityData> iterator = cities.iterator();

         boolean found;
         while(true) {
            if (iterator.hasNext()) {
               if (!iterator.next().getId().equals(cityId)) {
                  continue;
               }

               found = true;
               break;
            }

            found = false;
            break;
         }

         // Clearing the id routes a stale selection into the first-city fallback below.
         if (!found) {
            cityId = null;
         }
      }

      CityData city;
      if (TextUtils.isEmpty(cityId)) {
         if (cities != null && cities.size() > 0) {
            // Fall back to the first saved city and remember it for this widget
            city = cities.get(0);
            WidgetSettings.PrefsStore.setWidgetCityId(context, widgetId, city.getId());
         } else {
            city = null;
         }
      } else {
         city = CityStore.getCity(context, cityId);
      }

      if (city == null) {
         return null;
      }

      return city;
   }

   /**
    * Same lookup as loadCity, but it also sets the localized name on the returned city object
    * before it is drawn.
    */
   public final CityData loadCityData(Context context, int widgetId) {
      CityData city = this.loadCity(context, widgetId);
      if (city == null) {
         return null;
      } else {
         city.setLocalizedName(CityLocalizer.getLocalizedName(city.getId(), context));
         return city;
      }
   }

   /**
    * Prefers a user-chosen "clock" tap intent, otherwise the default clock intent. It is not per
    * widget: every widget gets the same target with request code 0. No handler is set if both are
    * null.
    */
   public static void bindClockClick(Context context, RemoteViews views) {
      Intent customIntent = WidgetSettings.PrefsStore.getClickIntent(context, "clock");
      Intent intent = customIntent;
      if (customIntent == null) {
         intent = IntentFactory.getClockIntent(context);
      }

      if (intent != null) {
         views.setOnClickPendingIntent(R.id.v5_clock_container, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
      }

   }

   /**
    * Same scheme as bindClockClick for the date area, using the "date" setting and the calendar
    * intent.
    */
   public static void bindDateClick(Context context, RemoteViews views) {
      Intent customIntent = WidgetSettings.PrefsStore.getClickIntent(context, "date");
      Intent intent = customIntent;
      if (customIntent == null) {
         intent = IntentFactory.getCalendarIntent(context);
      }

      if (intent != null) {
         views.setOnClickPendingIntent(R.id.v5_date_container, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
      }

   }

   public final void bindChangeCityClick(Context context, RemoteViews views, int widgetId) {
      views.setOnClickPendingIntent(R.id.v5_city, this.createChangeCityIntent(context, widgetId));
   }

   /**
    * The city id rides along as an extra, but handleIntent reads only the widget id and resolves
    * the city again from settings.
    */
   public final void bindForceUpdate(Context context, RemoteViews views, String cityId, int widgetId) {
      Intent intent = new Intent("pro.caltalio.miweather8.widget.action.UPDATE_FORCE");
      intent.setClass(context, AppWidgetService_4x2v5.class);
      intent.putExtra("cityID", cityId);
      intent.putExtra("appWidgetId", widgetId);
      // The widget id is the request code, as with the change-city intent.
      views.setOnClickPendingIntent(R.id.v5_refresh, PendingIntent.getService(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
   }

   /**
    * The weather icon always opens the weather screen for this city. The temperature opens the
    * user's "temp" intent when one is set and falls back to the same weather intent otherwise.
    */
   public final void bindWeatherClicks(Context context, RemoteViews views, int widgetId, String cityId) {
      Intent weatherIntent = IntentFactory.getWeatherIntent(context, cityId);
      Intent customIntent = WidgetSettings.PrefsStore.getClickIntent(context, "temp");
      views.setOnClickPendingIntent(R.id.v5_weather_icon, PendingIntent.getActivity(context, widgetId, weatherIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      if (customIntent != null) {
         views.setOnClickPendingIntent(R.id.v5_temperature, PendingIntent.getActivity(context, widgetId, customIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      } else {
         views.setOnClickPendingIntent(R.id.v5_temperature, PendingIntent.getActivity(context, widgetId, weatherIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      }

   }

   public final String formatTime(Context context, Calendar calendar, boolean withAmPm) {
      SimpleDateFormat format = new SimpleDateFormat(this.getTimePattern(context, withAmPm), Locale.getDefault());
      // Without this the formatter would use the device zone. Copying the calendar's zone lets a
      // city time zone set in updateClock show.
      format.setTimeZone(calendar.getTimeZone());
      return format.format(calendar.getTime());
   }

   public final String getAmPmText(Context context, int amPm) {
      // Returns empty text when AM/PM display is off. amPm 0 is Calendar.AM.
      return !WidgetSettings.PrefsStore.isAmPmShown(context) ? "" : (amPm == 0 ? context.getResources().getString(R.string.widget_am) : context.getResources().getString(R.string.widget_pm));
   }

   public final String getTimePattern(Context context, boolean withAmPm) {
      // Follows the system 24-hour setting, not a widget setting.
      return DateFormat.is24HourFormat(context) ? this.getTimePattern24(context) : this.getTimePattern12(context, withAmPm);
   }

   /**
    * For 9:05 PM, "h:mm" gives 9:05, "hh:mm" gives 09:05, and with withAmPm the pattern gains " a"
    * for the marker.
    */
   public final String getTimePattern12(Context context, boolean withAmPm) {
      boolean leadingZero = WidgetSettings.PrefsStore.isLeadingZeroHour(context);
      String pattern = "h:mm";
      if (leadingZero) {
         pattern = "hh:mm";
      }

      if (withAmPm) {
         pattern = pattern + " a";
      }

      return pattern;
   }

   public final String getTimePattern24(Context context) {
      boolean leadingZero = WidgetSettings.PrefsStore.isLeadingZeroHour(context);
      boolean legacy;
      // Below API 19 the pattern uses k (hours 1–24, midnight as 24:00) instead of H (0–23,
      // midnight as 00:00).
      if (Build.VERSION.SDK_INT < 19) {
         legacy = true;
      } else {
         legacy = false;
      }

      String pattern;
      if (leadingZero) {
         if (legacy) {
            pattern = "kk:mm";
         } else {
            pattern = "HH:mm";
         }
      } else if (legacy) {
         pattern = "k:mm";
      } else {
         pattern = "H:mm";
      }

      return pattern;
   }

   public final void showUpdating(Context context, RemoteViews views, int widgetId) {
      // The fresh layout carries only this bitmap and is pushed to every widget of the provider,
      // not just widgetId, which only sets the text size. The other views show layout defaults
      // until the redraw that follows in handleIntent.
      views.setImageViewBitmap(R.id.v5_update_time, WallpaperLoader.renderText(context.getString(R.string.widget_refreshing), ColorUtils.getFont("MIUI-v5-Clock.ttf"), -1, this.getTempTextSize(context, 12, widgetId), false, true));
      AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, AppWidgetProvider_4x2v5.class), views);
   }

   public final void updateClock(Context context, RemoteViews views, int widgetId) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(System.currentTimeMillis());
      // The city's time zone applies only when a city resolved and the widget setting asks for it.
      // Otherwise the device zone is used.
      if (this.currentCity != null && WidgetSettings.PrefsStore.isCityTimeZoneUsed(context, widgetId)) {
         calendar.setTimeZone(TimeZoneHelper.getTimeZone(context, this.currentCity));
      }

      CharSequence date = DateFormat.format(WidgetSettings.PrefsStore.getDateFormat(context, widgetId), calendar);
      CharSequence dayOfWeek = DateFormat.format("EEEE", calendar);
      // A color of -1 is opaque white as an ARGB int. Clock and date text stays white, while
      // condition and temperature text use the widget's color setting.
      views.setImageViewBitmap(R.id.v5_date, WallpaperLoader.renderText(date.toString(), ColorUtils.getFont("MIUI-v5-Clock.ttf"), -1, this.getDateTextSize(context, 14, widgetId), false, true));
      views.setImageViewBitmap(R.id.v5_day_of_week, WallpaperLoader.renderText(dayOfWeek.toString(), ColorUtils.getFont("MIUI-v5-Clock.ttf"), -1, this.getDateTextSize(context, 12, widgetId), false, true));
      views.setImageViewBitmap(R.id.v5_time, WallpaperLoader.renderText(this.formatTime(context, calendar, false).toString(), ColorUtils.getFont("MIUI-v5-Clock.ttf"), -1, this.getClockTextSize(context, 56, widgetId), true, true));
      String statusText = IntentFactory.getStatusText(context);
      if (!TextUtils.isEmpty(statusText)) {
         views.setImageViewBitmap(R.id.v5_status, WallpaperLoader.renderText(statusText, ColorUtils.getFont("MIUI-v5-Clock.ttf"), -1, this.getDateTextSize(context, 12, widgetId), false, WidgetSettings.PrefsStore.isStatusShadowEnabled(context, widgetId)));
         views.setViewVisibility(R.id.v5_status_container, View.VISIBLE);
      } else {
         views.setViewVisibility(R.id.v5_status_container, View.GONE);
      }

      // This overrides the visibility chosen above, hiding the status even when there is text. A
      // widget id of -1 skips the setting.
      if (widgetId != -1 && !WidgetSettings.PrefsStore.isStatusShown(context, widgetId)) {
         views.setViewVisibility(R.id.v5_status_container, View.GONE);
      }

      // In 12-hour mode the marker view stays visible even when getAmPmText returns empty because
      // the setting is off.
      if (DateFormat.is24HourFormat(context)) {
         views.setViewVisibility(R.id.v5_ampm, View.GONE);
      } else {
         views.setImageViewBitmap(R.id.v5_ampm, WallpaperLoader.renderText(this.getAmPmText(context, calendar.get(Calendar.AM_PM)), ColorUtils.getFont("MIUI-v5-Clock.ttf"), -1, this.getClockTextSize(context, 12, widgetId), true, true));
         views.setViewVisibility(R.id.v5_ampm, View.VISIBLE);
      }

      if (!WidgetSettings.PrefsStore.isDateShown(context, widgetId)) {
         views.setViewVisibility(R.id.v5_date_container, View.GONE);
      } else {
         views.setViewVisibility(R.id.v5_date_container, View.VISIBLE);
      }

      bindClockClick(context, views);
      bindDateClick(context, views);
   }

   /**
    * Without realtime data it returns and leaves the condition, temperature and icon views as the
    * layout defines them. Night is judged from today's forecast for both the description and the
    * icon.
    */
   public final void updateCurrentWeather(Context context, RemoteViews views, WeatherData weather, int widgetId) {
      RealtimeData realtime = weather.getRealtime();
      if (realtime == null) {
         return;
      }

      int textColor = WidgetSettings.PrefsStore.getTextColor(context, widgetId);
      views.setImageViewBitmap(R.id.condition_image, WallpaperLoader.renderText(WeatherData.getWeatherDescription(realtime.getWeatherType(), context, WeatherData.isNight(context, weather.getToday())), ColorUtils.getFont("MIUI-v5-Clock.ttf"), textColor, this.getTempTextSize(context, 13, widgetId), false, true));
      String temperature = WeatherData.formatTemperature(realtime.getTemperature(), context);
      // Shows the feels-like value only when the device prefers apparent temperature and one is
      // present. Otherwise it shows the measured temperature. Either way it goes through the
      // widget_v5_temperature format string.
      views.setImageViewBitmap(R.id.v5_temperature, WallpaperLoader.renderText(context.getString(R.string.widget_v5_temperature, WidgetSettings.DeviceUtils.isApparentTempPreferred(context) && !TextUtils.isEmpty(realtime.getFeelsLike()) ? WeatherData.formatTemperature(realtime.getFeelsLike(), context) : temperature), ColorUtils.getFont("MIUI-v5-Clock.ttf"), textColor, this.getDetailTextSize(context, 32, widgetId), false, true));
      views.setImageViewResource(R.id.v5_weather_icon, this.getWeatherIconRes(realtime.getWeatherType(), WeatherData.isNight(context, weather.getToday())));
   }

   public final void updateWeather(Context context, int widgetId, RemoteViews views) {
      CityData city = this.currentCity;
      // With no city or no weather data, the city name, update time and the refresh and weather
      // taps are all left unset for this widget.
      if (city == null) {
         return;
      }

      WeatherData weather = city.getWeatherData();
      if (weather == null) {
         return;
      }

      String cityName = this.currentCity.getName();
      // The change-city tap is bound only when the name is shown, so a hidden name also disables
      // city switching.
      if (cityName != null && !TextUtils.isEmpty(cityName) && WidgetSettings.PrefsStore.isCityNameShown(context, widgetId)) {
         views.setViewVisibility(R.id.v5_city, View.VISIBLE);
         views.setImageViewBitmap(R.id.v5_city, WallpaperLoader.renderText(cityName, ColorUtils.getFont("MIUI-v5-Clock.ttf"), -1, this.getTempTextSize(context, 15, widgetId), false, true));
         this.bindChangeCityClick(context, views, widgetId);
      } else {
         views.setViewVisibility(R.id.v5_city, View.GONE);
      }

      this.updateCurrentWeather(context, views, weather, widgetId);
      // Takes the default date formatter and replaces its pattern with the date resource, ", " and
      // the time pattern including AM/PM. For a 12-hour device without leading zeros the pattern
      // ends in ", h:mm a".
      SimpleDateFormat updateFormat = (SimpleDateFormat)SimpleDateFormat.getDateInstance();
      updateFormat.applyPattern(context.getString(R.string.widget_v5_update_date) + ", " + this.getTimePattern(context, true));
      views.setImageViewBitmap(R.id.v5_update_time, WallpaperLoader.renderText(updateFormat.format(Long.valueOf(weather.getUpdateTime())), ColorUtils.getFont("MIUI-v5-Clock.ttf"), -1, this.getTempTextSize(context, 12, widgetId), false, true));
      // The update time is rendered in any case; only its container's visibility follows the
      // setting.
      if (WidgetSettings.PrefsStore.isUpdateTimeShown(context, widgetId)) {
         views.setViewVisibility(R.id.v5_update_container, View.VISIBLE);
      } else {
         views.setViewVisibility(R.id.v5_update_container, View.GONE);
      }

      this.bindForceUpdate(context, views, this.currentCity.getId(), widgetId);
      this.bindWeatherClicks(context, views, widgetId, this.currentCity.getId());
   }

   /**
    * The order per widget matters: currentCity must be loaded before updateClock and updateWeather
    * read it. A new RemoteViews is used each time so one widget's settings do not carry into the
    * next.
    */
   public final void updateWidgets() {
      for (int widgetId : this.widgetIds) {
         RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget_4x2v5);
         this.currentCity = this.loadCityData(this.context.getApplicationContext(), widgetId);
         this.updateClock(this.context, views, widgetId);
         float widthScale = getWidthScale(this.context, widgetId);
         this.applyTempTextScale(this.context, views, widgetId, widthScale);
         this.updateWeather(this.context, widgetId, views);
         this.appWidgetManager.updateAppWidget(widgetId, views);
      }

   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Ids are read once here. Any intent that needs widgets depends on this list.
      ComponentName provider = new ComponentName(this, AppWidgetProvider_4x2v5.class);
      this.appWidgetManager = AppWidgetManager.getInstance(this);
      this.widgetIds = this.appWidgetManager.getAppWidgetIds(provider);
      this.context = this.getApplicationContext();
      // From API 26 on, the service runs in the foreground under a notification built with the
      // service channel string.
      if (Build.VERSION.SDK_INT >= 26) {
         this.startForeground(12709, NotificationBuilder.createNotification(this, this.getString(R.string.notification_channel_service)));
      }

   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Passing true also removes the foreground notification.
      this.stopForeground(true);
   }

   /**
    * IntentService calls this on its worker thread, one intent at a time, and stops itself once
    * the queue is empty.
    */
   @Override
   public void onHandleIntent(Intent intent) {
      this.handleIntent(intent);
   }
}
