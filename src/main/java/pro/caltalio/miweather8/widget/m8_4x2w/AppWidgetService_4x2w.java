/*
 * Runs as a background intent service that redraws every placed 4x2 weather widget and handles the
 * taps those widgets send back to it. onCreate records the widget ids, the widget manager and the
 * application context, which every later step reads. Each intent may first force a refresh, switch
 * the widget to the next city, or switch it to the next layout mode. It then always ends in
 * updateAllWidgets, which resolves the city into the shared currentCity field and then paints the
 * background, text bitmaps, icons and rows before pushing each widget's views. The click
 * PendingIntents bound during painting send the same action strings back to this service, which
 * closes the loop.
 */
package pro.caltalio.miweather8.widget.m8_4x2w;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.HourlyData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.TodayData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.view.weather.hourly.HourlyForecast;

import unnamed.CityLocalizer;
import unnamed.CityStore;
import unnamed.ColorFilterHelper;
import unnamed.ColorUtils;
import unnamed.IntentFactory;
import unnamed.IntentMatcher;
import unnamed.NotificationBuilder;
import unnamed.WallpaperLoader;
import unnamed.WeatherIconUri;
import unnamed.WidgetSettings;

/**
 * Each intent is handled on the IntentService worker thread, one at a time, so the shared fields
 * below are not touched by two intents at once.
 */
public class AppWidgetService_4x2w extends IntentService {
	/**
	 * Holds five row slots indexed by row number; fillRow silently ignores any row index of five
	 * or more, so the sixth hourly item is never shown.
	 */
	public static final int[] rowContainerIds = {
		R.id.row_1_container,
		R.id.row_2_container,
		R.id.row_3_container,
		R.id.row_4_container,
		R.id.row_5_container
	};


	/**
	 * Filled once in onCreate from the provider's placed instances; when it is empty, handleIntent
	 * returns before doing anything.
	 */
	public int[] appWidgetIds;
	public AppWidgetManager appWidgetManager;
	public Context appContext;
	/**
	 * Overwritten for each widget inside updateAllWidgets and read afterwards by updateContent and
	 * getWindDirectionLabel, so those must run after loadCity has set it for the same widget.
	 */
	public CityData currentCity = null;

	
	/**
	 * Passes the class's simple name to IntentService as the name of its worker thread.
	 */
	public AppWidgetService_4x2w() {
		super(AppWidgetService_4x2w.class.getSimpleName());
	}

	
	//
	// Main related
	//
	@Override
	public void onCreate() {
		super.onCreate();

		// Ids are taken from the 4x2 provider's component, so only instances of this widget size
		// are redrawn.
		ComponentName widget = new ComponentName(this, AppWidgetProvider_4x2w.class);
		appWidgetManager = AppWidgetManager.getInstance(this);
		appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
		appContext = getApplicationContext();

		// On Android O and later the service runs in the foreground with a notification titled by
		// the 4x2 widget name; onDestroy takes it down again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(12710, NotificationBuilder.createNotification(this, getString(R.string.recent_widget_name_4x2)));

		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Passing true also removes the foreground notification.
		stopForeground(true);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		handleIntent(intent);
	}
	
	/**
	 * Dispatches on the intent action; all three handled actions need an appWidgetId extra, and an
	 * intent lacking it falls through to a plain redraw.
	 */
	public void handleIntent(Intent intent) {
		// Returns with no redraw when no 4x2 widget is placed.
		if (appWidgetIds == null || appWidgetIds.length == 0)
			return;
		
		String output = "Got intent " + intent;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Set<String> keys = extras.keySet();
			for (String key : keys) {
				Object extra = extras.get(key);
				output += String.format("%s %s (%s)", key, extra.toString(), extra.getClass().getName());
			}
		}
		
		if (intent != null) {
			// For a forced refresh, the "refreshing" header is shown first so the tap gets instant
			// feedback, and then a data update is requested for the widget's resolved city.
			if ("pro.caltalio.miweather8.widget.action.UPDATE_FORCE".equals(intent.getAction()) && intent.hasExtra("appWidgetId")) {
				final int appWidgetId = intent.getIntExtra("appWidgetId", 0);

				RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.widget_4x2_weather);
				renderAndUpdateHeader(appContext, views, appWidgetId);

				CityData city = resolveCity(appContext, appWidgetId);
				CityLocalizer.requestUpdate(appContext, city);

			} else if ("pro.caltalio.miweather8.widget.action.CHANGE_CITY".equals(intent.getAction()) && intent.hasExtra("appWidgetId")) {
				final int appWidgetId = intent.getIntExtra("appWidgetId", 0);
				
				// Cycles to the next stored city, but only when more than one city exists; with
				// zero or one city the saved choice is left as is.
				ArrayList<CityData> citiesList = CityStore.getCities(appContext, null);
				if (citiesList != null && citiesList.size() > 1) {
					int currentIndex = -1;
					String needle = WidgetSettings.PrefsStore.getCityId(appContext, appWidgetId);
					for (int idx = 0; idx < citiesList.size(); ++idx) {
						CityData city = citiesList.get(idx);
						if (city.getId().equals(needle)) {
							currentIndex = idx;
							break;
						}
					}
					
					// A saved id not found in the list leaves currentIndex at -1 and selects index
					// 0. With three cities, a saved index of 2 fails 2 < 2 and wraps to 0, and a
					// saved index of 0 moves to 1.
					int newIndex;
					if (currentIndex < (citiesList.size() - 1))
						newIndex = currentIndex + 1;
					else
						newIndex = 0;
	
					String city_id = citiesList.get(newIndex).getId();
					WidgetSettings.PrefsStore.setCityId(appContext, appWidgetId, city_id);
				}
				
			} else if ("pro.caltalio.miweather8.widget.action.CHANGE_LAYOUT".equals(intent.getAction()) && intent.hasExtra("appWidgetId")) {
				final int appWidgetId = intent.getIntExtra("appWidgetId", 0);
				// Cycles the layout mode through the enum's declaration order, matching the
				// current mode by key. The last mode wraps to the first, and an unmatched key
				// gives -1 and so the first mode.
				WidgetSettings.PrefsStore.LayoutMode currentMode = WidgetSettings.PrefsStore.getLayoutMode(appContext, appWidgetId);
				WidgetSettings.PrefsStore.LayoutMode[] values = WidgetSettings.PrefsStore.LayoutMode.values();
				if (values != null) {
					int currentIndex = -1;
					for (int idx = 0; idx < values.length; ++idx) {
						if (values[idx].getKey().equals(currentMode.getKey())) {
							currentIndex = idx;
							break;
						}
					}
					
					int newIndex;
					if (currentIndex < (values.length - 1))
						newIndex = currentIndex + 1;
					else
						newIndex = 0;

					WidgetSettings.PrefsStore.setLayoutMode(appContext, appWidgetId, values[newIndex]);
				}
			}
		}
		
		// Every intent ends here, including unknown actions, so each tap or refresh redraws all
		// instances with their stored settings.
		updateAllWidgets();
	}

	/**
	 * A fresh RemoteViews is built per widget so that no setting from one instance carries over to
	 * another. loadCity must come before updateContent because updateContent reads currentCity.
	 */
	public final void updateAllWidgets() {
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.widget_4x2_weather);
			currentCity = loadCity(appContext.getApplicationContext(), appWidgetId);
			updateBackgroundImage(appContext, views, appWidgetId);
			updateContent(appContext, appWidgetId, views);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
	/**
	 * Returns the city saved for this widget if the city store still lists it. Otherwise it falls
	 * back to the first stored city and saves that id for the widget. It returns null when no city
	 * can be found.
	 */
	public final CityData resolveCity(Context context, int appWidgetId) {
		CityData city = null;
		String savedId = WidgetSettings.PrefsStore.getCityId(context, appWidgetId);
		ArrayList<CityData> cities = CityStore.getCities(context, null);
		// A saved id missing from a non-empty list is discarded. When the list is null or empty
		// the saved id is kept and looked up directly below.
		if (cities != null && cities.size() > 0) {
			boolean resetLocation = true;
			for (CityData city1 : cities)
				if (city1.getId().equals(savedId))
					resetLocation = false;
			
			if (resetLocation)
				savedId = null;
		}
		
		if (TextUtils.isEmpty(savedId)) {
			if (cities != null && cities.size() > 0) {
				city = cities.get(0);
				WidgetSettings.PrefsStore.setCityId(context, appWidgetId, city.getId());
			}
		} else {
			city = CityStore.getCity(context, savedId);
		}
		
		if (city == null)
			return null;
		else
			return city;
	}
	
	/**
	 * Same as resolveCity, but replaces the city's name with the localized name for its id before
	 * returning it.
	 */
	public final CityData loadCity(Context context, int appWidgetId) {
		CityData city = resolveCity(context, appWidgetId);
		if (city == null) {
			return null;
		} else {
			city.setName(CityLocalizer.getLocalizedName(city.getId(), context));
			return city;
		}
	}

	// Draws the refreshing text into the timestamp view and pushes it to all widgets
	public final void renderAndUpdateHeader(Context context, RemoteViews views, int appWidgetId) {
		int widgetTextColor = WidgetSettings.PrefsStore.getTextColor(context, appWidgetId);
		views.setImageViewBitmap(R.id.refreshTimestamp, WallpaperLoader.renderText(context.getString(R.string.widget_refreshing), ColorUtils.resolveStyle(WidgetSettings.PrefsStore.getTextStyle(context, appWidgetId)), widgetTextColor, getTextSizeScaled(context, 12, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));
		AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, AppWidgetProvider_4x2w.class), views);
	}

	//
	// Background
	//
	public final void updateBackgroundImage(Context context, RemoteViews views, int appWidgetId) {
		boolean applyColors = WidgetSettings.PrefsStore.isBackgroundEnabled(context, appWidgetId);
		if (!applyColors) {
			views.setInt(R.id.header_background, "setVisibility", View.GONE);
			return;
		}

		WidgetSettings.PrefsStore.BorderMode borderMode = WidgetSettings.PrefsStore.getBorderMode(context, appWidgetId);
		int fillColor = WidgetSettings.PrefsStore.getBackgroundColor(context, appWidgetId);

		if (borderMode == WidgetSettings.PrefsStore.BorderMode.BORDER)
			views.setImageViewResource(R.id.header_background, R.drawable.widget_4x2_rect_fg);
		else
			views.setImageViewResource(R.id.header_background, R.drawable.widget_4x2_rect_bg);

		views.setInt(R.id.header_background, "setColorFilter", fillColor);
		// For a fill color of 0x80000000 the alpha is 128, so a half-transparent black tint is
		// also drawn half-transparent.
		views.setInt(R.id.header_background, "setImageAlpha", Color.alpha(fillColor));
		views.setInt(R.id.header_background, "setAlpha", Color.alpha(fillColor));
		views.setInt(R.id.header_background, "setVisibility", View.VISIBLE);
	}

	//
	// Content related
	//
	public final void updateContent(Context context, int appWidgetId, RemoteViews views) {
		if (currentCity == null)
			return;
		WeatherData data = currentCity.getWeatherData();
		if (data == null)
			return;

		int widgetTextColor = WidgetSettings.PrefsStore.getTextColor(context, appWidgetId);

		String locationName = currentCity.getName();
		// The location text, and with it the change-city taps on location and condition, is bound
		// only when the name is non-empty and the location setting is on.
		if (locationName != null && !TextUtils.isEmpty(locationName)) {
			if (WidgetSettings.PrefsStore.isLocationVisible(context, appWidgetId)) {
				views.setViewVisibility(R.id.daily_location, View.VISIBLE);
				views.setImageViewBitmap(R.id.daily_location, WallpaperLoader.renderText(locationName,
						ColorUtils.resolveStyle(WidgetSettings.PrefsStore.getTextStyle(context, appWidgetId)),
						widgetTextColor, getTextSizeScaled(context, 12, appWidgetId), false,
						WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));
				bindOpenCityClicks(context, views, appWidgetId);
			} else {
				views.setViewVisibility(R.id.daily_location, View.GONE);
			}
		} else {
			views.setViewVisibility(R.id.daily_location, View.GONE);
		}

		fillCurrentWeather(context, views, data, appWidgetId);
		fillLayout(context, views, currentCity, appWidgetId);

		// The timestamp pattern is the localized date pattern, a comma, and the time pattern. With
		// a date pattern of "d MMM" and 24-hour time without leading zeros, it becomes "d MMM,
		// H:mm".
		SimpleDateFormat formatter = (SimpleDateFormat) java.text.DateFormat.getDateInstance();
		formatter.applyPattern(context.getString(R.string.date_format_only_date) + ", " + getTimeFormat(context, true));
		views.setImageViewBitmap(R.id.refreshTimestamp, WallpaperLoader.renderText(context.getString(R.string.refresh_at, formatter.format(data.getUpdateTime())), ColorUtils.resolveStyle(WidgetSettings.PrefsStore.getTextStyle(context, appWidgetId)), widgetTextColor, getTextSizeScaled(context, 10, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));
		views.setViewVisibility(R.id.refreshTimestamp, !WidgetSettings.PrefsStore.isRefreshTimeVisible(context, appWidgetId) ? View.GONE : View.VISIBLE);

		String windDirection = getWindDirectionLabel();
		String providerLabel = getProviderLabel();
		String statusText = "";
		// Joins the wind direction label and the provider label with ", " and shows one copy when
		// they are equal. Labels "N" and "P" give "N, P", and a single non-empty label is used
		// alone.
		if (!TextUtils.isEmpty(windDirection) && !TextUtils.isEmpty(providerLabel)) {
			statusText = windDirection;

			if (!statusText.equals(providerLabel))
				statusText += ", " + providerLabel;

		} else if (!TextUtils.isEmpty(windDirection)) {
			statusText = windDirection;

		} else if (!TextUtils.isEmpty(providerLabel)) {
			statusText = providerLabel;
		}

		views.setImageViewBitmap(R.id.widget_info, WallpaperLoader.renderText(statusText, ColorUtils.resolveStyle(WidgetSettings.PrefsStore.getTextStyle(context, appWidgetId)), widgetTextColor, getTextSizeScaled(context, 8, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));

		bindRefreshClick(context, views, currentCity.getId(), appWidgetId);
		bindActionClicks(context, views, appWidgetId, currentCity.getId());
		bindLayoutClick(context, views, appWidgetId);
	}

	/**
	 * Fills the header: condition text, current temperature, a single visible current icon, and
	 * today's low and high. Nothing is drawn when realtime data is missing.
	 */
	public final void fillCurrentWeather(Context context, RemoteViews views, WeatherData data, int appWidgetId) {
		RealtimeData realtime = data.getRealtimeData();
		if (realtime == null)
			return;

		// The night flag, derived from today's data, selects night wording and the night icon for
		// the current condition.
		boolean isNight = WeatherData.isNight(context, data.getTodayData());
		int widgetTextColor = WidgetSettings.PrefsStore.getTextColor(context, appWidgetId);
		views.setImageViewBitmap(R.id.daily_condition, WallpaperLoader.renderText(WeatherData.getWeatherName(realtime.getWeatherType(), context, isNight), ColorUtils.resolveStyle(WidgetSettings.PrefsStore.getTextStyle(context, appWidgetId)), widgetTextColor, getTextSizeScaled(context, 12, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));

		String temperatureNow = WeatherData.formatTemperature(realtime.getTemperature(), context);
		// When the device setting asks for feels-like and a feels-like value exists, the header
		// shows that value in place of the measured temperature.
		if (WidgetSettings.DeviceUtils.showFeelsLike(context))
			if (!TextUtils.isEmpty(realtime.getFeelsLike()))
				temperatureNow = WeatherData.formatTemperature(realtime.getFeelsLike(), context);

		// Temperature texts are sized with getIconSizeScaled, which uses the temperature-scale
		// setting. The base size here is 28, so a scale of 120 gives 33.6.
		views.setImageViewBitmap(R.id.currentTemp, WallpaperLoader.renderText(context.getString(R.string.format_deg, temperatureNow), ColorUtils.resolveStyle(WidgetSettings.PrefsStore.getTemperatureStyle(context, appWidgetId)), widgetTextColor, getIconSizeScaled(context, 28, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));

		int currentIconId = getCurrentIconId(context, appWidgetId);
		views.setImageViewUri(currentIconId, WeatherIconUri.getWeatherIconUri(context, realtime.getWeatherType(), isNight));
		// A filter color of 0 is set for icon packs that are not tintable, so a tint left from an
		// earlier update does not remain.
		if (ColorFilterHelper.isTintable(context, WidgetSettings.ColorScheme.getIconPack(context)))
			views.setInt(currentIconId, "setColorFilter", widgetTextColor);
		else
			views.setInt(currentIconId, "setColorFilter", 0);

		showOnlyCurrentIcon(views, currentIconId);

		ForecastData forecast = data.getForecastData();
		if (forecast != null) {
			// Integer.MIN_VALUE is treated as no value for day 0. In that case the low or high
			// view is not set in this update.
			if (forecast.getTempLowValue(0) != Integer.MIN_VALUE)
				views.setImageViewBitmap(R.id.currentTempMin, WallpaperLoader.renderText(context.getString(R.string.format_deg, String.valueOf(WeatherData.formatTemperature(forecast.getTempLow(0), context))), ColorUtils.resolveStyle(WidgetSettings.PrefsStore.getTemperatureStyle(context, appWidgetId)), widgetTextColor, getIconSizeScaled(context, 14, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));
			if (forecast.getTempHighValue(0) != Integer.MIN_VALUE)
				views.setImageViewBitmap(R.id.currentTempMax, WallpaperLoader.renderText(context.getString(R.string.format_deg, String.valueOf(WeatherData.formatTemperature(forecast.getTempHigh(0), context))), ColorUtils.resolveStyle(WidgetSettings.PrefsStore.getTemperatureStyle(context, appWidgetId)), widgetTextColor, getIconSizeScaled(context, 14, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));
		}
	}

	/**
	 * Chooses the row content from the stored layout mode; a mode other than the three listed
	 * draws no rows.
	 */
	public final void fillLayout(Context context, RemoteViews views, CityData city, int appWidgetId) {
		WeatherData data = city.getWeatherData();
		WidgetSettings.PrefsStore.LayoutMode mode = WidgetSettings.PrefsStore.getLayoutMode(context, appWidgetId);
		if (mode == WidgetSettings.PrefsStore.LayoutMode.DAILY) fillDailyRows(context, views, data, appWidgetId);
		else if (mode == WidgetSettings.PrefsStore.LayoutMode.HOURLY) fillHourlyRows(context, views, data, appWidgetId);
		else if (mode == WidgetSettings.PrefsStore.LayoutMode.DETAILS) fillDetailsRows(context, views, city, appWidgetId);
	}

	/**
	 * Uses forecast days 1 to 5, so the rows show the next five days; day 0 already feeds the
	 * header low and high.
	 */
	public final void fillDailyRows(Context context, RemoteViews views, WeatherData data, int appWidgetId) {
		ForecastData forecast = data.getForecastData();
		if (forecast == null)
			return;

		final int daysCount = 5;
		for (int idx = 0; idx < daysCount; ++idx) {
			String dayLabel = forecast.getDayLabel(idx + 1, context);
			String dayTemps = forecast.getTemperatureRange(idx + 1, context);
			Uri icon = WeatherIconUri.getWeatherIconUri(context, forecast.getWeatherType(idx + 1), false);
			fillRow(context, views, idx, dayLabel, dayTemps, icon, appWidgetId);
		}
	}

	/**
	 * Needs at least six hourly items or draws nothing and returns false. Of the six passed to
	 * fillRow, only the first five have a container. fillLayout ignores the returned value.
	 */
	public final boolean fillHourlyRows(Context context, RemoteViews views, WeatherData data, int appWidgetId) {
		HourlyData hourly = data.getHourlyData();
		if (hourly == null)
			return false;

		ArrayList<HourlyForecast.Item> visibleItems = buildHourlyItems(context, data);
		if (visibleItems == null || visibleItems.size() < 6)
			return false;

		for (int idx = 0; idx < 6; ++idx) {
			HourlyForecast.Item item = visibleItems.get(idx);
			Uri icon = WeatherIconUri.getWeatherIconUri(context, item.weatherType, item.isNight);
			fillRow(context, views, idx, item.timeText, item.temperatureText, icon, appWidgetId);
		}

		return true;
	}

	/**
	 * Draws five fixed detail rows. Each missing value shows the fill-dash string, and every row
	 * starts with the generic details icon, which each case replaces.
	 */
	public final void fillDetailsRows(Context context, RemoteViews views, CityData city, int appWidgetId) {
		WeatherData data = city.getWeatherData();
		RealtimeData realtime = data.getRealtimeData();

		ForecastData forecast = data.getForecastData();

		for (int idx = 0; idx < 5; ++idx) {
			String label = "";
			String value;
			Uri iconUri = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.ic_weather_details_generic);

			switch (idx) {
				case 0:
					// This row is the complement of the header. When feels-like is shown in the
					// header, the row shows the measured temperature under the
					// apparent-temperature label; otherwise it shows feels-like.
					if (WidgetSettings.DeviceUtils.showFeelsLike(context)) {
						label = context.getString(R.string.widget_apparent_temp_row);
						if (realtime != null && !TextUtils.isEmpty(realtime.getTemperature()))
							value = WeatherData.formatTemperature(realtime.getTemperature(), context);
						else
							value = context.getString(R.string.fill_dash);

					} else {
						label = context.getString(R.string.widget_feels_like_row);
						if (realtime != null && !TextUtils.isEmpty(realtime.getFeelsLike()))
							value = WeatherData.formatTemperature(realtime.getFeelsLike(), context);
						else
							value = context.getString(R.string.fill_dash);
					}

					iconUri = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.ic_weather_details_temperature);
					break;

				case 1:
					label = context.getString(R.string.widget_dewpoint_row);
					if (realtime != null && !TextUtils.isEmpty(realtime.getDewPoint()))
						value = context.getString(R.string.format_dewpoint, realtime.getDewPoint());
					else
						value = context.getString(R.string.fill_dash);
					iconUri = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.ic_weather_details_dewpoint);
					break;

				case 2:
					label = context.getString(R.string.widget_wind_row);
					if (realtime != null)
						value = context.getString(R.string.format_wind, WeatherData.formatWindDirection(realtime.getWindDirection(), context), WeatherData.formatWindSpeed(realtime.getWindSpeed(), context));
					else
						value = context.getString(R.string.fill_dash);
					iconUri = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.ic_weather_details_wind);
					break;

				case 3:
					label = context.getString(R.string.widget_chance_of_precip_row);
					// Shows today's precipitation chance with a percent sign, so 40 becomes "40%".
					if (forecast != null)
						value = (forecast.getPrecipitationChance(0) == Integer.MIN_VALUE ? context.getString(R.string.fill_dash) : forecast.getPrecipitationChance(0)) + "%";
					else
						value = context.getString(R.string.fill_dash);
					iconUri = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.ic_weather_details_chance_of_precip);
					break;

				case 4:
					label = context.getString(R.string.widget_pressure_row);
					// Pressure formatting is also given the temperature and the city's altitude.
					if (realtime != null)
						value = WeatherData.formatPressure(realtime.getPressure(), realtime.getTemperature(), city.getAltitude(), context);
					else
						value = context.getString(R.string.fill_dash);
					iconUri = WeatherIconUri.getResourceUri(context, context.getPackageName(), R.drawable.ic_weather_details_pressure);
					break;

				default:
					value = "";
					break;
			}

			fillRow(context, views, idx, label, value, iconUri, appWidgetId);
		}
	}

	/**
	 * Builds one row from the row layout: two text bitmaps at base size 10 plus one icon view
	 * chosen by the row icon scale. It then replaces whatever the target container held, so
	 * repeated updates do not stack rows.
	 */
	public final void fillRow(Context context, RemoteViews views, int rowIdx, String label, String value, Uri icon, int appWidgetId) {
		final int[] dailyRowIds = rowContainerIds;
		if (rowIdx >= dailyRowIds.length)
			return;

		int widgetTextColor = WidgetSettings.PrefsStore.getTextColor(context, appWidgetId);
		WidgetSettings.PrefsStore.LayoutMode currentMode = WidgetSettings.PrefsStore.getLayoutMode(context, appWidgetId);
		boolean colorFilters = ColorFilterHelper.isTintable(context, WidgetSettings.ColorScheme.getIconPack(context));

		RemoteViews daily = new RemoteViews(context.getPackageName(), R.layout.widget_4x2_weather_row);
		daily.setImageViewBitmap(R.id.row_1_caption, WallpaperLoader.renderText(label, ColorUtils.resolveStyle(WidgetSettings.PrefsStore.getTextStyle(context, appWidgetId)), widgetTextColor, getTextSizeScaled(context, 10, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));
		daily.setImageViewBitmap(R.id.row_1_temperature, WallpaperLoader.renderText(value, ColorUtils.resolveStyle(WidgetSettings.PrefsStore.getTextStyle(context, appWidgetId)), widgetTextColor, getTextSizeScaled(context, 10, appWidgetId), false, WidgetSettings.PrefsStore.isShadowEnabled(context, appWidgetId)));

		int icon_res = getHourlyIconId(context, appWidgetId);
		daily.setImageViewUri(icon_res, icon);
		// Details icons are always tinted with the text color; forecast icons are tinted only when
		// the icon pack allows it, and otherwise the filter is cleared with 0.
		if (currentMode == WidgetSettings.PrefsStore.LayoutMode.DETAILS || colorFilters)
			daily.setInt(icon_res, "setColorFilter", widgetTextColor);
		else
			daily.setInt(icon_res, "setColorFilter", 0);

		showOnlyRowIcon(daily, icon_res);

		views.removeAllViews(dailyRowIds[rowIdx]);
		views.addView(dailyRowIds[rowIdx], daily);
	}

	/**
	 * Multiplies the base size by the temperature-scale setting read as a percent. A stored 0
	 * falls back to the base size unchanged.
	 */
	public final float getIconSizeScaled(Context context, int defaultSize, int appWidgetId) {
		float scalePercent = WidgetSettings.PrefsStore.getTemperatureScale(context, appWidgetId) / 100.f;

		if (scalePercent != 0)
			return scalePercent * defaultSize;

		else
			return defaultSize;
	}

	/**
	 * Same as getIconSizeScaled but reads the text-scale setting. A scale of 80 turns base 12 into
	 * 9.6.
	 */
	public final float getTextSizeScaled(Context context, int defaultSize, int appWidgetId) {
		float scalePercent = WidgetSettings.PrefsStore.getTextScale(context, appWidgetId) / 100.f;

		if (scalePercent != 0)
			return scalePercent * defaultSize;

		else
			return defaultSize;
	}

	//
	// Clicks
	//
	public final void bindRefreshClick(Context context, RemoteViews views, String cityID, int appWidgetId) {
		Intent intentUpdate = new Intent("pro.caltalio.miweather8.widget.action.UPDATE_FORCE");
		intentUpdate.setClass(context, AppWidgetService_4x2w.class);
		intentUpdate.putExtra("cityID", cityID);
		intentUpdate.putExtra("appWidgetId", appWidgetId);

		// Necessary to set appWidgetId as request code, because pending intent is not bind to intent extras
		final PendingIntent pendingUpdateIntent = PendingIntent.getService(context, appWidgetId, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.refreshTimestamp, pendingUpdateIntent);
	}

	/**
	 * Both the location and the condition text cycle the widget to its next city.
	 */
	public final void bindOpenCityClicks(Context context, RemoteViews views, int appWidgetId) {
		views.setOnClickPendingIntent(R.id.daily_location, createChangeCityIntent(context, appWidgetId));
		views.setOnClickPendingIntent(R.id.daily_condition, createChangeCityIntent(context, appWidgetId));
	}

	/**
	 * Tapping the forecast area cycles the layout mode.
	 */
	public final void bindLayoutClick(Context context, RemoteViews views, int appWidgetId) {
		views.setOnClickPendingIntent(R.id.daily_forecast, createChangeLayoutIntent(context, appWidgetId));
	}

	/**
	 * The open-app area opens the current city. The icon and temperature taps use the click
	 * intents stored under "weather_icon" and "temp", and fall back to the open-city intent when
	 * none is stored.
	 */
	public final void bindActionClicks(Context context, RemoteViews views, int appWidgetId, String cityID) {
		Intent intent = IntentFactory.createOpenCityIntent(context, cityID);
		if (intent != null) {
			PendingIntent pendingOpenCity = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.openApp, pendingOpenCity);
		}

		Intent intentOpenIcon = WidgetSettings.PrefsStore.getClickIntent(context, "weather_icon");
		Intent intentOpenTemp = WidgetSettings.PrefsStore.getClickIntent(context, "temp");
		// The icon view is looked up by the same scale setting used when drawing, so the tap lands
		// on the view that is actually visible.
		int icon_res = getCurrentIconId(context, appWidgetId);

		if (intentOpenIcon != null) {
			PendingIntent pendingOpenIcon = PendingIntent.getActivity(context, appWidgetId, intentOpenIcon, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(icon_res, pendingOpenIcon);
		} else {
			PendingIntent pendingOpenIcon = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(icon_res, pendingOpenIcon);
		}

		if (intentOpenTemp != null) {
			PendingIntent pendingOpenTemp = PendingIntent.getActivity(context, appWidgetId, intentOpenTemp, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.currentTemp, pendingOpenTemp);
			views.setOnClickPendingIntent(R.id.currentTempContainer, pendingOpenTemp);
		} else {
			PendingIntent pendingOpenTemp = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.currentTemp, pendingOpenTemp);
			views.setOnClickPendingIntent(R.id.currentTempContainer, pendingOpenTemp);
		}
	}

    /**
     * The action differs from the refresh and layout intents, so Intent.filterEquals keeps these
     * PendingIntents distinct even though all share the widget id as request code.
     */
    public final PendingIntent createChangeCityIntent(Context context, int appWidgetId) {
		Intent intent = new Intent("pro.caltalio.miweather8.widget.action.CHANGE_CITY");
		intent.setClass(context, AppWidgetService_4x2w.class);
		intent.putExtra("appWidgetId", appWidgetId);

		// Necessary to set appWidgetId as request code, because pending intent is not bind to intent extras
		PendingIntent pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

    public final PendingIntent createChangeLayoutIntent(Context context, int appWidgetId) {
		Intent intent = new Intent("pro.caltalio.miweather8.widget.action.CHANGE_LAYOUT");
		intent.setClass(context, AppWidgetService_4x2w.class);
		intent.putExtra("appWidgetId", appWidgetId);

		// Necessary to set appWidgetId as request code, because pending intent is not bind to intent extras
		PendingIntent pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	//
	// Time format
	//

	public final String getTimeFormat(Context context, boolean showAmPm) {
		if (DateFormat.is24HourFormat(context))
			return get24HourTimePattern(context);
		return get12HourTimePattern(context, showAmPm);
	}

	/**
	 * With leading zeros on, 9:05 in the evening is "09:05 PM"; with them off it is "9:05 PM".
	 */
	public final String get12HourTimePattern(Context context, boolean showAmPm) {
		if (WidgetSettings.PrefsStore.showLeadingZeros(context)) {
			return showAmPm ? "hh:mm a" : "hh:mm";
		}
		return showAmPm ? "h:mm a" : "h:mm";
	}

	/**
	 * Below API level 19 the "k" patterns are used, which count hours 1 to 24, so midnight appears
	 * as 24:00 rather than 00:00.
	 */
	public final String get24HourTimePattern(Context context) {
		boolean showLeadingZeros = WidgetSettings.PrefsStore.showLeadingZeros(context);
		boolean lacksHH = Build.VERSION.SDK_INT < 19;
		if (showLeadingZeros) {
			return lacksHH ? "kk:mm" : "HH:mm";
		}
		return lacksHH ? "k:mm" : "H:mm";
	}

	//
	// Labels/Icon IDs
	//
	public final int getHourlyIconId(Context context, int appWidgetId) {
		int weatherCode = WidgetSettings.PrefsStore.getRowIconScale(context, appWidgetId);
		switch (weatherCode) {
			case 50:
				return R.id.row_1_icon_50;
			case 55:
				return R.id.row_1_icon_55;
			case 60:
				return R.id.row_1_icon_60;
			case 65:
				return R.id.row_1_icon_65;
			case 70:
				return R.id.row_1_icon_70;
			case 75:
				return R.id.row_1_icon_75;
			case 80:
				return R.id.row_1_icon_80;
			case 85:
				return R.id.row_1_icon_85;
			case 90:
				return R.id.row_1_icon_90;
			case 95:
				return R.id.row_1_icon_95;
			case 105:
				return R.id.row_1_icon_105;
			case 110:
				return R.id.row_1_icon_110;
			case 115:
				return R.id.row_1_icon_115;
			case 120:
				return R.id.row_1_icon_120;
			case 125:
				return R.id.row_1_icon_125;
			case 130:
				return R.id.row_1_icon_130;
			case 135:
				return R.id.row_1_icon_135;
			case 140:
				return R.id.row_1_icon_140;
			case 145:
				return R.id.row_1_icon_145;
			case 150:
				return R.id.row_1_icon_150;
			default:
				return R.id.row_1_icon_na;
		}
	}

	/**
	 * Same mapping as getHourlyIconId, but for the current-weather icon views and the current icon
	 * scale setting.
	 */
	public final int getCurrentIconId(Context context, int appWidgetId) {
		int weatherCode = WidgetSettings.PrefsStore.getCurrentIconScale(context, appWidgetId);
		switch (weatherCode) {
			case 50:
				return R.id.currentWeatherIcon_50;
			case 55:
				return R.id.currentWeatherIcon_55;
			case 60:
				return R.id.currentWeatherIcon_60;
			case 65:
				return R.id.currentWeatherIcon_65;
			case 70:
				return R.id.currentWeatherIcon_70;
			case 75:
				return R.id.currentWeatherIcon_75;
			case 80:
				return R.id.currentWeatherIcon_80;
			case 85:
				return R.id.currentWeatherIcon_85;
			case 90:
				return R.id.currentWeatherIcon_90;
			case 95:
				return R.id.currentWeatherIcon_95;
			case 105:
				return R.id.currentWeatherIcon_105;
			case 110:
				return R.id.currentWeatherIcon_110;
			case 115:
				return R.id.currentWeatherIcon_115;
			case 120:
				return R.id.currentWeatherIcon_120;
			case 125:
				return R.id.currentWeatherIcon_125;
			case 130:
				return R.id.currentWeatherIcon_130;
			case 135:
				return R.id.currentWeatherIcon_135;
			case 140:
				return R.id.currentWeatherIcon_140;
			case 145:
				return R.id.currentWeatherIcon_145;
			case 150:
				return R.id.currentWeatherIcon_150;
			default:
				return R.id.currentWeatherIcon_na;
		}
	}

	/**
	 * All 21 pre-sized icon views share the layout, so all are hidden before the chosen one is
	 * shown. Otherwise icons from an earlier scale would stay visible.
	 */
	public final void showOnlyRowIcon(RemoteViews remoteViews, int viewId) {
		remoteViews.setViewVisibility(R.id.row_1_icon_na, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_50, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_55, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_60, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_65, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_70, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_75, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_80, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_85, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_90, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_95, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_105, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_110, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_115, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_120, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_125, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_130, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_135, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_140, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_145, View.GONE);
		remoteViews.setViewVisibility(R.id.row_1_icon_150, View.GONE);

		remoteViews.setViewVisibility(viewId, View.VISIBLE);
	}

	/**
	 * Same hide-all-then-show-one rule for the 21 current-weather icon views.
	 */
	public final void showOnlyCurrentIcon(RemoteViews remoteViews, int viewId) {
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_na, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_50, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_55, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_60, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_65, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_70, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_75, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_80, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_85, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_90, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_95, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_105, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_110, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_115, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_120, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_125, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_130, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_135, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_140, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_145, View.GONE);
		remoteViews.setViewVisibility(R.id.currentWeatherIcon_150, View.GONE);

		remoteViews.setViewVisibility(viewId, View.VISIBLE);
	}

	/**
	 * The two arrays are parallel: the provider id is looked up in the values array, and the
	 * display name at the same index is returned. An unknown id gives "".
	 */
	public final String getProviderLabel() {
		Resources resources = getResources();
		String[] providersList = resources.getStringArray(R.array.weatherProviders);
		String[] providersIds = resources.getStringArray(R.array.weatherProvidersValues);
		String id = IntentMatcher.getProvider(this);
		int tagIndex = WidgetSettings.indexOf(providersIds, id);
		if (tagIndex == -1)
			return "";
		else
			return providersList[tagIndex];
	}

	/**
	 * Uses the same parallel-array lookup as getProviderLabel, keyed by currentCity's id, so it
	 * must be called only after currentCity has been set.
	 */
	public final String getWindDirectionLabel() {
		Resources resources = getResources();
		String[] windDirectionValues = resources.getStringArray(R.array.windDirections);
		String[] windDirectionIDs = resources.getStringArray(R.array.windDirectionValues);
		String windDirectionID = IntentMatcher.getWindDirectionId(this, currentCity.getId());
		int idIndex = WidgetSettings.indexOf(windDirectionIDs, windDirectionID);
		if (idIndex == -1)
			return "";
		else
			return windDirectionValues[idIndex];
	}

	//
	// Hourly
	//
	public final ArrayList<HourlyForecast.Item> buildHourlyItems(Context context, WeatherData data) {
		if (data == null)
			return null;

		HourlyData hourly = data.getHourlyData();
		TodayData today = data.getTodayData();

		if (hourly == null || hourly.getBaseTime(context) == 0L)
			return null;

		// Slots are one hour apart unless the provider id matches the single literal checked
		// below, which uses three-hour slots.
		int hourlyHoursStep = 1;
		String currentProvider = IntentMatcher.getProvider(context);
		if (currentProvider.equals("foreca")) {
			hourlyHoursStep = 3;
		}

		// Create the array
		HourlyForecast.Item[] forecasts = new HourlyForecast.Item[hourly.getCount() + 1];
		// The array has one slot more than the hourly count, so slot 0 can stand for the present
		// moment.
		for (int idx = 0; idx < forecasts.length; ++idx)
			forecasts[idx] = new HourlyForecast.Item();

		// Fill with temperature, weather code and time
		long baseTimeOfForecast = hourly.getBaseTime(context);
		for (int idx = 0; idx < forecasts.length; ++idx) {
			// Slot 0 is stamped with the current clock. Slot n is the base time plus n steps, so
			// with a base of 12:00 and a 3-hour step, slot 2 is 18:00.
			forecasts[idx].time = (idx == 0) ? (System.currentTimeMillis()) : (baseTimeOfForecast + idx * 60L * 60L * 1000L * hourlyHoursStep);
			forecasts[idx].timeText = "";
			forecasts[idx].description = "";
			forecasts[idx].weatherType = hourly.getWeatherType(idx);
			forecasts[idx].temperatureText = context.getString(R.string.format_deg, WeatherData.formatTemperature(hourly.getTemperature(idx), context));
			// The numeric temperature is parsed back from the formatted text, and
			// Integer.MIN_VALUE marks text that does not parse.
			forecasts[idx].temperature = IntentMatcher.parseInt(WeatherData.formatTemperature(hourly.getTemperature(idx), context), Integer.MIN_VALUE);
			// Type 0 marks the "now" slot that later steps search for; every forecast slot gets
			// type 2.
			forecasts[idx].type = (idx == 0) ? 0 : 2;
			forecasts[idx].secondaryValue = hourly.getSecondaryValue(idx);
		}

		// Mark day ranges for choose an icon
		if (today != null) {
			long startOfToday = today.getSunrise(context);// Start of today
			long endOfToday = today.getSunset(context);// Start of night
			long startOfTomorrow = today.getTomorrowSunrise(context);// Start of tomorrow
			long endOfTomorrow = today.getTomorrowSunset(context);// Start of tomorrow night

			// When tomorrow's sunrise or sunset is missing (0) but today's sunrise is known,
			// today's value plus 24 hours stands in for it.
			if (startOfTomorrow == 0 && today.getSunrise(context) != 0)
				startOfTomorrow = startOfToday + 24 * 60 * 60 * 1000;

			if (endOfTomorrow == 0 && today.getSunrise(context) != 0)
				endOfTomorrow = endOfToday + 24 * 60 * 60 * 1000;

			// The checks run in order and later ones override earlier ones. With sunrise 06:00 and
			// sunset 20:00, 22:00 today is night, 07:00 tomorrow is day, and 21:00 tomorrow is
			// night. Times from tomorrow's bounds plus one day alternate the same way once more.
			for (int idx = 0; idx < forecasts.length; ++idx) {
				// Today
				if (forecasts[idx].time < startOfToday) // Today early morning
					forecasts[idx].isNight = true;
				if (forecasts[idx].time >= endOfToday && forecasts[idx].time < startOfTomorrow) // Today night
					forecasts[idx].isNight = true;
				if (forecasts[idx].time >= startOfToday && forecasts[idx].time < endOfToday) // Today daylight
					forecasts[idx].isNight = false;

				// Tomorrow
				if (forecasts[idx].time >= startOfTomorrow && forecasts[idx].time < endOfTomorrow) // Tomorrow daylight
					forecasts[idx].isNight = false;
				if (forecasts[idx].time >= endOfTomorrow) // Tomorrow night
					forecasts[idx].isNight = true;

				// Tomorrow + 1 day
				if (forecasts[idx].time >= (startOfTomorrow + 86400000)) // Tomorrow + 1 day daylight
					forecasts[idx].isNight = false;
				if (forecasts[idx].time >= (endOfTomorrow + 86400000)) // Tomorrow + 1 day night
					forecasts[idx].isNight = true;

			}
		}

		// Mark elements that need to be shown
		for (int idx = 0; idx < forecasts.length; ++idx) {
			if (TextUtils.isEmpty(forecasts[idx].temperatureText))
				forecasts[idx].visible = false;
			else
				forecasts[idx].visible = true;
		}

		// Add parsed data (time/timezone)
		SimpleDateFormat formatter = new SimpleDateFormat(getTimeFormat(context, true));
		// Times are formatted in the hourly data's own time zone, with the same 12/24-hour pattern
		// as the timestamp.
		formatter.setTimeZone(IntentMatcher.getTimeZone(context, hourly.getTimeZoneId()));
		Date date = new Date();
		for (int idx = 0; idx < forecasts.length; ++idx) {
			// Only visible slots get time text; hidden slots are dropped in the next step anyway.
			if (TextUtils.isEmpty(forecasts[idx].timeText) && forecasts[idx].visible) {
				date.setTime(forecasts[idx].time);
				forecasts[idx].timeText = formatter.format(date);
			}
		}

		// Leave all elements that need to be shown
		ArrayList<HourlyForecast.Item> unsorted = new ArrayList<>();
		for (int idx = 0; idx < forecasts.length; ++idx) {
			HourlyForecast.Item element = forecasts[idx];
			if (element.visible)
				unsorted.add(element);
		}

		// Sort it
		Collections.sort(unsorted);

		// Strip type 1 elements from both ends, four rounds
		final int cleanRounds = 4;

		for (int idx = 0; idx < cleanRounds; ++idx) {
			if (!unsorted.isEmpty()) {
				HourlyForecast.Item element = unsorted.get(unsorted.size() - 1);
				if (element.type == 1)
					unsorted.remove(unsorted.size() - 1);
			}
			if (!unsorted.isEmpty()) {
				HourlyForecast.Item element = unsorted.get(0);
				if (element.type == 1)
					unsorted.remove(0);
			}
		}

		// Find first current element
		int firstHourly = 0;
		// Finds the "now" slot (type 0). Everything before it is cut off, and if there is none the
		// list starts at index 0.
		for (int idx = 0; idx < unsorted.size(); idx += 1) {
			HourlyForecast.Item element = unsorted.get(idx);
			if (element.type == 0) {
				firstHourly = idx;
				break;
			}
		}

		// Drop elements before it
		List<HourlyForecast.Item> sub = unsorted.subList(firstHourly, unsorted.size());

		// Make the hours actual
		// remove elements less than 30 minutes after the current one
		if (!sub.isEmpty() && sub.get(0).type == 0) {
			// Drops slots less than 30 minutes after "now", so a 14:30 slot is removed at 14:10
			// while 15:00 is kept.
			for (int idx = 1; idx < sub.size(); idx += 1) {
				HourlyForecast.Item element = sub.get(idx);
				long minutesDiff = element.time - sub.get(0).time;
				if (element.type != 1 && (minutesDiff <= 0 || minutesDiff < 30 * 60 * 1000))
					sub.remove(idx);
			}
		}

		if (!sub.isEmpty())
			sub.get(0).secondaryValue = Integer.MIN_VALUE;

		ArrayList<HourlyForecast.Item> finalList = new ArrayList<>();
		// The "now" slot itself is left out, so the list starts with the first forecast slot after
		// it.
		finalList.addAll(sub.subList(1, sub.size()));
		return finalList;
	}
}
