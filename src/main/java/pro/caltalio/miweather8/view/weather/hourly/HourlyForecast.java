/*
 * Builds and shows a horizontally scrolling hourly forecast card for one city. setData takes the
 * city's weather and lets buildItems merge one current-conditions entry, up to four sunrise/sunset
 * entries and up to 26 hourly entries into one time-sorted list. It then inflates one
 * precipitation view and one wind view per entry through bindPrecipitation and bindWind, and hands
 * the list to the forecast table. buildItems also records the sun times in the public fields and
 * uses them to flag each entry as night or day. hourStep must be set before buildItems runs, and
 * setData does this.
 */
package pro.caltalio.miweather8.view.weather.hourly;

import common.AppUtils;
import common.DrawableUtils;
import common.ProbLineView;
import common.ProviderIcons;
import common.SunTimesCalculator;
import common.ThemeManager;
import common.TimeZoneUtils;
import util.WeatherIcons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.HourlyData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.TodayData;
import pro.caltalio.miweather8.structures.WeatherData;

public class HourlyForecast extends LinearLayout {

    public TextView title;
    public LinearLayout windContainer, precipitationContainer;
    public HourlyForecastTable forecastTable;
    public HourlyForecastScrollView scrollView;
    /**
     * Raw slots from the last buildItems call: index 0 is now, 1 to 4 are sun events, 5 onward are
     * hourly entries; each call replaces the array.
     */
    public HourlyItem[] items;
    /**
     * Hours between consecutive hourly entries; setData sets it to 3 for the "foreca" provider and
     * 1 otherwise, and buildItems multiplies each entry's offset by it.
     */
    public int hourStep = 1;
    public ImageView providerIcon;

    /**
     * Epoch millis filled by buildItems, where 0 means unknown; the next-day pair falls back to
     * today's times plus 24 hours when missing and today's are known.
     */
    public long sunriseTime = 0, sunsetTime = 0, nextSunriseTime = 0, nextSunsetTime = 0;

    public HourlyForecast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Recomputes the visible borders of every table cell with the children visibility check on,
     * for when content changes without a scroll.
     */
    public void refreshScroll() {
        scrollView.updateChildBorders(true);
    }

    /**
     * Gives every valid entry that still lacks a label its clock time and date in the given zone.
     * The now entry keeps its fixed label because its timeDesc is already set, while sun events
     * and hourly entries start with empty labels and get one here. The time pattern follows the
     * device's 24-hour setting.
     */
    private void setTimeDesc(TimeZone cityTimeZone) {
        DateFormat timeDF = new SimpleDateFormat(
                android.text.format.DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mm a");
        DateFormat dateDF = new SimpleDateFormat(
                getResources().getString(R.string.hourly_forecast_detail_date));
        timeDF.setTimeZone(cityTimeZone);
        dateDF.setTimeZone(cityTimeZone);
        Date date = new Date();
        for (int i = 0; i < items.length; i++) {
            if (TextUtils.isEmpty(items[i].timeDesc) && items[i].valid) {
                date.setTime(items[i].pubTime);
                items[i].timeDesc = timeDF.format(date);
                items[i].dateDesc = dateDF.format(date);
            }
        }
    }

    /**
     * An entry is valid only when it has temperature text; sun events always get the sunrise or
     * sunset string so they pass, while the now entry fails when there is no realtime data.
     */
    public final void markValidItems() {
        for (int i = 0; i < items.length; i++) {
            if (TextUtils.isEmpty(items[i].temperatureText)) {
                items[i].valid = false;
            } else {
                items[i].valid = true;
            }
        }
    }

    /**
     * Fills one precipitation cell for itemList[itemIndex] and returns false when it can't, which
     * makes setData hide the whole precipitation row. A missing probability (Integer.MIN_VALUE) or
     * a missing rain or snow amount (-1) is filled from the neighbouring entries: both known gives
     * their average, otherwise whichever one is known.
     */
    public final boolean bindPrecipitation(ArrayList<HourlyItem> itemList,
                                           final View container, int itemIndex) {
        if (itemList.size() <= 0 || itemIndex >= itemList.size()) {
            return false;
        }
        HourlyItem item = itemList.get(itemIndex);
        HourlyItem prevItem = itemIndex > 0
                ? itemList.get(itemIndex - 1) : null;
        HourlyItem nextItem = itemIndex < itemList.size() - 1
                ? itemList.get(itemIndex + 1) : null;

        String precipitationAmount;
        String rainString = item.rain;
        String snowString = item.snow;
        int prob = item.precipProbability;

        // Integer division truncates before the round, so neighbours 30 and 45 give 37; the first
        // entry has no previous item and takes the next one's value.
        if (prob == Integer.MIN_VALUE) {
            int prob1 = prevItem == null ? Integer.MIN_VALUE
                    : prevItem.precipProbability;
            int prob2 = nextItem == null ? Integer.MIN_VALUE
                    : nextItem.precipProbability;
            if (prob1 != Integer.MIN_VALUE && prob2 != Integer.MIN_VALUE) {
                prob = Math.round((prob1 + prob2) / 2);
            } else if (prob2 != Integer.MIN_VALUE) {
                prob = prob2;
            } else if (prob1 != Integer.MIN_VALUE) {
                prob = prob1;
            }
        }

        float rain = AppUtils.parseFloatOrDefault(rainString, -1);
        float snow = AppUtils.parseFloatOrDefault(snowString, -1);

        // -1 marks an absent or unparseable amount. Example: previous 0.4 and next 1.0 give 0.7,
        // stored back as the string "0.7"; previous 0.4 with the next one missing gives 0.4.
        if (rain == -1) {
            float rain1 = prevItem == null ? -1 : AppUtils.parseFloatOrDefault(prevItem.rain, -1);
            float rain2 = nextItem == null ? -1 : AppUtils.parseFloatOrDefault(nextItem.rain, -1);

            if (rain1 != -1 && rain2 != -1) {
                rain = (rain1 + rain2) / 2.0f;
                rainString = String.valueOf(rain);
            } else if (rain2 == -1) {
                if (rain1 != -1) {
                    rain = rain1;
                    rainString = String.valueOf(rain);
                }
            } else {
                rain = rain2;
                rainString = String.valueOf(rain);
            }
        }

        if (snow == -1) {
            float snow1 = prevItem == null ? -1 : AppUtils.parseFloatOrDefault(prevItem.snow, -1);
            float snow2 = nextItem == null ? -1 : AppUtils.parseFloatOrDefault(nextItem.snow, -1);

            if (snow1 != -1 && snow2 != -1) {
                snow = (snow1 + snow2) / 2.0f;
                snowString = String.valueOf(snow);
            } else if (snow2 == -1) {
                if (snow1 != -1) {
                    snow = snow1;
                    snowString = String.valueOf(snow);
                }
            } else {
                snow = snow2;
                snowString = String.valueOf(snow);
            }
        }

        // Rain wins whenever it is positive, and snow is shown only when rain is zero or missing.
        // Example: rain 0.0 and snow 2.0 give "2.0" with the snow icon, while both missing (-1
        // equals -1) give "0" with the rain icon.
        boolean isRainAmount = true;
        rain = AppUtils.parseFloatOrDefault(rainString, -1);
        snow = AppUtils.parseFloatOrDefault(snowString, -1);
        if (rain != snow) {
            if (rain > 0) {
                precipitationAmount = String.valueOf(rain);
                isRainAmount = true;
            } else if (snow > 0) {
                precipitationAmount = String.valueOf(snow);
                isRainAmount = false;
            } else {
                precipitationAmount = "0";
            }
        } else {
            isRainAmount = true;
            if (rain > 0) {
                precipitationAmount = String.valueOf(rain);
            } else {
                precipitationAmount = "0";
            }
        }

        Context context = getContext();
        // Still unknown after borrowing from neighbours: only the first cell may fall back to 0%,
        // and any other cell reports failure.
        if (prob == Integer.MIN_VALUE) {
            if (itemIndex != 0) {
                return false;
            }
            prob = 0;
        }
        // ProbLineView takes a fraction, so 40 becomes 0.4.
        ProbLineView probView = new ProbLineView(context, prob / 100.0);

        TextView probabilityText = (TextView) container.findViewById(R.id.precip_probability_value);
        TextView precipitationText = (TextView) container.findViewById(R.id.precip_amount_value);
        RelativeLayout graphContainer = (RelativeLayout) container.findViewById(R.id.graph_bar);
        ImageView precipAmountImage = (ImageView) container.findViewById(R.id.details_precip_amount);
        precipAmountImage.setImageResource(isRainAmount ? R.drawable.details_precip_rain_amount : R.drawable.details_precip_snow_amount);
        // Positive amounts tint the amount icon blue.
        if (AppUtils.parseFloatOrDefault(precipitationAmount, 0) > 0) {
            precipAmountImage.setColorFilter(this.getResources().getColor(R.color.bg_color_blue));
            precipitationText.setTextColor(DrawableUtils.getColor(this.getResources(), R.color.bg_color_blue, null));
        }

        graphContainer.removeAllViews();
        graphContainer.addView(probView);

        probabilityText.setText(context.getString(R.string.weather_details_precipitation_prob,
                String.valueOf(prob)));
        precipitationText.setText(WeatherData.formatPrecipitation(precipitationAmount, context));
        int textColor = AppUtils.getThemeColor(this.getContext(), android.R.attr.textColorPrimary);
        probabilityText.setTextColor(textColor);
        precipitationText.setTextColor(textColor);
        return true;
    }

    /**
     * Fills one wind cell, borrowing an empty speed from the neighbours as bindPrecipitation does.
     * When both neighbours have a speed they are parsed, averaged and reformatted, so 10 and 14
     * give 12.0 before formatting. A result that is empty or starts with "-" counts as missing:
     * the first cell then shows blank text, and any other cell returns false so setData hides the
     * wind row. The direction icon comes from the entry's own windDir, never from a neighbour's.
     */
    public final boolean bindWind(ArrayList<HourlyItem> itemList,
                                  final View container, int itemIndex) {
        if (itemList.size() <= 0 || itemIndex >= itemList.size()) {
            return false;
        }
        HourlyItem item = itemList.get(itemIndex);
        HourlyItem prevItem = itemIndex > 0
                ? itemList.get(itemIndex - 1) : null;
        HourlyItem nextItem = itemIndex < itemList.size() - 1
                ? itemList.get(itemIndex + 1) : null;

        String windSpeed = item.windSpeed;
        String windString = "";
        Context context = getContext();

        if (TextUtils.isEmpty(windSpeed)) {
            String speed1 = prevItem == null ? "" : prevItem.windSpeed;
            String speed2 = nextItem == null ? "" : nextItem.windSpeed;
            if (!TextUtils.isEmpty(speed1)
                    && !TextUtils.isEmpty(speed2)) {
                float avg = (AppUtils.parseNumberOrDefault(speed2, -1) +
                        AppUtils.parseNumberOrDefault(speed1, -1)) / 2;
                windSpeed = WeatherData.formatWindSpeedUnchecked(String.valueOf(avg), context);
            } else if (!TextUtils.isEmpty(speed2)) {
                windSpeed = speed2;
            } else if (!TextUtils.isEmpty(speed1)) {
                windSpeed = speed1;
            }
        }

        if (TextUtils.isEmpty(windSpeed) || windSpeed.startsWith("-")) {
            if (itemIndex != 0)
                return false;
        } else {
            windString = windSpeed;
        }

        TextView windSpeedText = (TextView) container.findViewById(R.id.wind_speed);
        windSpeedText.setText(windString);
        ImageView windDirImage = (ImageView) container.findViewById(R.id.wind_dir_img);
        windDirImage.setImageResource(WeatherData.getWindDirectionIcon(item.windDir));
        windSpeedText.setTextColor(AppUtils.getThemeColor(context, android.R.attr.textColorPrimary));

        // The light theme greys the direction arrow; other themes leave the icon as set.
        if (ThemeManager.ThemeMode.currentStyle(context) == ThemeManager.ThemeMode.ThemeStyle.LIGHT) {
            windDirImage.setColorFilter(Color.parseColor("#999999"));
        }
        return true;
    }

    /**
     * Returns null when there is no weather, no hourly data, or a getCityIdLong value of 0, which
     * is used as the epoch time of the first hourly entry. Otherwise it returns a new list sorted
     * by time that starts at the now entry, with sun events at either end of the span dropped.
     */
    public final ArrayList<HourlyItem> buildItems(CityData hourlyContainer) {
        Context context = getContext();
        Resources resources = getResources();
        WeatherData weatherData = hourlyContainer.getWeather();
        if (weatherData == null) return null;
        HourlyData hourly = weatherData.getHourly();
        RealtimeData realtime = weatherData.getRealtime();
        TodayData today = weatherData.getToday();

        if (hourly == null || hourly.getCityIdLong(context) == 0) {
            return null;
        }

        // At most 26 hourly entries plus five fixed slots: 0 for now, 1 and 2 for today's sunrise
        // and sunset, 3 and 4 for the next ones.
        int len = hourly.getCount() <= 26 ? hourly.getCount() : 26;
        this.items = new HourlyItem[len + 5];
        for (int i = 0; i < items.length; i++) {
            items[i] = new HourlyItem();
        }

        // now
        items[0].pubTime = System.currentTimeMillis();
        items[0].timeDesc = resources.getString(R.string.hourly_forcast_now);
        items[0].weatherType = realtime == null ? WeatherIcons.TYPE_UNKNOWN : realtime.getWeatherType();
        items[0].temperatureText = realtime == null ? "" : resources.getString(R.string.temperature_unit,
                WeatherData.formatTemperature(realtime.getTemperature(), context));
        items[0].itemType = HourlyItem.ITEM_CURRENT;
        // Integer.MIN_VALUE marks an unknown temperature, matching the HourlyItem defaults.
        items[0].temperature = realtime == null ? Integer.MIN_VALUE :
                AppUtils.parseIntOrDefault(WeatherData.formatTemperature(realtime.getTemperature(), context), Integer.MIN_VALUE);

        // sunrise, sunset
        if (today == null) {
            // Without TodayData, the sun times are computed from the city's coordinates for today
            // (i = 0) and tomorrow (i = 1). Tomorrow's sunrise and sunset go into the moonrise and
            // moonset fields, and items 3 and 4 read those fields as the next sun events. A null
            // calendar from the calculator leaves that field unset.
            today = new TodayData();
            Date date = new Date();
            TimeZone cityTimeZone = TimeZoneUtils.getCityTimeZone(context, hourlyContainer);
            DateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            dateFormat.setTimeZone(cityTimeZone);
            for (int i = 0; i < 2; i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, i);

                String long_s = hourlyContainer.getLongitude(), lant_s = hourlyContainer.getLatitude();
                SunTimesCalculator.Coordinates location = new SunTimesCalculator.Coordinates(lant_s, long_s);
                SunTimesCalculator astroCalculator = new SunTimesCalculator(location, cityTimeZone);

                Calendar sunriseCal = astroCalculator.getSunriseCalendar(calendar);
                if (sunriseCal != null) {
                    String sunrise = dateFormat.format(sunriseCal.getTime());
                    if (i == 0) {
                        today.setSunrise(sunrise);
                    } else {
                        today.setMoonrise(sunrise);
                    }
                }

                Calendar sunsetCal = astroCalculator.getSunsetCalendar(calendar);
                if (sunsetCal != null) {
                    String sunset = dateFormat.format(sunsetCal.getTime());
                    if (i == 0) {
                        today.setSunset(sunset);
                    } else {
                        today.setMoonset(sunset);
                    }
                }
            }
        }

        items[1].pubTime = today.getSunriseMillis(context);
        items[1].timeDesc = "";
        items[1].weatherType = WeatherIcons.TYPE_UNKNOWN;
        items[1].temperatureText = resources.getString(R.string.sunrise);
        items[1].itemType = HourlyItem.ITEM_SUN_EVENT;
        sunriseTime = today.getSunriseMillis(context);

        items[2].pubTime = today.getSunsetMillis(context);
        items[2].timeDesc = "";
        items[2].weatherType = WeatherIcons.TYPE_UNKNOWN;
        items[2].temperatureText = resources.getString(R.string.sunset);
        items[2].itemType = HourlyItem.ITEM_SUN_EVENT;
        sunsetTime = today.getSunsetMillis(context);

        items[3].pubTime = today.getMoonriseMillis(context);
        items[3].timeDesc = "";
        items[3].weatherType = WeatherIcons.TYPE_UNKNOWN;
        items[3].temperatureText = resources.getString(R.string.sunrise);
        items[3].itemType = HourlyItem.ITEM_SUN_EVENT;
        nextSunriseTime = today.getMoonriseMillis(context);

        items[4].pubTime = today.getMoonsetMillis(context);
        items[4].timeDesc = "";
        items[4].weatherType = WeatherIcons.TYPE_UNKNOWN;
        items[4].temperatureText = resources.getString(R.string.sunset);
        items[4].itemType = HourlyItem.ITEM_SUN_EVENT;
        nextSunsetTime = today.getMoonsetMillis(context);

        // hourly
        long hourlyBasePubTime = hourly.getCityIdLong(context);
        // Each hourly entry reads index i - 5 of the hourly data. Example: with hourStep 3, i = 7
        // gives base + 2 × 3 h = base + 6 hours; with hourStep 1 the same slot is base + 2 hours.
        for (int i = 5; i < items.length; i++) {
            items[i].pubTime = hourlyBasePubTime + 1 * 3600 * 1000L * (i - 5) * hourStep;
            items[i].timeDesc = "";
            items[i].dateDesc = "";
            items[i].weatherType = hourly.getProbability(i - 5);
            items[i].temperatureText = resources.getString(R.string.temperature_unit,
                    WeatherData.formatTemperature(hourly.getTemperature(i - 5), context));
            items[i].temperature = AppUtils.parseIntOrDefault(WeatherData.formatTemperature(hourly.getTemperature(i - 5), context), Integer.MIN_VALUE);
            items[i].itemType = HourlyItem.ITEM_HOUR_DATA;
            items[i].precipProbability = hourly.getWindSpeed(i - 5);
            items[i].rain = hourly.getWindDirection(i - 5);
            items[i].snow = hourly.getPressure(i - 5);
            items[i].windSpeed = WeatherData.formatWindSpeed(hourly.getIcon(i - 5), context);
            items[i].windDir = hourly.getDescription(i - 5);
        }

        // Next-day events default to today's plus 86,400,000 ms (24 hours), but only when today's
        // time is known.
        if ((nextSunriseTime == 0) && (today.getSunriseMillis(context) != 0)) {
            nextSunriseTime = sunriseTime + 86400000;
        }
        if ((nextSunsetTime == 0) && (today.getSunsetMillis(context) != 0)) {
            nextSunsetTime = sunsetTime + 86400000;
        }

        // The checks run in order and later ones override earlier ones, so an entry ends with the
        // flag of the last window it falls in. Example with sunrise 06:00, sunset 18:00 and
        // next-day events 24 hours later: 20:00 today is night, 07:00 tomorrow is day, 19:00
        // tomorrow is night, and 07:00 the day after is day again through the +24 h check.
        for (int i = 0; i < items.length; i++) {
            if (items[i].pubTime < sunriseTime) {
                items[i].night = true;
            }

            if (items[i].pubTime >= sunsetTime && items[i].pubTime < nextSunriseTime) {
                items[i].night = true;
            }

            if (items[i].pubTime >= sunriseTime && items[i].pubTime < sunsetTime) {
                items[i].night = false;
            }

            if (items[i].pubTime >= nextSunriseTime && items[i].pubTime < nextSunsetTime) {
                items[i].night = false;
            }

            if (items[i].pubTime >= nextSunsetTime) {
                items[i].night = true;
            }

            if (items[i].pubTime >= nextSunriseTime + 86400000) {
                items[i].night = false;
            }

            if (items[i].pubTime >= nextSunsetTime + 86400000) {
                items[i].night = true;
            }
        }

        // Validity must be set before the labels, since setTimeDesc skips invalid entries.
        markValidItems();

        // Labels use the zone looked up from the hourly data's city key.
        TimeZone tz = AppUtils.getLocalTimeZone(context, hourly.getCityKey());
        setTimeDesc(tz);

        ArrayList<HourlyItem> list = new ArrayList<HourlyItem>();
        for (HourlyItem item : items) {
            if (!item.valid)
                continue;
            list.add(item);
        }

        // Sorted by pubTime; entries with equal times keep their slot order because
        // Collections.sort is stable.
        Collections.sort(list);
        // 清理边缘日出日落数据
        for (int i = 0; i < 4; i++) {
            // Four passes, one per possible sun entry, strip sun events from both ends of the
            // list, such as a sunrise with time 0 that sorts first or a sunset later than the last
            // hour.
            if (!list.isEmpty() && list.get(list.size() - 1).itemType ==
                    HourlyItem.ITEM_SUN_EVENT) {
                list.remove(list.size() - 1);
            }
            if (!list.isEmpty() && list.get(0).itemType ==
                    HourlyItem.ITEM_SUN_EVENT) {
                list.remove(0);
            }
        }

        // 清理当前天气以前的无效数据
        int delCount = 0;
        // Finds the now entry's index so that everything before it is dropped; if no now entry
        // survived, delCount stays 0 and nothing is removed.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).itemType == HourlyItem.ITEM_CURRENT) {
                delCount = i;
                break;
            }
        }
        for (int i = 0; i < delCount; i++) {
            if (!list.isEmpty()) {
                list.remove(0);
            }
        }
        // 跳过日出日落数据，第一个其它数据与当前天气时间很近时，删除该数据
        if (!list.isEmpty() && list.get(0).itemType == HourlyItem.ITEM_CURRENT) {
            // Counts the now entry plus the sun events right after it, so sunReCount ends as the
            // index of the first hourly entry. Example: now at 13:40, then sunset at 13:50 and an
            // hour at 14:00; sunReCount is 2, and the 14:00 entry, 20 minutes after now, is
            // removed.
            int sunReCount = 1;
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).itemType == HourlyItem.ITEM_SUN_EVENT) {
                    sunReCount++;
                } else {
                    break;
                }
            }
            if (sunReCount < list.size()) {
                if (list.get(sunReCount).pubTime - list.get(0).pubTime < 30 * 60 * 1000) {
                    list.remove(sunReCount);
                }
            }
        }

        // bindPrecipitation then fills the first cell from the next entry, or with 0 when that is
        // unknown too.
        if (!list.isEmpty())
            list.get(0).precipProbability = Integer.MIN_VALUE; // 第一项降水概率不应该显示

        return new ArrayList<HourlyItem>(list);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        precipitationContainer = (LinearLayout) findViewById(R.id.precipitation_container);
        windContainer = (LinearLayout) findViewById(R.id.wind_container);
        forecastTable = (HourlyForecastTable) findViewById(R.id.data_part);
        title = (TextView) findViewById(R.id.hourly_forecast_title);
        providerIcon = (ImageView) findViewById(R.id.forecast_provider_icon);
        scrollView = (HourlyForecastScrollView) findViewById(R.id.scroll_view);
        setVisibility(GONE);
    }

    /**
     * Hides the card for null data, missing weather, or fewer than six entries. hourStep is set
     * before buildItems because the hourly times depend on it. Every cell view is added even when
     * a bind fails, and a single failure hides the whole precipitation or wind row instead of
     * leaving gaps. The card's final visibility follows forecastTable.bindForecast.
     */
    public void setData(final CityData data) {
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        if (null == data.getWeather()) {
            setVisibility(GONE);
            return;
        }
        hourStep = AppUtils.getWeatherProvider(getContext()).equals("foreca") ? 3 : 1;
        Context context = getContext();
        ArrayList<HourlyItem> list = buildItems(data);
        if (list == null || list.isEmpty() || list.size() < 6) {
            setVisibility(GONE);
            return;
        }
        title.setText(getContext().getString(R.string.hourly_forecast_title));
        String provider = AppUtils.getWeatherProvider(context);
        providerIcon.setImageResource(ProviderIcons.getProviderIconRes(provider));

        forecastTable.reset();
        int count = list.size();
        boolean showPrecipitation = true;
        LayoutInflater inflater = LayoutInflater.from(context);

        precipitationContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            View container = inflater.inflate(R.layout.hourly_precipitation_item,
                    precipitationContainer, false);
            if (!bindPrecipitation(list, container, i)) {
                showPrecipitation = false;
            }
            precipitationContainer.addView(container);
        }
        precipitationContainer.setVisibility(showPrecipitation ? VISIBLE : GONE);

        boolean showWind = true;
        windContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            View container = inflater.inflate(R.layout.hourly_wind_item, windContainer, false);
            if (!bindWind(list, container, i)) {
                showWind = false;
            }
            windContainer.addView(container);
        }
        windContainer.setVisibility(showWind ? VISIBLE : GONE);

        if (forecastTable.bindForecast(list)) {
            forecastTable.show();
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /** Back to the start of the hours. */
    public void reset() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Sends clicks on the provider icon to the given listener, and does nothing if the icon was
     * not found at inflation.
     */
    public void setOnSpiderClickListener(View.OnClickListener listener) {
        if (providerIcon != null) {
            providerIcon.setOnClickListener(listener);
        }
    }

    /**
     * One entry of the card, which is the now entry, a sun event or one forecast hour, ordered by
     * pubTime.
     */
    public static class HourlyItem implements Comparable {
        static final int ITEM_CURRENT = 0;
        static final int ITEM_SUN_EVENT = 1;
        static final int ITEM_HOUR_DATA = 2;

        public String dateDesc;
        public String timeDesc; // 时间
        public int temperature; // 温度
        public int precipProbability; // 降水概率
        public int itemType; // 类型
        public long pubTime; // 发布时间
        public String temperatureText; // 温度或者日升日落文字
        public String windSpeed; // 风速
        public String windDir; // 风向
        public int weatherType; // 天气类型
        public boolean valid; // 数据是否有效
        public String rain, snow;
        public boolean night = false;

        /**
         * Integer.MIN_VALUE marks unknown probability and temperature; new entries start invalid
         * until markValidItems checks their temperature text.
         */
        public HourlyItem() {
            this.valid = false;
            this.itemType = ITEM_HOUR_DATA;
            this.precipProbability = Integer.MIN_VALUE;
            this.temperature = Integer.MIN_VALUE;
            this.windSpeed = "";
            this.windDir = "";
        }

        /**
         * Returns -1, 0 or 1 from the sign of the time difference.
         */
        public int compareByTime(HourlyItem compareItem) {
            if (pubTime - compareItem.pubTime > 0) {
                return 1;
            } else if (pubTime - compareItem.pubTime < 0) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public int compareTo(Object obj) {
            HourlyItem compareItem = (HourlyItem) obj;
            return this.compareByTime(compareItem);
        }

        @Override
        public String toString() {
            return "Hourly item: pubTime = " + pubTime + "; mPubDateDesc = " + dateDesc + "; mPubTimeDesc = " + timeDesc + "; itemType = " + itemType
                    + "; mTemperature = " + temperature + "; mTemperatureOrSunStatue = " + temperatureText + "; mValidate = " + valid
                    + "; weatherType = " + weatherType + "; mPrecipitationProb = " + precipProbability
                    + "; mRain = " + rain + "; mSnow = " + snow + "; mWindSpeed = " + windSpeed + "; mWindDir = " + windDir
                    + "; mIsItemNight = " + night;
        }
    }

    /** One hour of the widgets' hourly rows; ordered by time. */
    public static class Item implements Comparable<Item> {
        public long time;
        public int type;
        public boolean visible;
        public boolean isNight;
        public boolean night;
        public int temperature;
        public int temperatureValue;
        public String temperatureText;
        public String timeText;
        public String dateText;
        public String subText;
        public String description;
        public int weatherType;
        public int iconCode;
        public int precipitation;
        public int extraValue;
        public int secondaryValue;

        @Override
        public int compareTo(Item other) {
            return Long.compare(this.time, other.time);
        }
    }

    /** One hour of the 4x2 widgets' hourly rows; ordered by time. */
    public static class HourItem implements Comparable<HourItem> {
        public long time;
        public int type;
        public boolean visible;
        public boolean isNight;
        public boolean isValid;
        public int temperature;
        public String temperatureText;
        public String tempText;
        public String timeText;
        public String hour;
        public String label;
        public String description;
        public int detail;
        public int weatherType;
        public int weatherCode;
        public int secondaryValue;

        @Override
        public int compareTo(HourItem other) {
            return Long.compare(this.time, other.time);
        }
    }
}
