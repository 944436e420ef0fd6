package common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunPosition;
import org.shredzone.commons.suncalc.SunTimes;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.weather.lib.utils.FormatUtils;
import app.weather.work.spiders.weather.MetNoForecastParser;
import bz.zaa.weather.bean.Now;
import bz.zaa.weather.bean.WeatherNow;
import bz.zaa.weather.work.spiders.utils.TimeZoneLookup;
import pro.caltalio.miweather8.structures.WeatherStation;
import unnamed.WidgetSettings;

/**
 * The aviation weather source ("awc"): a place's current weather from the METAR report of a
 * weather station. The stations come once from the base URL's station list (/stations: CSV whose
 * header names columns of the provider's weatherstation table) into that table. The station is
 * the one picked in the settings (weather_station), else ("ws_auto") the one nearest the place,
 * kept as weather_station_auto. The report is base URL /metar?ids=CODE.
 */
public class MetarLoader {

    /**
     * The current weather at a city from its station's METAR, or null when there is no station
     * list or no readable report (as any source that gives nothing). The station's name is kept
     * as key_metar_station_name_&lt;cityId&gt;.
     */
    public static WeatherNow load(Context context, String cityId, String latitude, String longitude) {
        WeatherStation station = chooseStation(context, latitude, longitude);
        if (station == null) {
            return null;
        }
        WidgetSettings.putString(context, "key_metar_station_name_" + cityId, station.getName());
        String report = BaseUrlClient.get("/metar?ids=" + station.getStationId());
        try {
            return report == null ? null : new WeatherNow(parse(report.trim(),
                    AppUtils.parseDoubleOr(latitude, 0), AppUtils.parseDoubleOr(longitude, 0)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The station picked in the settings, else the nearest one (kept as the automatic station); null without stations. */
    public static WeatherStation chooseStation(Context context, String latitude, String longitude) {
        if (!loadStations(context)) {
            return null;
        }
        String picked = util.AppUtils.getSelectedStation(context);
        WeatherStation station = "ws_auto".equals(picked) ? null : util.WeatherStations.find(context, picked);
        if (station != null) {
            return station;
        }
        double lat = AppUtils.parseDoubleOr(latitude, 0), lon = AppUtils.parseDoubleOr(longitude, 0);
        double best = Double.MAX_VALUE;
        try (Cursor c = context.getContentResolver().query(WeatherStationUri.CONTENT_URI,
                new String[]{"site", "station_id", "latitude", "longitude"}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                double d = GeoMath.distance(lon, lat, AppUtils.parseDoubleOr(c.getString(3), 0), AppUtils.parseDoubleOr(c.getString(2), 0));
                if (d < best) {
                    best = d;
                    station = new WeatherStation(c.getString(0), c.getString(1), c.getString(2), c.getString(3));
                }
            }
        }
        if (station != null) {
            WidgetSettings.putString(context, "weather_station_auto", station.getStationId());
        }
        return station;
    }

    /** Fills the weatherstation table from the station list when it is empty; false when it stays empty. */
    public static boolean loadStations(Context context) {
        try (Cursor c = context.getContentResolver().query(WeatherStationUri.CONTENT_URI, null, null, null, null)) {
            if (c != null && c.getCount() > 0) {
                return true;
            }
        }
        String body = BaseUrlClient.get("/stations");
        if (body == null) {
            return false;
        }
        String[] lines = body.split("\r?\n");
        String[] columns = lines[0].split(",");
        int count = 0;
        for (int i = 1; i < lines.length; i++) {
            String[] fields = lines[i].split(",", -1);
            if (fields.length != columns.length) {
                continue;
            }
            ContentValues values = new ContentValues();
            for (int j = 0; j < columns.length; j++) {
                values.put(columns[j].trim(), fields[j].trim());
            }
            if (context.getContentResolver().insert(WeatherStationUri.CONTENT_URI, values) != null) {
                count++;
            }
        }
        return count > 0;
    }

    private static final Pattern TIME = Pattern.compile("(\\d{2})(\\d{2})(\\d{2})Z");
    private static final Pattern WIND = Pattern.compile("(\\d{3}|VRB)(\\d{2,3})(G\\d{2,3})?(KT|MPS)");
    private static final Pattern WEATHER = Pattern.compile("[-+]?(VC)?(MI|BC|PR|DR|BL|SH|TS|FZ)?(DZ|RA|SN|SG|PL|GR|GS|BR|FG|HZ)*");
    private static final Pattern CLOUD = Pattern.compile("(FEW|SCT|BKN|OVC|VV)(\\d{3}|///).*");
    private static final Pattern TEMP = Pattern.compile("(M?\\d{2})/(M?\\d{2})");

    /**
     * A METAR report ("ENGM 161550Z 22008KT 9999 -RA BKN030 05/02 Q1013") as the current weather
     * at the place: wind in m/s, visibility in km, pressure in hPa, humidity from temperature and
     * dew point, the weather as a met.no symbol (for the icon and text), the sun and moon of today.
     */
    public static Now parse(String metar, double lat, double lon) {
        String zone = TimeZoneLookup.INSTANCE.getTimeZone(lat, lon);
        ZonedDateTime time = ZonedDateTime.now(ZoneOffset.UTC).withSecond(0).withNano(0);
        String windSpeed = "0", windDir = "0", visibility = "10", weather = "", pressure = "", temp = null, dew = null;
        int cloud = 0;
        for (String token : metar.split("\\s+")) {
            Matcher m;
            if (token.equals("RMK") || token.equals("TEMPO") || token.equals("BECMG")) {
                break;
            } else if ((m = TIME.matcher(token)).matches()) {
                ZonedDateTime observed = time.withHour(Integer.parseInt(m.group(2))).withMinute(Integer.parseInt(m.group(3)));
                int day = Integer.parseInt(m.group(1));
                time = day > time.getDayOfMonth() ? observed.minusMonths(1).withDayOfMonth(day) : observed.withDayOfMonth(day);
            } else if ((m = WIND.matcher(token)).matches()) {
                double speed = Double.parseDouble(m.group(2)) * (m.group(4).equals("KT") ? 0.514444 : 1);
                windSpeed = String.valueOf(Math.round(speed * 100) / 100.0);
                windDir = m.group(1).equals("VRB") ? "0" : String.valueOf(Integer.parseInt(m.group(1)));
            } else if (token.matches("\\d{4}")) {
                visibility = token.equals("9999") ? "10" : String.valueOf(Integer.parseInt(token) / 100 / 10.0);
            } else if (token.matches("\\d+SM")) {
                visibility = String.valueOf(Math.round(Integer.parseInt(token.replace("SM", "")) * 16.09) / 10.0);
            } else if ((m = CLOUD.matcher(token)).matches()) {
                cloud = Math.max(cloud, m.group(1).equals("FEW") ? 19 : m.group(1).equals("SCT") ? 44 : m.group(1).equals("BKN") ? 75 : 100);
            } else if ((m = TEMP.matcher(token)).matches()) {
                temp = m.group(1).replace('M', '-');
                dew = m.group(2).replace('M', '-');
            } else if (token.matches("Q\\d{4}")) {
                pressure = String.valueOf(Integer.parseInt(token.substring(1)));
            } else if (token.matches("A\\d{4}")) {
                pressure = String.valueOf(Math.round(Integer.parseInt(token.substring(1)) * 0.338639));
            } else if (weather.isEmpty() && token.length() > 1 && WEATHER.matcher(token).matches()) {
                weather = token;
            }
        }
        if (temp == null) {
            throw new IllegalArgumentException("no temperature in " + metar);
        }
        int t = Integer.parseInt(temp), td = Integer.parseInt(dew);
        String humidity = String.valueOf(Math.round(100 * Math.exp(17.625 * td / (243.04 + td) - 17.625 * t / (243.04 + t))));
        boolean day = SunPosition.compute().now().at(lat, lon).execute().getAltitude() > 0;
        String symbol = symbol(weather, cloud, day);
        MetNoForecastParser metNo = new MetNoForecastParser();
        String raw = time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
        String local = metNo.formatTimeInZone(raw, zone);
        SunTimes sun = SunTimes.compute().today().oneDay().at(lat, lon).timezone(zone).execute();
        MoonTimes moon = MoonTimes.compute().today().oneDay().at(lat, lon).timezone(zone).execute();
        return new Now(String.valueOf(time.toInstant().toEpochMilli()), local, raw, metNo.describeSymbol(symbol),
                metNo.iconCodeFor(symbol), "0", "0", symbol.contains("snow") ? "snow" : "rain", String.valueOf(t),
                FormatUtils.INSTANCE.calculateFeelsLikeTemperature(String.valueOf(t), humidity, windSpeed),
                String.valueOf(td), humidity, pressure, windSpeed, windDir, String.valueOf(cloud), "-", visibility,
                sunEvent(sun.getRise(), zone), sunEvent(sun.getSet(), zone), sunEvent(moon.getRise(), zone),
                sunEvent(moon.getSet(), zone), false, false);
    }

    /**
     * The met.no symbol of a METAR weather group ("-SHRA": "lightrainshowers_day") and cloud
     * cover (0-100 %): fog, rain, sleet or snow (light, heavy, showers, thunder), else the cloud
     * cover from clear sky to cloudy.
     */
    public static String symbol(String weather, int cloud, boolean day) {
        String suffix = day ? "_day" : "_night";
        boolean snow = weather.contains("SN") || weather.contains("SG");
        boolean rain = weather.contains("RA") || weather.contains("DZ");
        String kind = weather.contains("PL") || snow && rain ? "sleet" : snow ? "snow" : rain ? "rain" : null;
        if (kind != null) {
            boolean showers = weather.contains("SH");
            return (weather.startsWith("-") ? "light" : weather.startsWith("+") ? "heavy" : "") + kind
                    + (showers ? "showers" : "") + (weather.contains("TS") ? "andthunder" : "") + (showers ? suffix : "");
        }
        if (weather.contains("FG")) {
            return "fog";
        }
        return cloud < 15 ? "clearsky" + suffix : cloud < 35 ? "fair" + suffix : cloud < 65 ? "partlycloudy" + suffix : "cloudy";
    }

    private static String sunEvent(ZonedDateTime time, String zone) {
        return time == null ? "" : FormatUtils.INSTANCE.formatTime(time, zone);
    }
}
