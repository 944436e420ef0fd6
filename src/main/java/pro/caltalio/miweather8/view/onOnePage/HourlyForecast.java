/*
 * Turns a WeatherData snapshot into the time-ordered points shown in the hourly forecast strip and
 * hands them to the table view for drawing. setData first picks the hour step from the configured
 * source. buildHourlyItems then fills a fixed array: slot 0 for now, slots 1 to 4 for sunrise and
 * sunset, and the rest for forecast hours. It marks entries with empty labels invalid, formats
 * times in the forecast's time zone, sorts by time and trims sun markers. The hourlyItems field is
 * state shared by buildHourlyItems, updateValidity and formatTimeTexts, so the two helpers only
 * make sense after the array is filled, and the view hides itself whenever nothing can be drawn.
 */
package pro.caltalio.miweather8.view.onOnePage;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.model.CurrentWeather;
import pro.caltalio.miweather8.model.HourlyWeather;
import pro.caltalio.miweather8.model.SunTimes;
import pro.caltalio.miweather8.model.WeatherData;
import pro.caltalio.miweather8.util.Prefs;

public class HourlyForecast extends LinearLayout {
	private HourlyForecastTable table;
	private TextView titleView;
	/**
	 * Working array rebuilt on each buildHourlyItems call; the list that method returns holds
	 * these same HourlyItem objects.
	 */
	private HourlyItem[] hourlyItems;
	private HourlyForecastScrollView scrollView;
	/**
	 * Hours between consecutive forecast slots; setData sets it to 3 or 1 before items are built.
	 */
	private int sourceType = 1;

	public HourlyForecast(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HourlyForecast(Context context) {
		super(context);
	}

	public HourlyForecast(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns null when there is no data, no hourly forecast or a zero start time; otherwise a
	 * time-sorted list, possibly empty, whose first element is the current item whenever that item
	 * survives trimming.
	 */
	private ArrayList buildHourlyItems(WeatherData data) {
		Context context = getContext();
		Resources resources = getResources();
		if (data == null) {
			return null;
		}
		HourlyWeather hourlyWeather = data.getHourlyWeather();
		CurrentWeather currentWeather = data.getCurrentWeather();
		SunTimes sunTimes = data.getSunTimes();
		if (hourlyWeather == null || hourlyWeather.getStartTime(context) == 0) {
			return null;
		}
		// Five fixed slots precede the forecast entries, so forecast index k lives at array index
		// k + 5.
		hourlyItems = new HourlyItem[hourlyWeather.getCount() + 5];
		for (int i = 0; i < hourlyItems.length; i++) {
			hourlyItems[i] = new HourlyItem();
		}

		// current

		hourlyItems[0].mPubTime = System.currentTimeMillis();
		hourlyItems[0].mPubTimeDesc = resources
				.getString(R.string.hourly_forcast_now);
		// 99 marks an item with no weather of its own; the table later gives such items the
		// previous item's type.
		hourlyItems[0].weatherType = currentWeather == null ? 99
				: currentWeather.getWeatherType();
		// An empty label here makes updateValidity drop the current item when there is no current
		// weather.
		hourlyItems[0].mTemperatureOrSunStatue = currentWeather == null ? ""
				: resources.getString(R.string.temperature_unit, WeatherData
						.convertTemperature(currentWeather.getTemperature(), context));
		hourlyItems[0].mItemType = 0;
		// Numeric temperature for plotting; Integer.MIN_VALUE when the weather is missing or the
		// text does not parse.
		hourlyItems[0].mTemperature = currentWeather == null ? Integer.MIN_VALUE
				: Prefs.parseInt(WeatherData.convertTemperature(currentWeather.getTemperature(),
						context), Integer.MIN_VALUE);

		// sunrise/sunset

		if (sunTimes != null) {
			// Without sun times, slots 1 to 4 keep a null label and are later filtered out as
			// invalid.
			hourlyItems[1].mPubTime = sunTimes.getFirstSunrise(context);
			hourlyItems[1].mPubTimeDesc = "";
			hourlyItems[1].weatherType = 99;
			hourlyItems[1].mTemperatureOrSunStatue = resources
					.getString(R.string.sunrise);
			hourlyItems[1].mItemType = 1;

			hourlyItems[2].mPubTime = sunTimes.getFirstSunset(context);
			hourlyItems[2].mPubTimeDesc = "";
			hourlyItems[2].weatherType = 99;
			hourlyItems[2].mTemperatureOrSunStatue = resources
					.getString(R.string.sunset);
			hourlyItems[2].mItemType = 1;

			hourlyItems[3].mPubTime = sunTimes.getSecondSunrise(context);
			hourlyItems[3].mPubTimeDesc = "";
			hourlyItems[3].weatherType = 99;
			hourlyItems[3].mTemperatureOrSunStatue = resources
					.getString(R.string.sunrise);
			hourlyItems[3].mItemType = 1;

			hourlyItems[4].mPubTime = sunTimes.getSecondSunset(context);
			hourlyItems[4].mPubTimeDesc = "";
			hourlyItems[4].weatherType = 99;
			hourlyItems[4].mTemperatureOrSunStatue = resources
					.getString(R.string.sunset);
			hourlyItems[4].mItemType = 1;
		}

		// common data

		long startTime = hourlyWeather.getStartTime(context);
		// Forecast times step by sourceType hours: with sourceType 3, array index 7 (forecast
		// index 2) is startTime plus 6 hours.
		for (int i = 5; i < hourlyItems.length; i++) {
			hourlyItems[i].mPubTime = startTime + (i - 5) * 3600000L
					* sourceType;
			hourlyItems[i].mPubTimeDesc = "";
			hourlyItems[i].mPubDateDesc = "";
			hourlyItems[i].weatherType = hourlyWeather.getWeatherType(i - 5);
			hourlyItems[i].mTemperatureOrSunStatue = resources.getString(
					R.string.temperature_unit,
					WeatherData.convertTemperature(hourlyWeather.getTemperature(i - 5), context));
			hourlyItems[i].mTemperature = Prefs.parseInt(WeatherData
					.convertTemperature(hourlyWeather.getTemperature(i - 5), context),
					Integer.MIN_VALUE);
		}
		// Validity must be set before formatting, because formatTimeTexts skips invalid items.
		updateValidity();
		formatTimeTexts(Prefs.getTimeZone(context, hourlyWeather.getTimeZoneId()));
		ArrayList<HourlyItem> items = new ArrayList<>();
		for (HourlyItem item : hourlyItems) {
			if (item.mValidate)
				items.add(item);
		}
		// Sorting by mPubTime places the current item and the sun items among the forecast hours.
		Collections.sort(items);
		// remove redundant sun items
		for (int i = 0; i < 4; i++) {
			// Each pass drops at most one sun item from each end; four passes cover all four sun
			// slots, so the list starts and ends on weather points.
			if (!items.isEmpty()
					&& items.get(items.size() - 1).mItemType == 1)
				items.remove(items.size() - 1);
			if (!items.isEmpty() && items.get(0).mItemType == 1)
				items.remove(0);
		}

		// Finds the current item; if forecast hours earlier than now sort ahead of it, it is
		// removed rather than shown out of order.
		int position = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).mItemType == 0) {
				position = i;
				break;
			}
		}
		if (position > 0)
			items.remove(position);
		if (items.isEmpty())
			return items;
		// Past this point the list starts with the current item.
		if (items.get(0).mItemType != 0)
			return items;
		// Drops sun items less than 30 minutes (1800000 ms) after now, such as a sunset 10 minutes
		// away, so they do not crowd the current point.
		for (int i = 1; i < items.size(); i++) {
			if (items.get(i).mItemType == 1) {
				if (i >= items.size())
					break;
				if (items.get(i).mPubTime - items.get(0).mPubTime >= 1800000L)
					break;
				items.remove(i);
			}
		}
		return items;
	}

	/**
	 * Items with a null or empty label are invalid and never reach the drawn list.
	 */
	private void updateValidity() {
		for (int i = 0; i < hourlyItems.length; i++) {
			if (TextUtils.isEmpty(hourlyItems[i].mTemperatureOrSunStatue))
				hourlyItems[i].mValidate = false;
			else
				hourlyItems[i].mValidate = true;
		}
	}

	/**
	 * Formats only valid items that have no label yet, so the current item keeps its "now" text;
	 * times and dates use the forecast location's zone.
	 */
	private void formatTimeTexts(TimeZone timeZone) {
		String hourMinuteFormat = getContext().getString(
				R.string.hour_minute_time_format);
		SimpleDateFormat format = new SimpleDateFormat(hourMinuteFormat);
		SimpleDateFormat dateFormat = new SimpleDateFormat(getResources()
				.getString(R.string.daily_forecast_detail_date));
		format.setTimeZone(timeZone);
		dateFormat.setTimeZone(timeZone);
		// One Date object is reused for every item.
		Date date = new Date();
		for (int i = 0; i < hourlyItems.length; i++) {
			if (TextUtils.isEmpty(hourlyItems[i].mPubTimeDesc)
					&& hourlyItems[i].mValidate) {
				date.setTime(hourlyItems[i].mPubTime);
				hourlyItems[i].mPubTimeDesc = format.format(date);
				hourlyItems[i].mPubDateDesc = dateFormat.format(date);
			}
		}
	}

	/**
	 * Forces a refreshed recalculation of each child's visible bounds through the scroll view.
	 */
	public void calculateAllViewsVisibleArea() {
		scrollView.calculateAllViewsVisibleArea(true);
	}

	/**
	 * Finds the table, title and scroll view; setData and calculateAllViewsVisibleArea rely on
	 * these lookups.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		table = (HourlyForecastTable) findViewById(R.id.data_part);
		titleView = (TextView) findViewById(R.id.hourly_forecast_title);
		scrollView = (HourlyForecastScrollView) findViewById(R.id.scroll_view);
	}

	/**
	 * Hides the view on null data, no items or a rejected table line; otherwise it clears old
	 * lines, adds the new one and starts drawing.
	 */
	public void setData(WeatherData data) {
		if (data == null) {
			setVisibility(View.GONE);
			return;
		}
		String source = Prefs.getWeatherSource(getContext());
		// Must be set before buildHourlyItems, which uses it as the hour step.
		sourceType = source.equals("foreca") ? 3 : 1;
		ArrayList<HourlyItem> items = buildHourlyItems(data);
		HourlyWeather hourlyWeather = data.getHourlyWeather();
		if (items == null || items.isEmpty() || hourlyWeather == null) {
			setVisibility(View.GONE);
			return;
		}
		titleView.setText(getContext().getString(R.string.hourly_forecast_title));
		table.clearAllLines();
		if (table.addOneLineToPath(items)) {
			setVisibility(View.VISIBLE);
			table.startDraw();
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * One point on the strip: its time, time and date labels, weather type, the text shown at the
	 * point and its numeric temperature.
	 */
	public static class HourlyItem implements Comparable<HourlyItem> {
		public long mPubTime;
		public String mPubTimeDesc;
		public String mPubDateDesc;
		public int weatherType;
		public String mTemperatureOrSunStatue;
		public int mTemperature = Integer.MIN_VALUE;
		// 0: current weather, 1: sunrise/sunset, 2: hourly forecast
		public int mItemType = 2;
		/**
		 * Set by updateValidity; only valid items are collected for display.
		 */
		public boolean mValidate;

		/**
		 * Orders items by mPubTime, ascending.
		 */
		@Override
		public int compareTo(HourlyItem another) {
			return mPubTime - another.mPubTime > 0 ? 1 : mPubTime - another.mPubTime < 0 ? -1 : 0;
		}
	}
}
