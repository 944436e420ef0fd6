/*
 * Builds and refreshes the 4x2 home-screen widget: an IntentService that, for each widget instance
 * of AppWidgetProvider_4x2, renders a clock, the date, the next alarm, current weather and a
 * five-slot strip into RemoteViews. onCreate collects the widget ids and the application context.
 * Each incoming intent may first change a stored per-widget setting (force refresh, next city,
 * next layout), and then updateWidgets redraws every instance. For each widget, updateWidgets
 * loads the city into the shared currentCity field, which fillClock and fillWeather read, so that
 * load must come first. Most text is drawn as bitmaps by WallpaperLoader.renderText using
 * per-widget font, color, size, bold and shadow settings from PrefsStore. Click targets are
 * PendingIntents that either route back to this service or open other activities.
 */
package pro.caltalio.miweather8.widget.m8_4x2;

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
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.HourlyData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.TodayData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.view.weather.hourly.HourlyForecast;
import pro.caltalio.miweather8.widget.config.ActivityWidgetConfigM8_4x2;

import unnamed.WidgetSettings.ColorScheme;
import unnamed.WidgetSettings.DeviceUtils;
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

/**
 * IntentService subclass, so onHandleIntent runs on a worker thread and intents are handled one at
 * a time.
 */
public class AppWidgetService_4x2 extends IntentService {

	/**
	 * City of the widget being drawn; updateWidgets reassigns it on each pass, and fillClock and
	 * fillWeather read it, so it is only valid during that pass.
	 */
	public CityData currentCity = null;
	/**
	 * Ids of every placed instance of AppWidgetProvider_4x2, read once in onCreate; handleIntent
	 * does nothing while this is null or empty.
	 */
	public int appWidgetIds[] = null;
	public AppWidgetManager appWidgetManager = null;
	/**
	 * Application context captured in onCreate; the instance methods mostly receive it back as a
	 * parameter.
	 */
	public Context context = null;

	public AppWidgetService_4x2() {
		super("AppWidgetService_4x2");
	}

	/**
	 * Returns a factor of at most 1 that shrinks the clock when the widget is narrower than
	 * R.dimen.minimum_width. The min width from the options is in dp, so it is converted to px
	 * with density before dividing. Example: 250 dp at density 2 gives 500 px; against a 600 px
	 * dimension that is about 0.83. A missing width of 0 or absent options both give 1.
	 */
	public static float getWidthScale(Context context, int appWidgetId) {
		Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
		float koeff = 1.0f;
		if (options != null) {
			final int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
			if (minWidth == 0) return ((float) 1.0f);
			koeff = (float) minWidth * context.getResources().getDisplayMetrics().density / (float) context.getResources().getDimension(R.dimen.minimum_width);
			if (koeff > 1.0f) koeff = (float) 1.0f;
		}
		return koeff;
	}

	/**
	 * A stored click intent takes precedence over the default alarm intent; if both are null, the
	 * alarm area gets no click handler.
	 */
	public static void setAlarmClick(final Context context, RemoteViews views) {
		Intent intent = PrefsStore.getClickIntent(context, "clock");
		if (intent == null) intent = IntentFactory.getAlarmIntent(context);
		if (intent != null) views.setOnClickPendingIntent(R.id.stylewidget_alarm_layout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * The date and the day-of-week bitmaps share one target. The user's stored "date" intent wins,
	 * and otherwise the calendar intent is used.
	 */
	public static void setDateClick(final Context context, RemoteViews views) {
		Intent intent = PrefsStore.getClickIntent(context, "date");
		if (intent == null) intent = IntentFactory.getCalendarIntent(context);
		if (intent != null) {
			views.setOnClickPendingIntent(R.id.item_date, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			views.setOnClickPendingIntent(R.id.item_day_of_week, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/**
	 * Both clock presentations, the live text clock and the rendered bitmap, get the same target,
	 * because fillClock shows only one of them at a time.
	 */
	public static void setClockClick(final Context context, RemoteViews views) {
		Intent intent = PrefsStore.getClickIntent(context, "clock");
		if (intent == null) intent = IntentFactory.getClockIntent(context);
		if (intent != null) {
			views.setOnClickPendingIntent(R.id.stylewidget_time_layout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			views.setOnClickPendingIntent(R.id.stylewidget_time_image_layout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
    }


	/**
	 * Fills the five strip slots for the DETAILS layout; each case picks a label, a value and an
	 * icon, then fillItem renders them. A missing RealtimeData or ForecastData yields the
	 * string_null text as the value instead of failing.
	 */
	public final void fillDetails(final Context context, RemoteViews views, CityData data, int appWidgetId) {
		WeatherData weatherData = data.getWeatherData();
		RealtimeData realtimeData = weatherData.getRealtime();
		ForecastData forecastData = weatherData.getForecast();

		for (int i = 0; i < 5; i++) {
			String string1 = "";
			String string2 = "";
			// Default icon, kept only when a case does not replace it, as the blank fifth slot
			// does.
			Uri uri = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.cd_drawable_0);
			switch (i) {
				case 0:
					// The slot shows whichever temperature is not the main one: when apparent
					// temperature is the main reading, this shows the plain temperature, and
					// otherwise the apparent one. Compare fillCurrentWeather, which picks the main
					// value.
					if (DeviceUtils.isApparentTemperatureMain(context)) {
						string1 = context.getString(R.string.string_feels_like);
						string2 = realtimeData != null && !TextUtils.isEmpty(realtimeData.getTemperature()) ? context.getString(R.string.string_celsius, WeatherData.formatTemperature(realtimeData.getTemperature(), context)) : context.getString(R.string.string_null);
					} else {
						string1 = context.getString(R.string.string_apparent);
						string2 = realtimeData != null && !TextUtils.isEmpty(realtimeData.getApparentTemperature()) ? context.getString(R.string.string_celsius, WeatherData.formatTemperature(realtimeData.getApparentTemperature(), context)) : context.getString(R.string.string_null);
					}
					uri = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.cd_drawable_temperature);
					break;
				case 1:
					string1 = context.getString(R.string.string_wind);
					string2 = realtimeData == null ? context.getString(R.string.string_null) :
							realtimeData.humidity != null && !TextUtils.isEmpty(realtimeData.humidity) ? context.getString(R.string.string_speed, realtimeData.humidity) : context.getString(R.string.string_null);
					uri = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.cd_drawable_32);
					break;
				case 2:
					string1 = context.getString(R.string.string_visibility);
					string2 = realtimeData == null ? context.getString(R.string.string_null) :
							context.getString(R.string.string_visibility_unit, WeatherData.formatWindDirection(realtimeData.getWindDirection(), context), WeatherData.formatWindSpeed(realtimeData.getWindSpeed(), context));
					uri = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.cd_drawable_cloud_eye);
					break;
				case 3:
					string1 = context.getString(R.string.string_cloudiness);
					string2 = forecastData == null ? context.getString(R.string.string_null) :
							(forecastData.getPrecipitation(0) == Integer.MIN_VALUE ? context.getString(R.string.string_null) : forecastData.getPrecipitation(0)) + "%";
					uri = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.cd_drawable_9);
					break;
				case 4:
					// the last item stays empty when date or alarm is shown
					if (PrefsStore.isDateShown(context, appWidgetId) || PrefsStore.isAlarmShown(context, appWidgetId)) {
						string1 = "";
						string2 = "";
					} else {
						string1 = context.getString(R.string.string_wind_chill);
						string2 = realtimeData == null ? context.getString(R.string.string_null) :
								WeatherData.formatPressure(realtimeData.getPressure(), realtimeData.getTemperature(), data.getAltitude(), context);
						uri = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.cd_drawable_19);
					}
					break;
			}
			fillItem(context, views, i, string1, string2, uri, appWidgetId);
		}
	}

	/**
	 * Chooses the strip content from the per-widget layout mode and sets slot visibility to match.
	 * The fifth slot is hidden whenever the date or the alarm is shown, because those take its
	 * space. Any other layout value leaves the views untouched.
	 */
	public final void fillForecast(final Context context, RemoteViews views, CityData data, int appWidgetId) {
		WeatherData weatherData = data.getWeatherData();

		PrefsStore.LayoutMode layoutMode = PrefsStore.getLayoutMode(context, appWidgetId);

		// daily
		if (layoutMode == PrefsStore.LayoutMode.DAILY) {
			fillDaily(context, views, weatherData, appWidgetId);
			views.setViewVisibility(R.id.stylewidget_weather_content_0, View.VISIBLE);
			views.setViewVisibility(R.id.stylewidget_weather_content_1, View.VISIBLE);
			views.setViewVisibility(R.id.stylewidget_weather_content_2, View.VISIBLE);
			views.setViewVisibility(R.id.stylewidget_weather_content_3, View.VISIBLE);
			if (PrefsStore.isDateShown(context, appWidgetId) || PrefsStore.isAlarmShown(context, appWidgetId)) {
				views.setViewVisibility(R.id.stylewidget_weather_content_4, View.GONE);
			} else {
				views.setViewVisibility(R.id.stylewidget_weather_content_4, View.VISIBLE);
			}
			// show/hide
			views.setViewVisibility(R.id.layout_details, View.GONE);

		} else if (layoutMode == PrefsStore.LayoutMode.HOURLY) {
			// hourly
			if (fillHourly(context, views, weatherData, appWidgetId)) {
				views.setViewVisibility(R.id.stylewidget_weather_content_0, View.VISIBLE);
				views.setViewVisibility(R.id.stylewidget_weather_content_1, View.VISIBLE);
				views.setViewVisibility(R.id.stylewidget_weather_content_2, View.VISIBLE);
				views.setViewVisibility(R.id.stylewidget_weather_content_3, View.VISIBLE);
				if (PrefsStore.isDateShown(context, appWidgetId) || PrefsStore.isAlarmShown(context, appWidgetId)) {
					views.setViewVisibility(R.id.stylewidget_weather_content_4, View.GONE);
				} else {
					views.setViewVisibility(R.id.stylewidget_weather_content_4, View.VISIBLE);
				}
				// show/hide
				views.setViewVisibility(R.id.layout_details, View.GONE);
			}
		} else if (layoutMode == PrefsStore.LayoutMode.DETAILS) {
			// current
			fillDetails(context, views, data, appWidgetId);
			views.setViewVisibility(R.id.stylewidget_weather_content_0, View.VISIBLE);
			views.setViewVisibility(R.id.stylewidget_weather_content_1, View.VISIBLE);
			views.setViewVisibility(R.id.stylewidget_weather_content_2, View.VISIBLE);
			views.setViewVisibility(R.id.stylewidget_weather_content_3, View.VISIBLE);
			if (PrefsStore.isDateShown(context, appWidgetId) || PrefsStore.isAlarmShown(context, appWidgetId)) {
				views.setViewVisibility(R.id.stylewidget_weather_content_4, View.GONE);
			} else {
				views.setViewVisibility(R.id.stylewidget_weather_content_4, View.VISIBLE);
			}
			// show/hide
			views.setViewVisibility(R.id.layout_details, View.GONE);
		}
	}

	/**
	 * Returns false, leaving the views untouched, when there is no hourly data or fewer than six
	 * upcoming items. Otherwise it renders the first six items; fillItem draws only positions 0 to
	 * 4.
	 */
	public final boolean fillHourly(final Context context, RemoteViews views, WeatherData weatherData, int appWidgetId) {
		HourlyData hourlyData = weatherData.getHourly();
		if (hourlyData == null) return false;

		ArrayList<HourlyForecast.HourItem> list = buildHourlyItems(context, weatherData);
		if (list == null || list.size() < 6) return false;

		for (int i = 0; i < 6; i++) {
			HourlyForecast.HourItem data = list.get(i);
			fillItem(context, views, i, data.hour, data.temperatureText, WeatherIconUri.getIconUri(context, data.weatherCode, data.isNight), appWidgetId);
		}
		return true;
	}

	/**
	 * Tapping the date area sends CHANGE_LAYOUT back to this service, which cycles the layout mode
	 * and redraws.
	 */
	public final void setLayoutClick(final Context context, RemoteViews views, int appWidgetId) {
		views.setOnClickPendingIntent(R.id.layout_date, getChangeLayoutIntent(context, appWidgetId));
	}

	/**
	 * Each PendingIntent uses the widget id as its request code, so every widget instance keeps
	 * its own intent. FLAG_UPDATE_CURRENT replaces the extras of an existing one.
	 */
	public final void setWeatherClick(final Context context, RemoteViews views, int appWidgetId, String cityID) {
		Intent intent = IntentFactory.getCityIntent(context, cityID);
		if (intent != null) views.setOnClickPendingIntent(R.id.layout_current_info, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		Intent iconIntent = PrefsStore.getClickIntent(context, "weather_icon");
		Intent intent1 = PrefsStore.getClickIntent(context, "temp");
		// The click goes to the same size-specific icon view that fillCurrentWeather makes
		// visible.
		int resId = getWeatherIconId(context, appWidgetId);
		if (iconIntent != null)
			views.setOnClickPendingIntent(resId, PendingIntent.getActivity(context, appWidgetId, iconIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		else
			views.setOnClickPendingIntent(resId, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		if (intent1 != null) {
			views.setOnClickPendingIntent(R.id.temperature, PendingIntent.getActivity(context, appWidgetId, intent1, PendingIntent.FLAG_UPDATE_CURRENT));
			views.setOnClickPendingIntent(R.id.secondary_temperatures, PendingIntent.getActivity(context, appWidgetId, intent1, PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			views.setOnClickPendingIntent(R.id.temperature, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			views.setOnClickPendingIntent(R.id.secondary_temperatures, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
    }

	/**
	 * Renders the condition text, main temperature, weather icon and today's high/low; it does
	 * nothing when realtime data is missing. Night is decided from today's data, and that decision
	 * picks the night variant of the condition text and icon.
	 */
	public final void fillCurrentWeather(final Context context, RemoteViews views, WeatherData weatherData, int appWidgetId) {
		RealtimeData realtimeData = weatherData.getRealtime();
        if (realtimeData == null) return;

		float textSize = getTextSize(context, 12, appWidgetId);
		int color = PrefsStore.getTextColor(context, appWidgetId);

		// condition
		views.setImageViewBitmap(R.id.condition,
			WallpaperLoader.renderText(WeatherData.getConditionText(realtimeData.getWeatherCode(), context, WeatherData.isNight(context, weatherData.getToday())), ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)),
				color, textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId)));

		// temperatures
		textSize = getTemperatureTextSize(context, 40, appWidgetId);
		String current = WeatherData.formatTemperature(realtimeData.getTemperature(), context);
		// The apparent temperature replaces the plain one only if it is the main reading and the
		// value is non-empty; otherwise the plain temperature stays.
		if (DeviceUtils.isApparentTemperatureMain(context) && realtimeData.getApparentTemperature() != null && !TextUtils.isEmpty(realtimeData.getApparentTemperature()))
			current = WeatherData.formatTemperature(realtimeData.getApparentTemperature(), context);
		views.setImageViewBitmap(R.id.temperature,
			WallpaperLoader.renderText(context.getString(R.string.string_celsius, current),
				ColorUtils.getTypeface(PrefsStore.getTemperatureFont(context, appWidgetId)), color,
				textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId)));

		// weather icon
		int idres = getWeatherIconId(context, appWidgetId);
		views.setImageViewUri(idres, WeatherIconUri.getIconUri(context, realtimeData.getWeatherCode(), WeatherData.isNight(context, weatherData.getToday())));

		// Tintable icon packs take the text color; for other packs a transparent filter is set, so
		// the icon keeps its own colors.
		if (ColorFilterHelper.isTintable(context, ColorScheme.getIconPack(context)))
			views.setInt(idres, "setColorFilter", color);
		else
			views.setInt(idres, "setColorFilter", Color.TRANSPARENT);

		// Several icon views of different sizes exist, and only the selected one must stay
		// visible.
		showWeatherIcon(views, idres);

		ForecastData forecastData = weatherData.getForecast();
		if (forecastData == null) {
			views.setViewVisibility(R.id.secondary_temperature_min, View.GONE);
			views.setViewVisibility(R.id.secondary_temperature, View.GONE);
		} else {

			textSize = getTemperatureTextSize(context, 14, appWidgetId);

			// Integer.MIN_VALUE means no high or low for today; that bitmap is then not redrawn
			// and keeps its previous content.
			if (forecastData.getHighTemperatureValue(0) != Integer.MIN_VALUE) {
				views.setImageViewBitmap(R.id.secondary_temperature,
					WallpaperLoader.renderText(context.getString(R.string.string_celsius, WeatherData.formatTemperature(forecastData.getHighTemperature(0), context)),
						ColorUtils.getTypeface(PrefsStore.getTemperatureFont(context, appWidgetId)), color,
						textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId)));
			}

			if (forecastData.getLowTemperatureValue(0) != Integer.MIN_VALUE)
				views.setImageViewBitmap(R.id.secondary_temperature_min,
					WallpaperLoader.renderText(context.getString(R.string.string_celsius, WeatherData.formatTemperature(forecastData.getLowTemperature(0), context)),
						ColorUtils.getTypeface(PrefsStore.getTemperatureFont(context, appWidgetId)), color,
						textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId)));
		}
	}

	/**
	 * Opens the configuration activity for this widget id, the same action the launcher uses when
	 * the widget is first placed.
	 */
	public final void setSettingsClick(Context context, int appWidgetId, RemoteViews views) {
		// click
		Intent resultIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		resultIntent.setClass(context, ActivityWidgetConfigM8_4x2.class);
		resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		views.setOnClickPendingIntent(R.id.settings, PendingIntent.getActivity(context, appWidgetId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Tints the frame, temperature area and settings icon with the text color. The detail icons
	 * and their labels are tinted only in DETAILS mode or with a tintable icon pack, because daily
	 * and hourly modes show colored weather icons there.
	 */
	public final void applyColors(final Context context, RemoteViews views, int appWidgetId) {
		int color = PrefsStore.getTextColor(context, appWidgetId);

		views.setInt(R.id.border_part1, "setColorFilter", color);
		views.setInt(R.id.layout_temperature, "setColorFilter", color);
		views.setInt(R.id.settings, "setColorFilter", color);

		PrefsStore.LayoutMode layoutMode = PrefsStore.getLayoutMode(context, appWidgetId);
		boolean dynamic = ColorFilterHelper.isTintable(context, ColorScheme.getIconPack(context));

		if (layoutMode == PrefsStore.LayoutMode.DETAILS || dynamic) {
			views.setInt(R.id.image_feels_like, "setColorFilter", color);
			views.setInt(R.id.image_humidity, "setColorFilter", color);
			views.setInt(R.id.image_wind, "setColorFilter", color);
			views.setInt(R.id.image_visibility, "setColorFilter", color);
			views.setInt(R.id.image_pressure, "setColorFilter", color);
			views.setInt(R.id.feels_like, "setColorFilter", color);
			views.setInt(R.id.humidity, "setColorFilter", color);
			views.setInt(R.id.wind, "setColorFilter", color);
			views.setInt(R.id.visibility, "setColorFilter", color);

		} else {

			// A filter value of 0 is fully transparent, which leaves the images in their own
			// colors.
			views.setInt(R.id.image_feels_like, "setColorFilter", 0);
			views.setInt(R.id.image_humidity, "setColorFilter", 0);
			views.setInt(R.id.image_wind, "setColorFilter", 0);
			views.setInt(R.id.image_visibility, "setColorFilter", 0);
			views.setInt(R.id.image_pressure, "setColorFilter", 0);
			views.setInt(R.id.feels_like, "setColorFilter", 0);
			views.setInt(R.id.humidity, "setColorFilter", 0);
			views.setInt(R.id.wind, "setColorFilter", 0);
			views.setInt(R.id.visibility, "setColorFilter", 0);
		}
	}

	/**
	 * Builds a forced refresh for this widget. The "appWidgetId" key is the same string as
	 * AppWidgetManager.EXTRA_APPWIDGET_ID, which handleIntent checks before acting on
	 * UPDATE_FORCE.
	 */
	public final void setRefreshClick(final Context context, RemoteViews views, String cityId, int appWidgetId) {
		Intent updateIntent = new Intent("pro.caltalio.miweather8.widget.action.UPDATE_FORCE");
		updateIntent.setClass(context, AppWidgetService_4x2.class);
		updateIntent.putExtra("cityID", cityId);
		updateIntent.putExtra("appWidgetId", appWidgetId);
		views.setOnClickPendingIntent(R.id.imageRefresh, PendingIntent.getService(context, appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Draws the "updating" text and pushes these views at once to every instance of the provider
	 * component, before the slower weather request starts.
	 */
	public final void showUpdating(final Context context, RemoteViews views, int appWidgetId) {
		int color = PrefsStore.getTextColor(context, appWidgetId);
		float textSize = getTextSize(context, 12, appWidgetId);
		String text = context.getString(R.string.string_updating);
		views.setImageViewBitmap(R.id.last_update_text,
				WallpaperLoader.renderText(text,
				ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
				textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId)));
		AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, AppWidgetProvider_4x2.class), views);
	}

	/**
	 * The background image sits in R.id.image_alert. When the background is off it is hidden and
	 * nothing else is set.
	 */
	public final void applyBackground(final Context context, RemoteViews views, int appWidgetId) {
		if (!PrefsStore.isBackgroundShown(context, appWidgetId)) {
			views.setInt(R.id.image_alert, "setVisibility", View.GONE);
			return;
		}

		PrefsStore.BorderMode borderMode = PrefsStore.getBorderMode(context, appWidgetId);
		int color = PrefsStore.getBackgroundColor(context, appWidgetId);

		if (borderMode == PrefsStore.BorderMode.BORDER)
			views.setImageViewResource(R.id.image_alert, R.drawable.cd_stroke);
		else
			views.setImageViewResource(R.id.image_alert, R.drawable.cd_stroke_2);
		views.setInt(R.id.image_alert, "setColorFilter", color);
		// The alpha byte of the chosen color drives transparency. Example: a color of 0x80000000
		// gives alpha 128, about half opacity.
		views.setInt(R.id.image_alert, "setImageAlpha", Color.alpha(color));
		views.setInt(R.id.image_alert, "setAlpha", Color.alpha(color));
        views.setInt(R.id.image_alert, "setVisibility", View.VISIBLE);
    }

	/**
	 * Hides every size variant of the weather icon, then shows only the chosen one. Its id comes
	 * from getWeatherIconId.
	 */
	public final void showWeatherIcon(RemoteViews views, int idres) {
		views.setViewVisibility(R.id.weather_icon_default, View.GONE);
		views.setViewVisibility(R.id.weather_icon_95, View.GONE);
		views.setViewVisibility(R.id.weather_icon_90, View.GONE);
		views.setViewVisibility(R.id.weather_icon_85, View.GONE);
		views.setViewVisibility(R.id.weather_icon_80, View.GONE);
		views.setViewVisibility(R.id.weather_icon_75, View.GONE);
		views.setViewVisibility(R.id.weather_icon_70, View.GONE);
		views.setViewVisibility(R.id.weather_icon_65, View.GONE);
		views.setViewVisibility(R.id.weather_icon_60, View.GONE);
		views.setViewVisibility(R.id.weather_icon_55, View.GONE);
		views.setViewVisibility(R.id.weather_icon_50, View.GONE);
		views.setViewVisibility(R.id.weather_icon_105, View.GONE);
		views.setViewVisibility(R.id.weather_icon_110, View.GONE);
		views.setViewVisibility(R.id.weather_icon_115, View.GONE);
		views.setViewVisibility(R.id.weather_icon_120, View.GONE);
		views.setViewVisibility(R.id.weather_icon_125, View.GONE);
		views.setViewVisibility(R.id.weather_icon_130, View.GONE);
		views.setViewVisibility(R.id.weather_icon_135, View.GONE);
		views.setViewVisibility(R.id.weather_icon_140, View.GONE);
		views.setViewVisibility(R.id.weather_icon_145, View.GONE);
		views.setViewVisibility(R.id.weather_icon_150, View.GONE);
		views.setViewVisibility(idres, View.VISIBLE);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		handleIntent(intent);
	}

	/**
	 * Actions need an EXTRA_APPWIDGET_ID extra; an intent without one, or with an unknown action,
	 * still triggers a full redraw. No intent is handled at all when there are no widget ids.
	 */
	public void handleIntent(Intent intent) {
		if (appWidgetIds == null || appWidgetIds.length == 0) return;
		String log = "Got intent " + intent;
		if (intent != null) {
			if ("pro.caltalio.miweather8.widget.action.UPDATE_FORCE".equals(intent.getAction()) && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
				int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stylewidget_4x2);
				// Shows the updating text first, then asks CityLocalizer to refresh this widget's
				// city. findCity may return null when no city is stored.
				showUpdating(context, views, id);
				CityLocalizer.requestUpdate(context, findCity(context, id));
			} else if ("pro.caltalio.miweather8.widget.action.CHANGE_CITY".equals(intent.getAction()) && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
				int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				ArrayList<CityData> cityDatas = CityStore.getCities(context, null);
				// Cycling needs at least two stored cities. The current index is found by id and
				// advanced with wrap-around. Example: with three cities and the widget on index 2
				// the next is 0; an id that is not found leaves -1, which becomes 0.
				if (cityDatas != null && cityDatas.size() > 1) {
					int tmpCounter = -1;
					for (int i = 0; i < cityDatas.size(); i++) {
						if (cityDatas.get(i).getId().equals(PrefsStore.getCityId(context, appWidgetId))) {
							tmpCounter = i;
							break;
						}
					}
					if (tmpCounter < cityDatas.size() - 1) tmpCounter++;
					else tmpCounter = 0;
					// save new city
					PrefsStore.setCityId(context, appWidgetId, cityDatas.get(tmpCounter).getId());
				}
			} else if ("pro.caltalio.miweather8.widget.action.CHANGE_LAYOUT".equals(intent.getAction()) && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
				int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				PrefsStore.LayoutMode layoutMode = PrefsStore.getLayoutMode(context, appWidgetId);
				// Same wrap-around cycling over the LayoutMode enum, compared by key. The last
				// mode goes back to the first, and the result is saved per widget.
				PrefsStore.LayoutMode[] layoutModes = PrefsStore.LayoutMode.values();
				if (layoutModes != null) {
					int tmpCounter = -1;
					for (int i = 0; i < layoutModes.length; i++) {
						if (layoutModes[i].getKey().equals(layoutMode.getKey())) {
							tmpCounter = i;
							break;
						}
					}
					if (tmpCounter < layoutModes.length - 1) tmpCounter++;
					else tmpCounter = 0;
					// save new layout
					PrefsStore.setLayoutMode(context, appWidgetId, layoutModes[tmpCounter]);
				}
			}
        }

        // Runs after every branch, so settings changed above are shown right away on every widget.
        updateWidgets();
	}

	/**
	 * Formats in the calendar's own time zone, so the clock follows the city zone when fillClock
	 * sets one.
	 */
	public final String formatTime(final Context context, Calendar cal, boolean shortFormat) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getTimeFormat(context, shortFormat), Locale.getDefault());
		simpleDateFormat.setTimeZone(cal.getTimeZone());
		return simpleDateFormat.format(cal.getTime());
	}

	/**
	 * Builds upcoming hourly items from the hourly data; it returns null if there is no data or no
	 * start time. Item 0 stands for now and is dropped at the end, so callers get only future
	 * items.
	 */
	public final ArrayList<HourlyForecast.HourItem> buildHourlyItems(final Context context, WeatherData data) {
		if (data == null) return null;
		HourlyData hourlyData = data.getHourly();
		TodayData todayData = data.getToday();
		if (hourlyData == null || hourlyData.getStartTime(context) == 0) return null;

		// hours between items
		int step = IntentMatcher.getWeatherSource(context).equals("foreca") ? 3 : 1;

		// create temp
		int countItems = hourlyData.getCount() + 1;
		HourlyForecast.HourItem arrTmp[] = new HourlyForecast.HourItem[countItems];
		for (int i = 0; i < countItems; i++)
			arrTmp[i] = new HourlyForecast.HourItem();


		// 1) fill temp
		long startDate = hourlyData.getStartTime(context);
		for (int i = 0; i < countItems; i++) {
			// date
			arrTmp[i].time = i == 0 ? System.currentTimeMillis() : (i * 60L * 60L * 1000L * step + startDate);
			// hour
			arrTmp[i].hour = "";
			// description
			arrTmp[i].description = "";
			// condition
			arrTmp[i].weatherCode = hourlyData.getWeatherCode(i);
			// temperature
			arrTmp[i].temperatureText = context.getString(R.string.string_celsius, WeatherData.formatTemperature(hourlyData.getTemperature(i), context));
			// temperature value
			int currentTemp = IntentMatcher.parseInt(WeatherData.formatTemperature(hourlyData.getTemperature(i), context), Integer.MIN_VALUE);
			arrTmp[i].temperature = currentTemp;
			// item type: 0 for the current item, 2 for the others
			arrTmp[i].type = i == 0 ? 0 : 2;
			// detail
			arrTmp[i].detail = hourlyData.getDetail(i);
		}

		// 2) check what is night and what is day
		if (todayData != null) {
			// When the next sunrise or sunset is missing, it is taken as the same time one day
			// after today's. This lets items cover about two days.
			long sunRised1, sunSet1, sunRised2, sunSet2;
			sunRised1 = todayData.getSunrise(context);
			sunSet1 = todayData.getSunset(context);
			sunRised2 = todayData.getNextSunrise(context);
			sunSet2 = todayData.getNextSunset(context);
			if (sunRised2 == 0 && todayData.getSunrise(context) != 0) sunRised2 = sunRised1 + 24 * 60 * 60 * 1000;
			if (sunSet2 == 0 && todayData.getSunrise(context) != 0) sunSet2 = sunSet1 + 24 * 60 * 60 * 1000;
			// check items
			for (int i = 0; i < countItems; i++) {
				if (arrTmp[i].time < sunRised1) arrTmp[i].isNight = true; // night
				if (arrTmp[i].time >= sunSet1 && arrTmp[i].time < sunRised2) arrTmp[i].isNight = true; // night
				if (arrTmp[i].time >= sunRised1 && arrTmp[i].time < sunSet1) arrTmp[i].isNight = false; // day
				if (arrTmp[i].time >= sunRised2 && arrTmp[i].time < sunSet2) arrTmp[i].isNight = false; // day
				if (arrTmp[i].time >= sunSet2) arrTmp[i].isNight = true; // night
				if (arrTmp[i].time >= sunRised2 + 24 * 60 * 60 * 1000) arrTmp[i].isNight = false; // day
				if (arrTmp[i].time >= sunSet2 + 24 * 60 * 60 * 1000) arrTmp[i].isNight = true; // night
			}
		}

		// 3) clean up information
		for (int i = 0; i < countItems; i++) {
			// An item whose temperature text is empty is dropped from the list in step 5.
			if (TextUtils.isEmpty(arrTmp[i].temperatureText))
				arrTmp[i].isValid = false;
			else
				arrTmp[i].isValid = true;
		}

		// 4) fill hour labels
		SimpleDateFormat dateFormat = new SimpleDateFormat(getTimeFormat(context, true));
		dateFormat.setTimeZone(IntentMatcher.getTimeZone(context, hourlyData.getTimeZoneId()));
		Date dateTmp = new Date();
		for (int i = 0; i < countItems; i++) {
			// Only valid items without a label are formatted. Every item starts with an empty
			// label, so each valid item gets one.
			if (!TextUtils.isEmpty(arrTmp[i].hour) || !arrTmp[i].isValid) continue;
			dateTmp.setTime(arrTmp[i].time);
			arrTmp[i].hour = dateFormat.format(dateTmp);
		}

		// 5) add items
		ArrayList<HourlyForecast.HourItem> list = new ArrayList<>();
		for (int i = 0; i < countItems; i++)
			if (arrTmp[i].isValid)
				list.add(arrTmp[i]);
		// The order comes from HourItem's own comparison.
		Collections.sort(list);

		// 6) remove leading and trailing items of type 1
		for (int i = 0; i < 4; i++) {
			if (!list.isEmpty() && list.get(list.size() - 1).type == 1) list.remove(list.size() - 1);
			if (!list.isEmpty() && list.get(0).type == 1) list.remove(0);
		}

		// 7) remove extra items
		int pointer = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).type == 0) {
				pointer = i;
				break;
			}
		}
		// subList is a view, so the removals below also change list.
		List<HourlyForecast.HourItem> items = list.subList(pointer, list.size());

		if (!items.isEmpty() && items.get(0).type == 0) {
			// check extra
			for (int i = 1; i < items.size(); i++) {
				long timeExtra = items.get(i).time - items.get(0).time;
				if (items.get(i).type != 1 && (timeExtra <= 0 || timeExtra < 0.5 * 60 * 60 * 1000))
					items.remove(i);
			}
		}

		// clear detail of the first item
		if (!items.isEmpty())
			items.get(0).detail = Integer.MIN_VALUE;

		// 8) create new list without first (current) items
		ArrayList<HourlyForecast.HourItem> list2 = new ArrayList<>();
		// Copying from index 1 skips the "now" item. This assumes items holds at least one item,
		// which the current time normally guarantees.
		list2.addAll(items.subList(1, items.size()));

		return list2;
	}

	/**
	 * Example: with the leading-zero setting and shortFormat this gives "hh:mm a"; without either
	 * it gives "h:mm".
	 */
	public final String get12HourFormat(Context context, boolean shortFormat) {
		final String m = shortFormat ? "mm a" : "mm";
		final String h = PrefsStore.isLeadingZero(context) ? "hh" : "h";
		return h + ":" + m;
	}

	/**
	 * Before KitKat, "k"/"kk" (hours 1 to 24) is used instead of "H"/"HH" (hours 0 to 23).
	 * Example: with the leading-zero setting on a newer device the result is "HH:mm".
	 */
	public final String get24HourFormat(final Context context) {
		boolean is24Hour = PrefsStore.isLeadingZero(context);
		final String m = "mm";
		boolean mp = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
		final String h = is24Hour ? mp ? "kk" : "HH" : mp ? "k" : "H";
		return h + ":" + m;
	}

	/**
	 * Takes Calendar.AM_PM: 0 maps to the AM string and any other value to PM. It returns an empty
	 * string when the user hides the marker.
	 */
	public final String getAmPm(final Context context, int i) {
		if (!PrefsStore.isAmPmShown(context)) return "";
		return i == 0 ? context.getResources().getString(R.string.digital_am) : context.getResources().getString(R.string.digital_pm);
	}

	/**
	 * Returns the widget's saved city. If the saved id is not among the stored cities, or no id is
	 * saved, it falls back to the first stored city and saves that id for the widget. When the
	 * city list is empty or null, the saved id is looked up directly.
	 */
	public final CityData findCity(final Context context, int appWidgetId) {
		String id = PrefsStore.getCityId(context, appWidgetId);

		// check saved cities
		boolean isCity = false;
		ArrayList<CityData> cityDatas = CityStore.getCities(context, null);
		if (cityDatas != null && cityDatas.size() > 0) {
			for (CityData cityData : cityDatas)
				if (cityData.getId().equals(id)) {
					isCity = true;
					break;
				}
			if (!isCity) id = null;
		}

		// get saved city data
		CityData data = null;
		if (TextUtils.isEmpty(id)) {
			if (cityDatas != null && cityDatas.size() > 0) {
				data = cityDatas.get(0);
				PrefsStore.setCityId(context, appWidgetId, data.getId());
			}
		} else data = CityStore.getCity(context, id);
		if (data == null) return null;

		return data;
	}

	/**
	 * Service intent for CHANGE_CITY, keyed per widget by its id as the request code.
	 */
	public final PendingIntent getChangeCityIntent(Context context, int appWidgetId) {
		Intent updateIntent = new Intent("pro.caltalio.miweather8.widget.action.CHANGE_CITY");
		updateIntent.setClass(context, AppWidgetService_4x2.class);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		return PendingIntent.getService(context, appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Follows the system 12/24-hour setting; shortFormat affects only the 12-hour pattern.
	 */
	public final String getTimeFormat(Context context, boolean shortFormat) {
		boolean is24Hour = DateFormat.is24HourFormat(context);
		return is24Hour ? get24HourFormat(context) : get12HourFormat(context, shortFormat);
	}

	/**
	 * Maps the icon-size setting, in steps of 5 from 50 to 150, to a pre-sized icon view. Any
	 * other value, 100 included, falls to the default view.
	 */
	public final int getWeatherIconId(final Context context, int appWidgetId) {
		switch (PrefsStore.getIconSize(context, appWidgetId)) {
			case 50:
				return R.id.weather_icon_50;
			case 55:
				return R.id.weather_icon_55;
			case 60:
				return R.id.weather_icon_60;
			case 65:
				return R.id.weather_icon_65;
			case 70:
				return R.id.weather_icon_70;
			case 75:
				return R.id.weather_icon_75;
			case 80:
				return R.id.weather_icon_80;
			case 85:
				return R.id.weather_icon_85;
			case 90:
				return R.id.weather_icon_90;
			case 95:
				return R.id.weather_icon_95;
			case 105:
				return R.id.weather_icon_105;
			case 110:
				return R.id.weather_icon_110;
			case 115:
				return R.id.weather_icon_115;
			case 120:
				return R.id.weather_icon_120;
			case 125:
				return R.id.weather_icon_125;
			case 130:
				return R.id.weather_icon_130;
			case 135:
				return R.id.weather_icon_135;
			case 140:
				return R.id.weather_icon_140;
			case 145:
				return R.id.weather_icon_145;
			case 150:
				return R.id.weather_icon_150;
			default:
				return R.id.weather_icon_default;
		}
	}

	public final PendingIntent getChangeLayoutIntent(Context context, int appWidgetId) {
        Intent updateIntent = new Intent("pro.caltalio.miweather8.widget.action.CHANGE_LAYOUT");
		updateIntent.setClass(context, AppWidgetService_4x2.class);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		return PendingIntent.getService(context, appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Returns the city with its weather attached, or null when there is no city.
	 */
	public final CityData loadCity(Context context, int appWidgetId) {
		CityData data = findCity(context, appWidgetId);
        if (data == null) return null;
		data.setWeatherData(CityLocalizer.loadWeather(data.getId(), context));
		return data;
	}

	/**
	 * Draws the date, day of week, next alarm and time for one widget. It reads currentCity for
	 * the time zone, so updateWidgets must load the city first.
	 */
	public final void fillClock(final Context context, RemoteViews views, int appWidgetId) {
		int color = PrefsStore.getTextColor(context, appWidgetId);
		int textColor = PrefsStore.getTimeColor(context, appWidgetId);

		// Get time
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		final TimeZone zone;
		// The city's zone is used only when the per-widget setting asks for it and a city is
		// loaded; otherwise the device zone is used.
		if (currentCity != null && PrefsStore.isCityTimeZone(context, appWidgetId)) {
			zone = TimeZoneHelper.getTimeZone(context, currentCity);
			cal.setTimeZone(zone);
		} else {
			zone = TimeZone.getDefault();
		}

		// Get date
		CharSequence dateString = DateFormat.format(PrefsStore.getDateFormat(context, appWidgetId), cal);
		CharSequence dayOfWeekString = DateFormat.format("EEEE", cal);

		//date
		float textSize = getDateTextSize(context, 12, appWidgetId);
		views.setImageViewBitmap(R.id.item_date, WallpaperLoader.renderText(dateString.toString(),
			ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
			textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
		);

		// day of week
		textSize = getDateTextSize(context, 12, appWidgetId);
		views.setImageViewBitmap(R.id.item_day_of_week, WallpaperLoader.renderText(dayOfWeekString.toString(),
			ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
			textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
		);

		// alarm
		final String alarm = IntentFactory.getNextAlarm(context);
		if (!TextUtils.isEmpty(alarm)) {
			views.setImageViewBitmap(R.id.stylewidget_alarm, WallpaperLoader.renderText(alarm,
				ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
				textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
			);
		 	views.setViewVisibility(R.id.stylewidget_alarm_layout, View.VISIBLE);
		 } else {
		 	views.setViewVisibility(R.id.stylewidget_alarm_layout, View.GONE);
		 }
		// hide alarm when it is turned off
		if (appWidgetId != -1 && !PrefsStore.isAlarmShown(context, appWidgetId)) {
			views.setViewVisibility(R.id.stylewidget_alarm_layout, View.GONE);
		}

		// time
		final boolean handmade = PrefsStore.isTimeBitmap(context, appWidgetId);
		if (handmade) {
			views.setViewVisibility(R.id.stylewidget_time_layout, View.GONE);
			views.setViewVisibility(R.id.stylewidget_time_image_layout, View.VISIBLE);

			final String timeString = formatTime(context, cal, false);
			// Despite its name, this holds the time font, passed to getTypeface.
			final String time_color = PrefsStore.getTimeFont(context, appWidgetId);
			textSize = getTimeTextSize(context, 48, appWidgetId);
			views.setImageViewBitmap(R.id.stylewidget_time_image, WallpaperLoader.renderText(timeString,
				ColorUtils.getTypeface(time_color), textColor,
				textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
			);

			// AM|PM
			if (DateFormat.is24HourFormat(context)) {
				views.setViewVisibility(R.id.stylewidget_am_pm_image, View.GONE); // AM/PM
			} else {
				// The AM/PM bitmap is always drawn bold.
				String am_pm = getAmPm(context, cal.get(Calendar.AM_PM));
				textSize = getTimeTextSize(context, 12, appWidgetId);
				views.setImageViewBitmap(R.id.stylewidget_am_pm_image, WallpaperLoader.renderText(am_pm,
					ColorUtils.getTypeface(time_color), textColor,
					textSize, true, PrefsStore.isShadowEnabled(context, appWidgetId))
				);
				views.setViewVisibility(R.id.stylewidget_am_pm_image, View.VISIBLE); // AM/PM
			}

		} else {
			views.setViewVisibility(R.id.stylewidget_time_layout, View.VISIBLE);
			views.setViewVisibility(R.id.stylewidget_time_image_layout, View.GONE);
			boolean bold = PrefsStore.isBold(context, appWidgetId);
			// The bold and regular text views are separate; one pair is shown and the other
			// hidden, because these lines never change the text style on the views themselves.
			if (bold) {
				views.setViewVisibility(R.id.stylewidget_HH_MM, View.VISIBLE);
				views.setViewVisibility(R.id.stylewidget_am_pm, View.VISIBLE);
				views.setViewVisibility(R.id.stylewidgets_HH_MM, View.GONE);
				views.setViewVisibility(R.id.stylewidgets_am_pm, View.GONE);
			} else {
				views.setViewVisibility(R.id.stylewidget_HH_MM, View.GONE);
				views.setViewVisibility(R.id.stylewidget_am_pm, View.GONE);
				views.setViewVisibility(R.id.stylewidgets_HH_MM, View.VISIBLE);
				views.setViewVisibility(R.id.stylewidgets_am_pm, View.VISIBLE);
			}

			int timeString = bold ? R.id.stylewidget_HH_MM : R.id.stylewidgets_HH_MM;
			int amPmString = bold ? R.id.stylewidget_am_pm : R.id.stylewidgets_am_pm;
			views.setTextColor(timeString, textColor);
			views.setTextColor(amPmString, textColor);

			// These calls reach the view by method name, so the layout view must offer
			// setTimeZone, setFormat24Hour and setFormat12Hour, as TextClock does. The view then
			// keeps time in the chosen zone.
			views.setString(timeString, "setTimeZone", zone.getID());
			views.setCharSequence(timeString, "setFormat24Hour", get24HourFormat(context));
			views.setCharSequence(timeString, "setFormat12Hour", get12HourFormat(context, false));

			// AM|PM
			if (DateFormat.is24HourFormat(context)) {
				views.setTextViewText(amPmString, ""); // AM/PM
				views.setViewVisibility(amPmString, View.GONE); // AM/PM
			} else {
				views.setTextViewText(amPmString, getAmPm(context, cal.get(Calendar.AM_PM))); // AM/PM
				views.setViewVisibility(amPmString, View.VISIBLE); // AM/PM
			}
		}

        // show/hide
        if (PrefsStore.isDateShown(context, appWidgetId)) {
        	views.setViewVisibility(R.id.item_date, View.VISIBLE);
        	views.setViewVisibility(R.id.item_day_of_week, View.VISIBLE);
        } else {
        	views.setViewVisibility(R.id.item_date, View.GONE);
        	views.setViewVisibility(R.id.item_day_of_week, View.GONE);
        }
        // open alarm app
		setAlarmClick(context, views);
        // open clock app
		setClockClick(context, views);
		// open calendar
		setDateClick(context, views);
	}

	/**
	 * Renders everything tied to the city's weather, then sets the refresh, open-city and
	 * layout-change clicks. Without a city or weather data it returns early, and the weather views
	 * keep their layout defaults.
	 */
	public final void fillWeather(Context context, int appWidgetId, RemoteViews views) {
        if (currentCity == null) return;
        WeatherData weatherData = currentCity.getWeatherData();

        if (weatherData == null) return;

        int color = PrefsStore.getTextColor(context, appWidgetId);

        float textSize;
        String cityName = currentCity.getName();
		// Only when the city name is visible does it get its click, which cycles to the next city.
		if (cityName == null || TextUtils.isEmpty(cityName) || !PrefsStore.isCityShown(context, appWidgetId)) {
			views.setViewVisibility(R.id.stylewidget_city, View.GONE);
		} else {
			views.setViewVisibility(R.id.stylewidget_city, View.VISIBLE);
			// city
			textSize = getTextSize(context, 12, appWidgetId);
			views.setImageViewBitmap(R.id.stylewidget_city, WallpaperLoader.renderText(
					cityName, ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
					textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
			);
			setCityClick(context, views, appWidgetId);
		}

		// current weather
        fillCurrentWeather(context, views, weatherData, appWidgetId);

		// forecast
		fillForecast(context, views, currentCity, appWidgetId);

		// last updates
		textSize = getTextSize(context, 12, appWidgetId);
		// The pattern is the localized date pattern from resources followed by the short time
		// format. Example: "dd MMM, HH:mm" on a 24-hour device.
		SimpleDateFormat stringDateFormat = (SimpleDateFormat) java.text.DateFormat.getDateInstance();
        stringDateFormat.applyPattern(
                context.getString(R.string.string_last_upd_date) + ", " + getTimeFormat(context, true));
		String text = context.getString(R.string.string_last_updates_in, stringDateFormat.format(weatherData.getUpdateTime()));

		views.setImageViewBitmap(R.id.last_update_text, WallpaperLoader.renderText(
			text, ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
			textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
		);

		// show/hide
		views.setViewVisibility(R.id.imageRefresh, PrefsStore.isRefreshShown(context, appWidgetId) ? View.VISIBLE : View.GONE);

		// force update
		setRefreshClick(context, views, currentCity.getId(), appWidgetId);

		// open city
		setWeatherClick(context, views, appWidgetId, currentCity.getId());

		// change layout
		setLayoutClick(context, views, appWidgetId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ComponentName provider = new ComponentName(this, AppWidgetProvider_4x2.class);
        appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
		context = getApplicationContext();
		// From Android O onward the service must run in the foreground with a notification while
		// it works.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			startForeground(12707, NotificationBuilder.build(this, getString(R.string.app_name)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification when the work ends.
        stopForeground(true);
    }

    /**
     * Redraws every widget instance in a fixed order. The city is loaded first because fillClock
     * and fillWeather read currentCity. setClockTextSize comes after fillClock and checks the same
     * bold setting, so it sizes the same clock view that fillClock made visible.
     */
    public final void updateWidgets() {
        for (int widgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stylewidget_4x2);
            currentCity = loadCity(context.getApplicationContext(), widgetId);
            // background
            applyBackground(context, views, widgetId);
            // colors
            applyColors(context, views, widgetId);
			// clock
			fillClock(context, views, widgetId);
			// clock size
			setClockTextSize(context, views, widgetId, getWidthScale(context, widgetId));
			// data
			fillWeather(context, widgetId, views);
			// onclick settings
            setSettingsClick(context, widgetId, views);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

	/**
	 * The stored size is a percentage of the default, and 0 means unset. Example: 150 with a
	 * default of 48 gives 72; 0 gives 48.
	 */
	public final float getTimeTextSize(final Context context, final int defaultSize, int appWidgetId) {
		int size = PrefsStore.getTimeSize(context, appWidgetId);
		float coeff = size / (float) 100.0;
		return coeff == 0.0f ? defaultSize : coeff * defaultSize;
	}

	public final float getDateTextSize(final Context context, final int defaultSize, int appWidgetId) {
		int size = PrefsStore.getDateSize(context, appWidgetId);
		float coeff = size / (float) 100.0;
		return coeff == 0.0f ? defaultSize : coeff * defaultSize;
	}

	/**
	 * Same percentage rule for general text. Example: 120 with a default of 12 gives 14.4.
	 */
	public final float getTextSize(final Context context, final int defaultSize, int appWidgetId) {
		int size = PrefsStore.getTextSize(context, appWidgetId);
		float coeff = size / (float) 100.0;
		return coeff == 0.0f ? defaultSize : coeff * defaultSize;
	}

	public final float getTemperatureTextSize(final Context context, final int defaultSize, int appWidgetId) {
		int size = PrefsStore.getTemperatureSize(context, appWidgetId);
		float coeff = size / (float) 100.0;
		return coeff == 0.0f ? defaultSize : coeff * defaultSize;
	}

	/**
	 * Both the city name and the condition text send CHANGE_CITY for this widget.
	 */
	public final void setCityClick(final Context context, RemoteViews views, int appWidgetId) {
		views.setOnClickPendingIntent(R.id.stylewidget_city, getChangeCityIntent(context, appWidgetId));
		views.setOnClickPendingIntent(R.id.condition, getChangeCityIntent(context, appWidgetId));
	}

	/**
	 * The final pixel size is the dimension times the width scale times the percentage. Example:
	 * 100 px, a width scale of 0.8 and 150 give 120 px. An unset size counts as 100.
	 */
	public final void setClockTextSize(final Context context, RemoteViews views, int appWidgetId, float koeff) {
		int size = PrefsStore.getTimeSize(context, appWidgetId);
		float coeff = size / (float) 100.0;
		if (coeff == 0) coeff = 1;

		float textSize = context.getResources().getDimension(R.dimen.style5_time_text_size);
		final int id = PrefsStore.isBold(context, appWidgetId) ? R.id.stylewidget_HH_MM : R.id.stylewidgets_HH_MM;
		views.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_PX, textSize * koeff * coeff);
	}

	/**
	 * Uses forecast days 1 to 5, because day 0 feeds today's high and low in fillCurrentWeather.
	 * Icons always use the day variant, and nothing is drawn when there is no forecast.
	 */
	public final void fillDaily(final Context context, RemoteViews views, WeatherData weatherData, int appWidgetId) {
		ForecastData forecastData = weatherData.getForecast();
        if (forecastData == null) return;

		for (int i = 0; i < 5; i++) {
			fillItem(context, views, i,
				forecastData.getDayName(i + 1, context),
				forecastData.getTemperatureRange(i + 1, context),
				WeatherIconUri.getIconUri(context, forecastData.getWeatherCode(i + 1), false),
				appWidgetId);
		}
	}

	/**
	 * Renders one strip slot: two text lines as bitmaps in the general text size (default 10) and
	 * an icon URI. Positions 0 to 4 map to fixed slot views, and any other position draws nothing.
	 */
	public final void fillItem(final Context context, RemoteViews views, int position, String line1, String line2, Uri image, int appWidgetId) {
		float textSize;
		int color = PrefsStore.getTextColor(context, appWidgetId);

		switch (position) {
			case 0:
				// line1
				textSize = getTextSize(context, 10, appWidgetId);
				views.setImageViewBitmap(R.id.layout_current1_1, WallpaperLoader.renderText(line1,
					ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
					textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
				);
				// line2
				textSize = getTextSize(context, 10, appWidgetId);
				views.setImageViewBitmap(R.id.layout_current1_2, WallpaperLoader.renderText(line2,
					ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
					textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
				);
				// image
				views.setImageViewUri(R.id.image_feels_like, image);
				break;

			case 1:
				// line1
				textSize = getTextSize(context, 10, appWidgetId);
				views.setImageViewBitmap(R.id.layout_current2_1, WallpaperLoader.renderText(line1,
					ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
					textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
				);
				// line2
				textSize = getTextSize(context, 10, appWidgetId);
				views.setImageViewBitmap(R.id.layout_current2_2, WallpaperLoader.renderText(line2,
					ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
					textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
				);
				// image
				views.setImageViewUri(R.id.image_humidity, image);
				break;

			case 2:
				// line1
				textSize = getTextSize(context, 10, appWidgetId);
				views.setImageViewBitmap(R.id.layout_current3_1, WallpaperLoader.renderText(line1,
					ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
					textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
				);
				// line2
				textSize = getTextSize(context, 10, appWidgetId);
				views.setImageViewBitmap(R.id.layout_current3_2, WallpaperLoader.renderText(line2,
					ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
					textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
				);
				// image
				views.setImageViewUri(R.id.image_wind, image);
				break;

			case 3:
				// line1
				textSize = getTextSize(context, 10, appWidgetId);
				views.setImageViewBitmap(R.id.layout_current4_1, WallpaperLoader.renderText(line1,
					ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
					textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
				);
				// line2
				textSize = getTextSize(context, 10, appWidgetId);
				views.setImageViewBitmap(R.id.layout_current4_2, WallpaperLoader.renderText(line2,
					ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
					textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
				);
				// image
				views.setImageViewUri(R.id.image_visibility, image);
				break;

			case 4:
				// line1
				textSize = getTextSize(context, 10, appWidgetId);
				views.setImageViewBitmap(R.id.layout_current5_1, WallpaperLoader.renderText(line1,
					ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
					textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
				);
				// line2
				textSize = getTextSize(context, 10, appWidgetId);
				views.setImageViewBitmap(R.id.layout_current5_2, WallpaperLoader.renderText(line2,
					ColorUtils.getTypeface(PrefsStore.getTextFont(context, appWidgetId)), color,
					textSize, PrefsStore.isBold(context, appWidgetId), PrefsStore.isShadowEnabled(context, appWidgetId))
				);
				// image
				views.setImageViewUri(R.id.image_pressure, image);
				break;
		}
	}

}
