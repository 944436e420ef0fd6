package common;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import app.weather.work.spiders.weather.ForecastNowSpider;
import app.weather.work.spiders.weather.MetNoForecastParser;
import app.weather.work.spiders.weather.WeatherNowFetcher;
import bz.zaa.weather.bean.CityBean;
import bz.zaa.weather.bean.Daily;
import bz.zaa.weather.bean.Now;
import bz.zaa.weather.bean.WeatherDaily;
import bz.zaa.weather.bean.WeatherNow;
import bz.zaa.weather.work.spiders.utils.TimeZoneLookup;
import bz.zaa.weather.work.spiders.utils.WeatherIconMapper;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.HourlyData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.TodayData;
import pro.caltalio.miweather8.structures.WeatherData;

/**
 * Loads a city's weather from the weather sources (the Kotlin part's spiders, and
 * {@link MetarLoader} for aviation weather): the current weather from the city's realtime source,
 * the daily and hourly forecast from met.no.
 */
public class WeatherDataLoader {

    /**
     * The city's current weather and forecast, or null when either source gave nothing. The city
     * takes the forecast point's elevation.
     */
    public static WeatherData loadWeather(Context context, CityData city) {
        CityBean bean = toBean(city);
        String spider = AppUtils.getRealtimeSpider(context, city.getCityId());
        WeatherNow now = "awc".equals(spider) ? MetarLoader.load(context, city.getCityId(), city.getLatitude(), city.getLongitude())
                : loadNow(spider, bean);
        MetNoForecastParser metNo = new MetNoForecastParser();
        WeatherDaily daily = metNo.buildDailyWeather(bean);
        if (now == null || now.getCurrently() == null || daily == null) {
            return null;
        }
        if (metNo.getAltitude() != null) {
            city.setIntegerValue(metNo.getAltitude());
        }
        WeatherData weather = new WeatherData(city.getCityId(), bean.getTimeZone(), spider,
                System.currentTimeMillis(), city.getName(), context);
        fillRealtime(weather.getRealtime(), now.getCurrently(), context);
        fillToday(weather.getToday(), now.getCurrently(), bean.getTimeZone(), context);
        fillForecast(weather.getForecast(), daily.getDaily(), bean.getTimeZone(), weather.getUpdateTime(), context);
        fillHourly(weather.getHourly(), new MetNoForecastParser(), bean);
        AqiLoader.load(context, weather, city);
        AlertLoader.load(context, weather, city);
        return weather;
    }

    /** The current weather of the source: "foreca", "weathernow", else met.no. */
    public static WeatherNow loadNow(String spider, CityBean city) {
        if ("foreca".equals(spider)) {
            return new ForecastNowSpider().fetchWeatherNow(city);
        } else if ("weathernow".equals(spider)) {
            return new WeatherNowFetcher().fetchWeatherNow(city);
        }
        return new MetNoForecastParser().buildNowWeather(city);
    }

    /** The city as the spiders take it; a city without a time zone gets its longitude's. */
    public static CityBean toBean(CityData city) {
        String timeZone = city.getTimezone();
        if (TextUtils.isEmpty(timeZone)) {
            timeZone = TimeZoneLookup.INSTANCE.getTimeZone(AppUtils.parseDoubleOr(city.getLatitude(), 0),
                    AppUtils.parseDoubleOr(city.getLongitude(), 0));
        }
        return new CityBean(city.getCityId(), text(city.getName()), text(city.getProvince()), text(city.getCode()), "",
                city.getLatitude(), city.getLongitude(), timeZone, city.isGps());
    }

    /** Values as the Java part keeps them: whole degrees and wind in km/h. */
    public static void fillRealtime(RealtimeData realtime, Now now, Context context) {
        realtime.setTemperature(whole(now.getTemperature()));
        realtime.setFeelsLike(whole(now.getApparentTemperature()));
        realtime.setHumidity(whole(now.getHumidity()));
        realtime.setWeatherType(WeatherIconMapper.INSTANCE.miuiWeatherType(now.getIcon()));
        realtime.setDescription(now.getSummary());
        realtime.setDewPoint(whole(now.getDewPoint()));
        realtime.setWindSpeed(kmh(now.getWindSpeed()));
        realtime.setWindDirection(now.getWindBearing());
        realtime.setPressure(whole(now.getPressure()));
        realtime.setVisibility(now.getVisibility());
        realtime.setUvIndex(now.getUvIndex());
        realtime.setPrecipitation(now.getPrecipIntensity());
        realtime.setCloudCover(now.getCloudCover());
        realtime.setTimeKey(now.getTimeLocal(), context);
    }

    /** Today's sunrise and sunset; tomorrow's sunrise and sunset go in the moon fields. */
    public static void fillToday(TodayData today, Now now, String timeZone, Context context) {
        today.setTimeZoneId(timeZone);
        today.setSunrise(now.getSunrise());
        today.setSunset(now.getSunset());
        long sunrise = today.getSunriseMillis(context);
        long sunset = today.getSunsetMillis(context);
        today.setMoonrise(sunrise == 0 ? "" : String.valueOf(sunrise + 86400000L));
        today.setMoonset(sunset == 0 ? "" : String.valueOf(sunset + 86400000L));
    }

    /**
     * One entry a day from today: whole-degree extremes, the weather type as both icons, the wind
     * direction and speed (km/h) and the chance of precipitation (the
     * titles are the daily AQI, see {@link AqiLoader}).
     */
    public static void fillForecast(ForecastData forecast, List<Daily> days, String timeZone, long publishTime,
                                    Context context) {
        forecast.setTimezoneId(timeZone, context);
        forecast.timeMillis = String.valueOf(publishTime);
        for (Daily day : days) {
            String type = String.valueOf(WeatherIconMapper.INSTANCE.miuiWeatherType(day.getIcon()));
            forecast.addHighTemp(whole(day.getTemperatureHigh()));
            forecast.addLowTemp(whole(day.getTemperatureLow()));
            forecast.addDayIcon(type);
            forecast.addNightIcon(type);
            forecast.addWindDirection(day.getWindBearing());
            forecast.addWindSpeed(kmh(day.getWindSpeed()));
            forecast.addPrecipitation(whole(day.getPrecipProbability()));
        }
        forecast.updateDayCount();
    }

    /**
     * The next 24 hours of the met.no time series from the first one, whose time is the start
     * time (kept in cityKey): whole degrees, the weather type in probabilities (see
     * {@link HourlyData#getWeatherType(int)}). The hourly card reads the other lists under other
     * names: windSpeeds is the chance of precipitation, windDirections rain and pressures snow
     * (mm), icons the wind speed (km/h) and descriptions the wind direction; times are the hourly
     * AQI (see {@link AqiLoader}).
     */
    public static void fillHourly(HourlyData hourly, MetNoForecastParser parser, CityBean city) {
        hourly.setTimeZoneId(city.getTimeZone());
        for (MetNoForecastParser.TimeSeriesItem item : parser.fetchTimeSeries(city)) {
            MetNoForecastParser.Next1Hours next = item.getData().getNext_1_hours();
            if (next == null || hourly.getCount() == 24) {
                break;
            }
            MetNoForecastParser.InstantDetails details = item.getData().getInstant().getDetails();
            String symbol = next.getSummary().getSymbol_code();
            if (hourly.getCityKey() == null) {
                hourly.setCityKey(parser.formatTimeInZone(item.getTime(), city.getTimeZone()));
            }
            hourly.addTemperature(whole(details.getAir_temperature()));
            hourly.addProbability(String.valueOf(WeatherIconMapper.INSTANCE.miuiWeatherType(parser.iconCodeFor(symbol))));
            MetNoForecastParser.Next6Hours six = item.getData().getNext_6_hours();
            String chance = six == null ? null : six.getDetails().getProbability_of_precipitation();
            String amount = next.getDetails().getPrecipitation_amount();
            boolean snow = symbol != null && symbol.contains("snow");
            hourly.addWindSpeed(chance == null ? "" : whole(chance));
            hourly.addWindDirection(snow ? "0" : amount);
            hourly.addPressure(snow ? amount : "0");
            hourly.addIcon(kmh(details.getWind_speed()));
            hourly.addDescription(details.getWind_from_direction());
        }
    }

    /** A number rounded to a whole one, e.g. "21.6" gives "22"; other text stays. */
    public static String whole(String value) {
        double number = AppUtils.parseDoubleOr(value, Double.NaN);
        return Double.isNaN(number) ? value : String.valueOf(Math.round(number));
    }

    /** A speed in m/s as whole km/h, e.g. "5.0" gives "18"; other text stays. */
    public static String kmh(String value) {
        double number = AppUtils.parseDoubleOr(value, Double.NaN);
        return Double.isNaN(number) ? value : String.valueOf(Math.round(number * 3.6));
    }

    public static String text(String value) {
        return value == null ? "" : value;
    }
}
