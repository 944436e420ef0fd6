/*
 * Serves HTTP on the loopback interface and answers each provider's URL path with a computed
 * reply. handle sends a path, whose first segment is the provider's host, to one builder; the
 * builder turns a Sample of weather at a place and time into that provider's JSON, text, XML, HTML
 * or PNG. City searches and nearest-city lookups read the CITIES and NAMES tables, which main
 * fills once before the server starts and which the handlers only read. Keyed routes compare the
 * request's key with key, the signed route checks an HMAC made with it, and a failed check becomes
 * a 401 while a bad request becomes a 400 JSON error.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the weather and city servers that the app calls (met.no, Foreca, AccuWeather,
 * OpenWeatherMap, The Weather Channel, Gismeteo, the signed current-weather source) and the
 * icon-skin server (config.example: the skin list and each skin's zip). The app's
 * base-URL setting sends a request for
 * {@code https://HOST/PATH?QUERY} here as {@code http://127.0.0.1:PORT/HOST/PATH?QUERY}.
 * Cities come from cities.csv beside this file; weather values are computed from latitude,
 * longitude and time. Requests that carry an API key must carry this server's key.
 *
 * <p>Run: {@code java stubs/server/WeatherServer.java [port] [key]} (defaults 8089 and "local-test-key").
 */
public class WeatherServer {

    /**
     * One data row of cities.csv. zone must be an ID that ZoneId.of accepts, since the local-time,
     * AQI and radar code converts times with it. A city's index in CITIES is its id in searches:
     * the plain index for the keyed location keys and Gismeteo items, 100000 plus the index for
     * the Foreca and signed sources.
     */
    record City(String name, String adm, String country, double lat, double lon, String zone) {}

    /**
     * Holds the rows in file order, header excluded; search results and nearest-city ties follow
     * this order, and nearest falls back to get(0).
     */
    static final List<City> CITIES = new ArrayList<>();
    /** Names of cities in other languages (city-names.csv): "name|lang" to the localized name. */
    static final Map<String, String> NAMES = new LinkedHashMap<>();
    /**
     * The one secret for every protected route: keyed compares query keys with it and signed uses
     * its UTF-8 bytes as the HMAC key. main replaces it before the server starts.
     */
    static String key = "local-test-key";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        if (args.length > 1) key = args[1];
        // The CSV files are read relative to the working directory, so the server must start from
        // the folder that holds stubs; lines are split on every comma with no quoting, so no field
        // may contain a comma.
        List<String> lines = Files.readAllLines(Path.of("stubs", "server", "cities.csv"));
        // subList(1, …) skips the header; a row with fewer than six fields or a bad number throws
        // here and stops startup.
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split(",");
            CITIES.add(new City(f[0], f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]), f[5]));
        }
        List<String> names = Files.readAllLines(Path.of("stubs", "server", "city-names.csv"));
        for (String line : names.subList(1, names.size())) {
            String[] f = line.split(",");
            // The key is the English name, a bar and the language code, so a row X,de,Y is stored
            // under "X|de"; a later row with the same pair replaces the earlier one.
            NAMES.put(f[0] + "|" + f[1], f[2]);
        }
        // No executor is set, so HttpServer's default runs the exchanges on its own thread.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WeatherServer::handle);
        server.start();
        System.out.println("Weather stand-in listening on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange ex) throws IOException {
        // The path's first segment is the host, so each branch below matches host and path
        // together; getPath gives the path already percent-decoded.
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String type = "application/json";
        String body;
        byte[] image = null;
        // Each branch sets body (null meaning a failed key or signature check) or image, and may
        // change type; the reply is written once after the chain, except for the skin zip.
        int status = 200;
        try {
            if (path.startsWith("/api.met.no/weatherapi/locationforecast/")) {
                body = metNo(d(q.get("lat")), d(q.get("lon")), Instant.now());
            } else if (path.startsWith("/pw.foreca.com/gp/data-tz-combined.php")) {
                type = "text/plain";
                body = forecaNow(d(q.get("lat")), d(q.get("lon")), Instant.now());
            } else if (path.startsWith("/api.foreca.net/locations/search/")) {
                // The search keyword is the rest of the path with a trailing .json removed.
                String keyword = path.substring("/api.foreca.net/locations/search/".length()).replaceAll("\\.json$", "");
                body = forecaSearch(keyword, q.get("lang"));
            } else if (path.equals("/api.accuweather.com/locations/v1/cities/autocomplete.json")) {
                body = keyed(q.get("apikey")) ? accuAutocomplete(q.get("q")) : null;
            } else if (path.equals("/api.accuweather.com/locations/v1/cities/geoposition/search.json")) {
                body = keyed(q.get("apikey")) ? accuGeoposition(q.get("q")) : null;
            } else if (path.startsWith("/api.accuweather.com/currentconditions/v1/")) {
                String id = path.substring("/api.accuweather.com/currentconditions/v1/".length()).replaceAll("\\.json$", "");
                body = keyed(q.get("apikey")) ? accuCurrent(Integer.parseInt(id), Instant.now()) : null;
            } else if (path.equals("/api.openweathermap.org/data/2.5/weather")) {
                body = keyed(q.get("appid")) ? owmCurrent(d(q.get("lat")), d(q.get("lon")), Instant.now()) : null;
            } else if (path.equals("/api.weather.com/v3/wx/observations/current")) {
                // geocode is "lat,lon"; a missing part reaches d as null or an empty string and
                // throws, which the catch turns into a 400.
                String[] g = q.getOrDefault("geocode", "").split(",");
                body = keyed(q.get("apiKey")) ? twcCurrent(d(g[0]), d(g.length > 1 ? g[1] : null), Instant.now()) : null;
            } else if (path.startsWith("/api.accuweather.com/locations/v1/")) {
                String id = path.substring("/api.accuweather.com/locations/v1/".length()).replaceAll("\\.json$", "");
                body = keyed(q.get("apikey")) ? accuCity(Integer.parseInt(id)) : null;
            } else if (path.equals("/app.owm.io/app/1.1/find")) {
                body = keyed(q.get("appid")) ? owmFind(q.get("q")) : null;
            } else if (path.equals("/api.weather.com/v3/location/search")) {
                body = keyed(q.get("apiKey")) ? twcSearch(q.get("query")) : null;
            } else if (path.matches("/[^/]+\\.services\\.gismeteo\\.ru/inform-service/[^/]+/cities/")) {
                type = "application/xml";
                body = gismeteoCities(q.get("startsWith"));
            } else if (path.startsWith("/www.met.no/") || path.startsWith("/www.foreca.com/")) {
                type = "text/html";
                body = page(path);
            } else if (path.startsWith("/devsite.example/")) {
                type = "text/html";
                body = page(path);
            } else if (path.startsWith("/weathernow.example/")) {
                // signed hashes the path with its host prefix removed, such as /current/100003; an
                // unsigned or wrongly signed request gets null and so a 401.
                body = signed(path.substring("/weathernow.example".length()), q) ? weatherNow(path, q, Instant.now()) : null;
            } else if (path.equals("/config.example/apps/weather/") && "skins".equals(q.get("query"))) {
                body = skins();
            } else if (path.equals("/config.example/apps/weather/") && "skin".equals(q.get("query"))) {
                // The zip is written here with its own type and length, and handle returns at
                // once; the shared writer below sends raw bytes only for PNG images.
                byte[] zip = skinZip(Integer.parseInt(q.get("id")));
                ex.getResponseHeaders().set("Content-Type", "application/zip");
                ex.sendResponseHeaders(200, zip.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(zip);
                }
                return;
            } else if (path.equals("/config.example/apps/weather/") && "config".equals(q.get("query"))) {
                body = remoteConfig(q.getOrDefault("lang", "en"), Instant.now());
            } else if (path.equals("/aqi")) {
                body = aqi(d(q.get("lat")), d(q.get("lon")), Instant.now());
            } else if (path.equals("/alerts")) {
                body = alerts(d(q.get("lat")), d(q.get("lon")), Instant.now());
            } else if (path.equals("/radar/frames")) {
                body = radarFrames(d(q.get("lat")), d(q.get("lon")), q.get("layer"), Instant.now());
            } else if (path.equals("/radar/map") || path.equals("/radar/image")) {
                type = "image/png";
                // Both images need lat and lon; the map also needs zoom, and a frame needs layer
                // and time, as the links from radarFrames carry them.
                image = path.endsWith("map") ? radarMap(d(q.get("lat")), d(q.get("lon")), Integer.parseInt(q.get("zoom")))
                        : radarImage(d(q.get("lat")), d(q.get("lon")), q.get("layer"), Long.parseLong(q.get("time")));
                // An empty body keeps the null check below from reporting a bad key for an image.
                body = "";
            } else if (path.equals("/stations") || path.equals("/metar")) {
                type = "text/plain";
                body = aviation(path, q, Instant.now());
            } else {
                status = 404;
                body = "{\"error\":\"unknown path " + path + "\"}";
            }
            // Only the keyed and signed branches yield null, so 401 always means a failed key or
            // signature check.
            if (body == null) {
                status = 401;
                body = "{\"error\":\"invalid key\"}";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\":\"" + e + "\"}";
        }
        // The PNG is sent only with status 200; an error body keeps the type its route set, with a
        // charset added.
        byte[] bytes = image != null && status == 200 ? image : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", image != null && status == 200 ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- Icon skins: ids 100 and up, each a zip whose icon colours follow from its id ----

    static final int SKIN_COUNT = 3;

    /**
     * Lists each skin id from 100 upward, with a file URL that points back at this server's skin
     * query and an empty preview.
     */
    static String skins() {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (int id = 100; id < 100 + SKIN_COUNT; id++) {
            String url = "https://config.example/apps/weather/?query=skin&id=" + id;
            list.add("{\"id\":" + id + ",\"name\":\"Skin " + id + "\",\"preview\":\"\",\"file\":\"" + url
                    + "\",\"author\":\"stand-in\"}");
        }
        return list.toString();
    }

    static byte[] skinZip(int id) throws IOException {
        // Ids outside 100 to 100 + SKIN_COUNT - 1 throw IllegalArgumentException, which handle
        // returns as a 400.
        if (id < 100 || id >= 100 + SKIN_COUNT) throw new IllegalArgumentException("no skin " + id);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // The try closes the ZipOutputStream before toByteArray, and closing writes the archive's
        // central directory; without it the bytes would not be a complete zip.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("skin.json"));
            // The hue is id * 47 mod 360: 100 gives 20, 101 gives 67 and 102 gives 114.
            zip.write(("{\"id\":" + id + ",\"hue\":" + (id * 47 % 360) + "}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---- Weather, computed from place and time ----

    /** The weather at one place and moment, from smooth functions of latitude, longitude and time. */
    static final class Sample {
        /**
         * Units as the builders use them: temp and dew in °C, humidity and cloud in percent,
         * pressure in hPa, wind in m/s (times 3.6 for km/h), windDir in degrees from 0 to 360,
         * precip in mm for one hour, uv as an index.
         */
        double temp, humidity, dew, pressure, wind, windDir, cloud, precip, uv;
        boolean day;

        Sample(double lat, double lon, Instant t) {
            // Every value derives from epoch seconds, so the same place and instant give the same
            // sample each time, and nearby hours change smoothly.
            double hours = t.getEpochSecond() / 3600.0;
            double dayOfYear = (t.getEpochSecond() / 86400.0) % 365.25;
            // The local solar hour adds one hour per 15° of longitude; the double modulo brings
            // negative sums into 0 to 24, so hour 0 at longitude -90 gives -6 and then 18.
            double solarHour = ((hours + lon / 15) % 24 + 24) % 24;
            // The seasonal swing peaks near day 196 of each 365.25-day cycle and scales with
            // latitude, reaching ±14 °C at the poles and 0 at the equator; southern latitudes get
            // the opposite sign.
            double season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.25) * Math.signum(lat) * Math.abs(lat) / 90 * 14;
            // The daily swing of ±5 °C is lowest at solar hour 3 and highest at 15.
            double daily = 5 * Math.sin(2 * Math.PI * (solarHour - 9) / 24);
            double weatherWave = Math.sin(hours / 29 + lat * 0.3 + lon * 0.1);
            // Example at latitude 0, longitude 0 and epoch second 0: season 0, daily 5·sin(-3π/4)
            // ≈ -3.54 and weatherWave 0, so temp ≈ 25.5; cloud 50, humidity ≈ 55 + 17.5 + 5.3 =
            // 77.8 and dew ≈ 21.0; day is false at solar hour 0.
            temp = 29 - 0.42 * Math.abs(lat) + season + daily + 3 * weatherWave;
            cloud = clamp(50 + 55 * Math.sin(hours / 37 + lon * 0.2 + lat * 0.05), 0, 100);
            humidity = clamp(55 + 0.35 * cloud - 1.5 * daily, 15, 100);
            dew = temp - (100 - humidity) / 5;
            pressure = 1013 + 9 * Math.sin(hours / 53 + lat * 0.1) - 0.05 * cloud;
            wind = 1 + 7 * Math.abs(Math.sin(hours / 19 + lon * 0.05));
            windDir = ((hours * 4 + lon * 3 + lat) % 360 + 360) % 360;
            // Precipitation starts above 75 % cloud and reaches 3.125 at cloud 100; the light and
            // heavy cut-offs of 1 and 2.5 fall at cloud 83 and 95.
            precip = cloud > 75 ? (cloud - 75) / 8 : 0;
            // Day is solar hour 6 up to 18 whatever the season or latitude; uv is 0 at night and
            // peaks at solar noon, reduced by cloud and latitude.
            day = solarHour >= 6 && solarHour < 18;
            uv = day ? Math.max(0, 9 * Math.sin(Math.PI * (solarHour - 6) / 12) * (1 - cloud / 150) * (1 - Math.abs(lat) / 120)) : 0;
        }

        /** A met.no symbol code. */
        String symbol() {
            String suffix = day ? "_day" : "_night";
            // Precipitation codes carry no day or night suffix; temp picks snow below 0, sleet
            // below 2 and rain otherwise, so precip 0.5 at 1 °C gives lightsleet.
            if (precip > 0) {
                String kind = temp < 0 ? "snow" : temp < 2 ? "sleet" : "rain";
                return (precip < 1 ? "light" + kind : precip > 2.5 ? "heavy" + kind : kind);
            }
            if (cloud < 15) return "clearsky" + suffix;
            if (cloud < 35) return "fair" + suffix;
            if (cloud < 65) return "partlycloudy" + suffix;
            return "cloudy";
        }

        /** A Foreca symbol code: day or night, cloud cover 0-4, precipitation 0-3, rain/sleet/snow. */
        String forecaSymbol() {
            // Cover is cloud / 20, truncated and capped at 4 (cloud 50 gives 2); precipitation
            // raises cover to at least 2, and heavy precipitation to 4. Cloud 90 gives precip
            // 1.875, amount 2 and cover 4, so by day at 10 °C the code is d420.
            int cover = (int) Math.min(4, cloud / 20);
            int amount = precip <= 0 ? 0 : precip < 1 ? 1 : precip <= 2.5 ? 2 : 3;
            if (amount > 0) cover = amount == 3 ? 4 : Math.max(2, cover);
            int kind = amount == 0 ? 0 : temp < 0 ? 2 : temp < 2 ? 1 : 0;
            return (day ? "d" : "n") + cover + amount + kind;
        }

        String description() {
            // Stripping the suffix gives day and night one text. The default case capitalizes a
            // precipitation code and splits off its intensity: lightrain gives "Light rain",
            // heavysnow gives "Heavy snow" and rain gives "Rain".
            String s = symbol().replace("_day", "").replace("_night", "");
            return switch (s) {
                case "clearsky" -> "Clear";
                case "fair" -> "Mostly clear";
                case "partlycloudy" -> "Partly cloudy";
                case "cloudy" -> "Cloudy";
                default -> (s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1)).replaceFirst("^(Light|Heavy)", "$1 ");
            };
        }
    }

    /** met.no locationforecast 2.0 "complete": hourly steps for two days, then six-hourly to nine days. */
    static String metNo(double lat, double lon, Instant now) {
        Instant start = now.truncatedTo(ChronoUnit.HOURS);
        StringJoiner series = new StringJoiner(",");
        // h steps by 1 through 47 and then by 6 from 48 to 210, giving 48 hourly and 28 six-hourly
        // entries, 76 in all.
        for (int h = 0; h < 9 * 24; h += h < 48 ? 1 : 6) {
            Instant t = start.plus(h, ChronoUnit.HOURS);
            Sample s = new Sample(lat, lon, t);
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0, wet = 0;
            // The six-hour summary covers hours t to t+5: minimum and maximum temp, the summed
            // precip, and the share of wet hours as a probability, so 3 wet hours give 50.0.
            for (int i = 0; i < 6; i++) {
                Sample n = new Sample(lat, lon, t.plus(i, ChronoUnit.HOURS));
                min = Math.min(min, n.temp);
                max = Math.max(max, n.temp);
                sum += n.precip;
                if (n.precip > 0) wet++;
            }
            // The six-hour symbol comes from the sample three hours ahead, the middle of the
            // window; next_1_hours uses the instant itself and appears only in the hourly part.
            Sample next = new Sample(lat, lon, t.plus(3, ChronoUnit.HOURS));
            String data = "{\"instant\":{\"details\":{"
                    + "\"air_pressure_at_sea_level\":" + r(s.pressure, 1)
                    + ",\"air_temperature\":" + r(s.temp, 1)
                    + ",\"cloud_area_fraction\":" + r(s.cloud, 1)
                    + ",\"dew_point_temperature\":" + r(s.dew, 1)
                    + ",\"relative_humidity\":" + r(s.humidity, 1)
                    + ",\"ultraviolet_index_clear_sky\":" + r(s.uv, 1)
                    + ",\"wind_from_direction\":" + r(s.windDir, 1)
                    + ",\"wind_speed\":" + r(s.wind, 1) + "}}"
                    + (h < 48 ? ",\"next_1_hours\":{\"summary\":{\"symbol_code\":\"" + s.symbol()
                            + "\"},\"details\":{\"precipitation_amount\":" + r(s.precip, 1) + "}}" : "")
                    + ",\"next_6_hours\":{\"summary\":{\"symbol_code\":\"" + next.symbol()
                    + "\"},\"details\":{\"air_temperature_max\":" + r(max, 1)
                    + ",\"air_temperature_min\":" + r(min, 1)
                    + ",\"precipitation_amount\":" + r(sum, 1)
                    + ",\"probability_of_precipitation\":" + r(wet / 6 * 100, 1) + "}}}";
            series.add("{\"time\":\"" + DateTimeFormatter.ISO_INSTANT.format(t) + "\",\"data\":" + data + "}");
        }
        // Coordinates are in GeoJSON order: longitude, latitude, then altitude. updated_at is the
        // truncated hour, so every call within one hour reports the same update.
        return "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[" + lon + "," + lat
                + "," + altitude(lat, lon) + "]},\"properties\":{\"meta\":{\"updated_at\":\"" + DateTimeFormatter.ISO_INSTANT.format(start)
                + "\"},\"timeseries\":[" + series + "]}}";
    }

    /** The ground's height in metres, a smooth function of the place (0 over the sea level line). */
    static long altitude(double lat, double lon) {
        // The result ranges from 0 to 600: 250 plus or minus 350, with negative values clipped to
        // 0.
        return Math.round(Math.max(0, 250 + 350 * Math.sin(Math.toRadians(lat * 3)) * Math.cos(Math.toRadians(lon * 2))));
    }

    /**
     * Foreca's current observation: comment lines, then one line of '#'-separated fields: local
     * time, station, temperature, feels-like, dew point, wind direction, precipitation (mm),
     * visibility (m), humidity, wind (km/h), Beaufort level, symbol, two spare fields, description.
     */
    static String forecaNow(double lat, double lon, Instant now) {
        Sample s = new Sample(lat, lon, now);
        // The station name and time zone come from the nearest listed city, but the weather is
        // sampled at the exact point asked.
        City near = nearest(lat, lon);
        ZonedDateTime local = now.atZone(ZoneId.of(near.zone));
        double feels = s.temp - 0.7 * s.wind + (s.humidity - 50) / 25;
        double kmh = s.wind * 3.6;
        // The Beaufort level inverts v = 0.836·B^1.5 as B = (v / 0.836)^(2/3), rounded: 5 m/s
        // gives 5.98² ≈ 35.8, whose cube root ≈ 3.3, so level 3.
        int beaufort = (int) Math.round(Math.cbrt(Math.pow(s.wind / 0.836, 2)));
        // Visibility is 20000 m less 150 m per percent of cloud, so cloud 50 gives 12500; the data
        // line follows the two comment lines and starts with obs:.
        return "# observation near " + near.name + "\n"
                + "# time#station#t#tf#td#wd#pr#vis#rh#ws#wl#symb#-#-#text\n"
                + "obs:" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(local) + "#" + near.name
                + "#" + r(s.temp, 1) + "#" + r(feels, 1) + "#" + r(s.dew, 1) + "#" + Math.round(s.windDir)
                + "#" + r(s.precip, 1) + "#" + Math.round(20000 - 150 * s.cloud) + "#" + Math.round(s.humidity)
                + "#" + r(kmh, 1) + "#" + beaufort + "#" + s.forecaSymbol() + "#-#-#" + s.description() + "\n";
    }

    /**
     * The signed current-weather source: /locations/nearby (g = Base64 of "lat,lon") lists the
     * nearest city as a location; /current/ID gives that city's current conditions.
     */
    static String weatherNow(String path, Map<String, String> q, Instant now) {
        if (path.endsWith("/locations/nearby")) {
            // A missing g makes the decoder throw, which gives a 400. The returned id is 100000
            // plus the city's index, and the /current branch below subtracts it again.
            String[] g = new String(Base64.getDecoder().decode(q.get("g")), StandardCharsets.UTF_8).split(",");
            City c = nearest(d(g[0]), d(g[1]));
            return "[{\"id\":" + (100000 + CITIES.indexOf(c)) + ",\"name\":\"" + c.name + "\"}]";
        }
        // Any other path is read as /current/ID. The number after the last slash, minus 100000,
        // must be an index into CITIES; otherwise get throws and handle returns a 400.
        City c = CITIES.get(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)) - 100000);
        Sample s = new Sample(c.lat, c.lon, now);
        double feels = s.temp - 0.7 * s.wind + (s.humidity - 50) / 25;
        // Phenomenon codes are -1 when dry, 2 below 0 °C, 6 below 2 °C, then 3 for light rain and
        // 4 for heavier rain; the cloud_cover code is cloud / 20 capped at 4.
        int phenomenon = s.precip <= 0 ? -1 : s.temp < 0 ? 2 : s.temp < 2 ? 6 : s.precip < 1 ? 3 : 4;
        return "{\"response\":{\"temperature\":{\"c\":" + r(s.temp, 1) + "},\"feel_temperature\":{\"c\":" + r(feels, 1)
                + "},\"humidity\":" + Math.round(s.humidity) + ",\"pressure\":{\"mbar\":" + Math.round(s.pressure)
                + "},\"wind_direction\":" + Math.round(s.windDir) + ",\"wind_velocity\":{\"ms\":" + r(s.wind, 1)
                + "},\"cloud_cover\":{\"code\":" + (int) Math.min(4, s.cloud / 20) + "},\"phenomenon\":{\"code\":" + phenomenon
                + "},\"last\":" + now.getEpochSecond() + ",\"archive\":{\"pr\":{\"mm\":" + r(s.precip, 1)
                + "},\"sss\":{\"mm\":0},\"horizontal_v\":{\"km\":" + r(20 - 0.15 * s.cloud, 1) + "}}}}";
    }

    /**
     * Whether "sig" is the HMAC-SHA256 (hex) of the path and the key-sorted query without "sig",
     * keyed with this server's key.
     */
    static boolean signed(String path, Map<String, String> q) {
        StringJoiner sorted = new StringJoiner("&");
        // The TreeMap sorts the keys, so the signature does not depend on parameter order. Values
        // that query decoded are encoded again with URLEncoder, so a space is signed as +, and a
        // request with only g and sig signs "/locations/nearby?g=" plus the encoded g.
        new java.util.TreeMap<>(q).forEach((k, v) -> {
            if (!k.equals("sig")) sorted.add(URLEncoder.encode(k, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(v, StandardCharsets.UTF_8));
        });
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits; a missing sig compares with null and
            // gives false.
            for (byte b : mac.doFinal((path + "?" + sorted).getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString().equals(q.get("sig"));
        } catch (java.security.GeneralSecurityException e) {
            // Every Java platform must provide HmacSHA256, so this only turns an unexpected
            // failure into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    // ---- Current conditions of AccuWeather, OpenWeatherMap and The Weather Channel ----

    /** The feels-like temperature of a sample, as the Foreca and signed sources give it. */
    static double feels(Sample s) {
        // For example, 20 °C, wind 5 m/s and 70 % humidity give 20 - 3.5 + 0.8 = 17.3.
        return s.temp - 0.7 * s.wind + (s.humidity - 50) / 25;
    }

    /** The local time of the place with its UTC offset, e.g. 2026-12-16T16:05:00+01:00. */
    static ZonedDateTime local(double lat, double lon, Instant now) {
        // Truncating to seconds keeps fractions out of the formatted time; the offset comes from
        // the nearest city's zone, with that zone's daylight-saving rules at now.
        return now.truncatedTo(ChronoUnit.SECONDS).atZone(ZoneId.of(nearest(lat, lon).zone));
    }

    /** AccuWeather's geoposition search (q = "lat,lon"): the nearest city as a location, its Key its row. */
    static String accuGeoposition(String q) {
        String[] g = q.split(",");
        // The Key is the city's 0-based index in CITIES, which accuCurrent and the location lookup
        // read back.
        return accuCity(CITIES.indexOf(nearest(d(g[0]), d(g[1]))));
    }

    /** An AccuWeather measure: {"Metric":{"Value":..,"Unit":..}}. */
    static String accuValue(double v, String unit) {
        return "{\"Metric\":{\"Value\":" + r(v, 1) + ",\"Unit\":\"" + unit + "\",\"UnitType\":0}}";
    }

    /** AccuWeather's current conditions (details=true) of the location Key, a row of cities.csv. */
    static String accuCurrent(int index, Instant now) {
        City c = CITIES.get(index);
        Sample s = new Sample(c.lat, c.lon, now);
        // With precipitation the icon is 22 below 0 °C, 29 below 2 °C, 14 by day or 39 by night
        // for light rain, and 18 for heavier rain; when dry it is 1/33, 2/34 or 3/35 (day/night)
        // for cloud under 15, 35 and 65, and 7 otherwise.
        int icon = s.precip > 0 ? (s.temp < 0 ? 22 : s.temp < 2 ? 29 : s.precip < 1 ? (s.day ? 14 : 39) : 18)
                : s.cloud < 15 ? (s.day ? 1 : 33) : s.cloud < 35 ? (s.day ? 2 : 34) : s.cloud < 65 ? (s.day ? 3 : 35) : 7;
        String text = switch (icon) {
            case 1 -> "Sunny";
            case 2 -> "Mostly sunny";
            case 3 -> "Partly sunny";
            case 14 -> "Partly sunny w/ showers";
            case 18 -> "Rain";
            case 22 -> "Snow";
            case 29 -> "Rain and snow";
            case 33 -> "Clear";
            case 34 -> "Mostly clear";
            case 35 -> "Partly cloudy";
            case 39 -> "Partly cloudy w/ showers";
            default -> "Cloudy";
        };
        // PrecipitationType is JSON null when dry and a quoted string otherwise, so the quotes are
        // part of each value.
        String type = s.precip <= 0 ? "null" : s.temp < 0 ? "\"Snow\"" : s.temp < 2 ? "\"Mixed\"" : "\"Rain\"";
        return "[{\"LocalObservationDateTime\":\"" + local(c.lat, c.lon, now).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                + "\",\"EpochTime\":" + now.getEpochSecond() + ",\"WeatherText\":\"" + text
                + "\",\"WeatherIcon\":" + icon + ",\"HasPrecipitation\":" + (s.precip > 0) + ",\"PrecipitationType\":" + type
                + ",\"IsDayTime\":" + s.day + ",\"Temperature\":" + accuValue(s.temp, "C")
                + ",\"RealFeelTemperature\":" + accuValue(feels(s), "C") + ",\"RelativeHumidity\":" + Math.round(s.humidity)
                + ",\"DewPoint\":" + accuValue(s.dew, "C") + ",\"Wind\":{\"Direction\":{\"Degrees\":" + Math.round(s.windDir)
                + "},\"Speed\":" + accuValue(s.wind * 3.6, "km/h") + "},\"UVIndex\":" + Math.round(s.uv)
                + ",\"Visibility\":" + accuValue(20 - 0.15 * s.cloud, "km") + ",\"CloudCover\":" + Math.round(s.cloud)
                + ",\"Pressure\":" + accuValue(s.pressure, "mb") + ",\"PrecipitationSummary\":{\"PastHour\":"
                + accuValue(s.precip, "mm") + "}}]";
    }

    /** OpenWeatherMap's current weather (data/2.5/weather, units=metric) at the point. */
    static String owmCurrent(double lat, double lon, Instant now) {
        Sample s = new Sample(lat, lon, now);
        int id;
        String text;
        if (s.precip > 0) {
            // Below 0 °C the code is 600 for light snow and 601 otherwise; below 2 °C it is 611;
            // rain is 500 under 1, 501 up to 2.5 and 502 above. Dry skies step from 800 to 804 at
            // cloud 15, 35, 65 and 85.
            id = s.temp < 0 ? (s.precip < 1 ? 600 : 601) : s.temp < 2 ? 611 : s.precip < 1 ? 500 : s.precip > 2.5 ? 502 : 501;
            text = switch (id) {
                case 600 -> "light snow";
                case 601 -> "snow";
                case 611 -> "sleet";
                case 500 -> "light rain";
                case 501 -> "moderate rain";
                default -> "heavy intensity rain";
            };
        } else {
            id = s.cloud < 15 ? 800 : s.cloud < 35 ? 801 : s.cloud < 65 ? 802 : s.cloud < 85 ? 803 : 804;
            // The index id - 800 maps codes 800 to 804 onto the five texts.
            text = new String[] {"clear sky", "few clouds", "scattered clouds", "broken clouds", "overcast clouds"}[id - 800];
        }
        // Codes 800 to 803 give icons 01 to 04, and Math.min makes 804 give 04 as well; snow gives
        // 13 and rain 10, each followed by d or n.
        String icon = (id >= 800 ? "0" + Math.min(4, id - 799) : id >= 600 ? "13" : "10") + (s.day ? "d" : "n");
        // The rain or snow object, with its 1h amount to two decimals, appears only when precip is
        // positive.
        String fall = s.precip <= 0 ? "" : ",\"" + (id >= 600 ? "snow" : "rain") + "\":{\"1h\":" + r(s.precip, 2) + "}";
        City near = nearest(lat, lon);
        // Visibility is capped at 10000 m; timezone is the nearest city's UTC offset in seconds,
        // and name and country come from that city.
        return "{\"coord\":{\"lon\":" + lon + ",\"lat\":" + lat + "},\"weather\":[{\"id\":" + id + ",\"main\":\""
                + (id >= 800 ? (id == 800 ? "Clear" : "Clouds") : id >= 600 ? "Snow" : "Rain") + "\",\"description\":\"" + text
                + "\",\"icon\":\"" + icon + "\"}],\"main\":{\"temp\":" + r(s.temp, 2) + ",\"feels_like\":" + r(feels(s), 2)
                + ",\"pressure\":" + Math.round(s.pressure) + ",\"humidity\":" + Math.round(s.humidity) + "},\"visibility\":"
                + Math.min(10000, Math.round(20000 - 150 * s.cloud)) + ",\"wind\":{\"speed\":" + r(s.wind, 2) + ",\"deg\":"
                + Math.round(s.windDir) + "},\"clouds\":{\"all\":" + Math.round(s.cloud) + "}" + fall + ",\"dt\":"
                + now.getEpochSecond() + ",\"sys\":{\"country\":\"" + near.country + "\"},\"timezone\":"
                + local(lat, lon, now).getOffset().getTotalSeconds() + ",\"name\":\"" + near.name + "\",\"cod\":200}";
    }

    /** The Weather Channel's current observation (v3/wx/observations/current, units=m) at the point. */
    static String twcCurrent(double lat, double lon, Instant now) {
        Sample s = new Sample(lat, lon, now);
        int icon;
        String text;
        if (s.precip > 0) {
            // Icons are 14 for light snow, 16 for other snow, 5 for rain and snow below 2 °C, 39
            // by day or 45 by night for light rain, 40 for heavy rain and 12 for moderate rain.
            icon = s.temp < 0 ? (s.precip < 1 ? 14 : 16) : s.temp < 2 ? 5 : s.precip < 1 ? (s.day ? 39 : 45) : s.precip > 2.5 ? 40 : 12;
            text = s.temp < 0 ? (s.precip < 1 ? "Snow Showers" : "Snow") : s.temp < 2 ? "Rain and Snow"
                    : s.precip < 1 ? "Light Rain" : s.precip > 2.5 ? "Heavy Rain" : "Rain";
        } else {
            // k buckets cloud at 15, 35 and 65. For k 0 to 2 the day and night icons are 32/31,
            // 34/33 and 30/29; k 3 gives 26 by day and night.
            int k = s.cloud < 15 ? 0 : s.cloud < 35 ? 1 : s.cloud < 65 ? 2 : 3;
            icon = k == 3 ? 26 : (s.day ? new int[] {32, 34, 30}[k] : new int[] {31, 33, 29}[k]);
            text = new String[] {s.day ? "Sunny" : "Clear", "Fair", "Partly Cloudy", "Cloudy"}[k];
        }
        // validTimeLocal uses pattern xx, an offset without a colon such as +0100, unlike the ISO
        // offset in accuCurrent.
        ZonedDateTime local = local(lat, lon, now);
        return "{\"dayOrNight\":\"" + (s.day ? "D" : "N") + "\",\"iconCode\":" + icon + ",\"wxPhraseLong\":\"" + text
                + "\",\"precip1Hour\":" + r(s.precip, 1) + ",\"pressureMeanSeaLevel\":" + r(s.pressure, 1)
                + ",\"relativeHumidity\":" + Math.round(s.humidity) + ",\"temperature\":" + Math.round(s.temp)
                + ",\"temperatureDewPoint\":" + Math.round(s.dew) + ",\"temperatureFeelsLike\":" + Math.round(feels(s))
                + ",\"uvIndex\":" + Math.round(s.uv) + ",\"visibility\":" + r(20 - 0.15 * s.cloud, 2)
                + ",\"windDirection\":" + Math.round(s.windDir) + ",\"windSpeed\":" + Math.round(s.wind * 3.6)
                + ",\"validTimeLocal\":\"" + local.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx"))
                + "\",\"validTimeUtc\":" + now.getEpochSecond() + "}";
    }

    // ---- Pages ----

    /** A source's page (terms of use, data policy): its title from the path's last part, and its address. */
    static String page(String path) {
        // The host is the first path segment, and the title is the last segment with hyphens as
        // spaces and a capital first letter, so …/data-policy gives "Data policy"; a path ending
        // in a slash has an empty last segment and takes the host as its title.
        String host = path.substring(1, path.indexOf('/', 1));
        String last = path.substring(path.lastIndexOf('/') + 1).replace('-', ' ');
        String title = last.isEmpty() ? host : last.substring(0, 1).toUpperCase(Locale.ROOT) + last.substring(1);
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + host
                + "</p><p>https://" + path.substring(1) + "</p></body></html>";
    }

    // ---- Air quality, alerts and radar (the app asks the base URL itself: /aqi, /alerts, /radar/...) ----

    /** The AQI at a place and moment: higher in calm, dry air and at "busy" places, with a daily rhythm. */
    static int aqiAt(double lat, double lon, Instant t) {
        Sample s = new Sample(lat, lon, t);
        double hours = t.getEpochSecond() / 3600.0;
        // place ranges from 20 to 120 by position; wind from 1 to 8 m/s scales it by 1.4 down to
        // 0.7, and rain scales it by 0.6. At 0,0 and epoch second 0: place 70, wind 1 and factor
        // 1.4 give 98, plus a sine term of 0, so 98 after clamping to 5..350.
        double place = 70 + 50 * Math.sin(lat * 0.7 + lon * 1.3);
        double value = place * (1.5 - s.wind / 10) * (s.precip > 0 ? 0.6 : 1) + 25 * Math.sin(hours / 11 + lon);
        return (int) Math.round(clamp(value, 5, 350));
    }

    /**
     * The current AQI with its pollutants, the nearest city as the measuring station (name and
     * position), daily values from today (local noon) for seven days and hourly values for 24 hours.
     */
    static String aqi(double lat, double lon, Instant now) {
        Instant hour = now.truncatedTo(ChronoUnit.HOURS);
        // Every value is computed at the nearest city rather than the asked point, so all points
        // that share a nearest city get the same readings.
        City station = nearest(lat, lon);
        int aqi = aqiAt(station.lat, station.lon, hour);
        Sample s = new Sample(station.lat, station.lon, hour);
        StringJoiner daily = new StringJoiner(","), hourly = new StringJoiner(",");
        // The daily values start at local noon today in the station's zone, one per day. The
        // hourly values start at the current hour, truncated in UTC, and every number is written
        // as a string.
        ZonedDateTime noon = now.atZone(ZoneId.of(station.zone)).truncatedTo(ChronoUnit.DAYS).plusHours(12);
        for (int i = 0; i < 7; i++) {
            daily.add("\"" + aqiAt(station.lat, station.lon, noon.plusDays(i).toInstant()) + "\"");
        }
        for (int i = 0; i < 24; i++) {
            hourly.add("\"" + aqiAt(station.lat, station.lon, hour.plus(i, ChronoUnit.HOURS)) + "\"");
        }
        // Pollutants are fixed fractions of the AQI, except ozone, which follows UV: AQI 100 gives
        // pm25 45, pm10 80, no2 35, so2 10 and co 1.2, and pm25 is named primary above 50.
        return "{\"aqi\":\"" + aqi + "\",\"pm25\":\"" + Math.round(aqi * 0.45) + "\",\"pm10\":\"" + Math.round(aqi * 0.8)
                + "\",\"no2\":\"" + Math.round(aqi * 0.3 + 5) + "\",\"so2\":\"" + Math.round(aqi * 0.08 + 2)
                + "\",\"co\":\"" + r(aqi * 0.012, 1) + "\",\"o3\":\"" + Math.round(30 + s.uv * 9)
                + "\",\"primary\":\"" + (aqi > 50 ? "pm25" : "o3") + "\",\"pubTime\":\"" + hour.toEpochMilli()
                + "\",\"spot\":\"" + station.name + "\",\"lat\":\"" + station.lat + "\",\"lon\":\"" + station.lon
                + "\",\"daily\":[" + daily + "],\"hourly\":{\"start\":\"" + hour.toEpochMilli() + "\",\"values\":["
                + hourly + "]}}";
    }

    /**
     * Warnings for the next two days from the forecast at the place, issued with the six-hourly
     * bulletin (so a warning keeps its time until the next bulletin): wind, rain, snow, frost and
     * thunderstorms, each with a colour level.
     */
    static String alerts(double lat, double lon, Instant now) {
        // Integer division floors to the six-hour boundary, so 13:47 UTC gives 12:00; the 48
        // hourly samples start there, not at now.
        Instant issued = Instant.ofEpochSecond(now.getEpochSecond() / 21600 * 21600);
        double maxWind = 0, rain = 0, snow = 0, minTemp = 99, maxTemp = -99;
        for (int h = 0; h < 48; h++) {
            Sample s = new Sample(lat, lon, issued.plus(h, ChronoUnit.HOURS));
            maxWind = Math.max(maxWind, s.wind);
            minTemp = Math.min(minTemp, s.temp);
            maxTemp = Math.max(maxTemp, s.temp);
            // Precipitation counts as snow only below 0 °C; sleet between 0 and 2 °C adds to the
            // rain total.
            if (s.temp < 0) snow += s.precip;
            else rain += s.precip;
        }
        StringJoiner list = new StringJoiner(",");
        String time = String.valueOf(issued.toEpochMilli());
        // Thresholds are wind 6 m/s (orange from 7.8), rain 2 mm (orange from 10), snow 1 mm
        // (orange from 5) and frost -3 °C (blue, orange at -10); a red thunderstorm needs 28 °C
        // together with any rain.
        if (maxWind >= 6) {
            list.add(alert("Wind", maxWind >= 7.8 ? "Orange" : "Yellow", time,
                    "Wind up to " + Math.round(maxWind * 3.6) + " km/h", "Secure loose objects outdoors."));
        }
        if (rain >= 2) {
            list.add(alert("Rain", rain >= 10 ? "Orange" : "Yellow", time,
                    "Rain of " + r(rain, 1) + " mm in 48 hours", "Local flooding is possible."));
        }
        if (snow >= 1) {
            list.add(alert("Snow", snow >= 5 ? "Orange" : "Yellow", time,
                    "Snowfall of " + r(snow, 1) + " mm in 48 hours", "Roads may be slippery."));
        }
        if (minTemp <= -3) {
            list.add(alert("Ice", minTemp <= -10 ? "Orange" : "Blue", time,
                    "Frost down to " + Math.round(minTemp) + " °C", "Icy roads and pavements."));
        }
        if (maxTemp >= 28 && rain > 0) {
            list.add(alert("Thunderstorm", "Red", time, "Thunderstorms with up to " + Math.round(maxTemp) + " °C",
                    "Stay indoors during storms."));
        }
        return "{\"alerts\":[" + list + "]}";
    }

    static String alert(String type, String level, String time, String text, String detail) {
        // The alert id joins type and issue time, so a warning keeps the same id for a whole
        // bulletin and gets a new one with the next; the detail joins text and advice with a
        // period and a space.
        return "{\"type\":\"" + type + "\",\"level\":\"" + level + "\",\"pubTime\":\"" + time + "\",\"alert\":\""
                + type + "-" + time + "\",\"detail\":\"" + text + ". " + detail + "\"}";
    }

    /**
     * Eight radar frames up to now: rain every 10 minutes (source 4 where the place's map is the
     * detailed one, north of 45°, else 1), clouds every 30 minutes (source 2); times are local
     * (yyyyMMddHHmmss) and each frame names its image; night is the place's solar night.
     */
    static String radarFrames(double lat, double lon, String layer, Instant now) {
        // Any layer other than "cloud", including a missing one, gives rain frames.
        boolean rain = !"cloud".equals(layer);
        long step = rain ? 600 : 1800;
        // last floors now to the step, and the frames run oldest first: at 12:34:56 with 10-minute
        // rain steps they run from 11:20 to 12:30.
        long last = now.getEpochSecond() / step * step;
        ZoneId zone = ZoneId.of(nearest(lat, lon).zone);
        StringJoiner frames = new StringJoiner(",");
        for (int i = 7; i >= 0; i--) {
            long t = last - i * step;
            // The frame time is local to the nearest city, but the image link carries the epoch
            // second, which radarImage reads back.
            frames.add("{\"time\":\"" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(Instant.ofEpochSecond(t).atZone(zone))
                    + "\",\"source\":" + (rain ? (lat > 45 ? 4 : 1) : 2) + ",\"image\":\"/radar/image?lat=" + lat + "&lon=" + lon
                    + "&layer=" + (rain ? "rain" : "cloud") + "&time=" + t + "\"}");
        }
        return "{\"night\":" + !new Sample(lat, lon, now).day + ",\"frames\":[" + frames + "]}";
    }

    /** A plain map around the place: land and water from a smooth function, the place as a dot. */
    static byte[] radarMap(double lat, double lon, int zoom) {
        // The map spans 40 / 2^zoom degrees over 256 pixels, so zoom 0 covers 40° and zoom 4
        // covers 2.5°, the fixed span of the radarImage frames.
        double span = 40.0 / (1 << zoom);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                // Row 0 is north: latitude falls as y grows and longitude rises with x, both
                // centred on the place.
                double la = lat + (128 - y) * span / 256, lo = lon + (x - 128) * span / 256;
                boolean land = Math.sin(la * 0.9) + Math.cos(lo * 0.7 + la * 0.3) > -0.4;
                img.setRGB(x, y, land ? 0xd8d0b8 : 0x8cb4d8);
            }
        }
        // An 8 by 8 red square on pixels 124 to 131 marks the centre.
        for (int y = 124; y < 132; y++) for (int x = 124; x < 132; x++) img.setRGB(x, y, 0xc02020);
        return png(img);
    }

    /** One frame: where the computed weather rains (blue) or is cloudy (grey) at that time, else clear. */
    static byte[] radarImage(double lat, double lon, String layer, long time) {
        double span = 40.0 / 16;
        Instant t = Instant.ofEpochSecond(time);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        // The weather is sampled once per 8-pixel block, 32 by 32 samples in all, and each block
        // is filled with one colour.
        for (int y = 0; y < 256; y += 8) {
            for (int x = 0; x < 256; x += 8) {
                Sample s = new Sample(lat + (128 - y) * span / 256, lon + (x - 128) * span / 256, t);
                // Cloud above 40 % gets light grey with alpha cloud·2, so cloud 50 gives 100 of
                // 255; rain gets one translucent blue, and any other pixel stays fully
                // transparent.
                int argb = "cloud".equals(layer) ? (s.cloud > 40 ? ((int) (s.cloud * 2) << 24) | 0xf0f0f0 : 0)
                        : (s.precip > 0 ? 0xb02060e0 : 0);
                for (int j = 0; j < 8; j++) for (int i = 0; i < 8; i++) img.setRGB(x + i, y + j, argb);
            }
        }
        return png(img);
    }

    static byte[] png(java.awt.image.BufferedImage img) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            // Rethrown unchecked, so handle reports it as a 400.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- City searches ----

    static List<City> match(String keyword) {
        // Matches a case-insensitive prefix of the English name or of any of the city's names in
        // NAMES; a null or blank keyword gives an empty list, and the results follow CITIES order.
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<City> out = new ArrayList<>();
        if (k.isEmpty()) return out;
        for (City c : CITIES) {
            boolean named = c.name.toLowerCase(Locale.ROOT).startsWith(k);
            for (Map.Entry<String, String> name : NAMES.entrySet()) {
                // Scans all of NAMES for each city; the key prefix "name|" ties an entry to its
                // city.
                named |= name.getKey().startsWith(c.name + "|") && name.getValue().toLowerCase(Locale.ROOT).startsWith(k);
            }
            if (named) out.add(c);
        }
        return out;
    }

    /**
     * The app's remote config: a version that changes daily, the language asked for, and one
     * message valid for the current day (UTC), and the changelog.
     */
    static String remoteConfig(String lang, Instant now) throws IOException {
        Instant day = now.truncatedTo(ChronoUnit.DAYS);
        // version counts days since the epoch, so it changes at midnight UTC; the language keeps
        // only letters and hyphens, which also keeps quotes out of the JSON.
        long version = day.getEpochSecond() / 86400;
        return "{\"version\":" + version + ",\"lang\":\"" + lang.replaceAll("[^A-Za-z-]", "") + "\",\"messages\":[{\"title\":\"Stand-in server\","
                + "\"message\":\"Weather for " + DateTimeFormatter.ISO_LOCAL_DATE.format(day.atZone(ZoneId.of("UTC")))
                + " is computed by the local stand-in server.\",\"startTime\":" + day.getEpochSecond()
                + ",\"endTime\":" + day.plus(1, ChronoUnit.DAYS).getEpochSecond() + "}]" + changelog() + "}";
    }

    /**
     * The config's changelog: the version of the last row of changelog.csv beside this file and
     * that version's changes, one a line.
     */
    static String changelog() throws IOException {
        List<String> lines = Files.readAllLines(Path.of("stubs", "server", "changelog.csv"));
        // The last row gives the current version, and every later loop collects the rows with that
        // version in file order, header skipped; a split limit of 2 keeps commas inside a change's
        // text.
        String version = lines.get(lines.size() - 1).split(",", 2)[0];
        // The delimiter is a backslash and an n, a JSON escape, so rows V,Fix a and V,Add b reach
        // the app as two lines, "- Fix a" and "- Add b".
        StringJoiner changes = new StringJoiner("\\n");
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split(",", 2);
            if (f[0].equals(version)) changes.add("- " + f[1]);
        }
        return ",\"changelog\":{\"version\":\"" + version + "\",\"changelog\":\"" + changes + "\"}";
    }

    /** The city's name in the language, when city-names.csv has it. */
    static String localName(City c, String lang) {
        // Falls back to the English name when the pair is missing, which includes a null lang.
        return NAMES.getOrDefault(c.name + "|" + lang, c.name);
    }

    static String forecaSearch(String keyword, String lang) {
        StringJoiner results = new StringJoiner(",");
        for (City c : match(keyword)) {
            // The id is 100000 plus the index, as in the signed source; only the name is localized
            // by lang.
            results.add("{\"id\":" + (100000 + CITIES.indexOf(c)) + ",\"name\":\"" + localName(c, lang) + "\",\"admName\":\"" + c.adm
                    + "\",\"countryId\":\"" + c.country + "\",\"lat\":" + c.lat + ",\"lon\":" + c.lon
                    + ",\"timezone\":\"" + c.zone + "\"}");
        }
        return "{\"results\":[" + results + "]}";
    }

    static String accuAutocomplete(String keyword) {
        StringJoiner items = new StringJoiner(",");
        for (City c : match(keyword)) {
            // The Key is the plain index, which accuCurrent and accuCity take back from their
            // paths.
            items.add("{\"Key\":\"" + CITIES.indexOf(c) + "\",\"LocalizedName\":\"" + c.name + "\"}");
        }
        return "[" + items + "]";
    }

    static String accuCity(int index) {
        City c = CITIES.get(index);
        return "{\"Key\":\"" + index + "\",\"LocalizedName\":\"" + c.name + "\",\"Country\":{\"ID\":\"" + c.country
                + "\",\"LocalizedName\":\"" + countryName(c) + "\"},\"GeoPosition\":{\"Latitude\":" + c.lat
                + ",\"Longitude\":" + c.lon + "}}";
    }

    static String owmFind(String keyword) {
        StringJoiner list = new StringJoiner(",");
        for (City c : match(keyword)) {
            list.add("{\"name\":\"" + c.name + "\",\"country\":\"" + c.country + "\",\"coord\":{\"lat\":" + c.lat
                    + ",\"lon\":" + c.lon + "}}");
        }
        return "{\"list\":[" + list + "]}";
    }

    static String twcSearch(String keyword) {
        StringJoiner city = new StringJoiner(","), code = new StringJoiner(","), zone = new StringJoiner(","),
                lat = new StringJoiner(","), lon = new StringJoiner(",");
        for (City c : match(keyword)) {
            city.add("\"" + c.name + "\"");
            code.add("\"" + c.country + "\"");
            zone.add("\"" + c.zone + "\"");
            lat.add(String.valueOf(c.lat));
            lon.add(String.valueOf(c.lon));
        }
        // Returns five parallel arrays with one entry per match, all in the same order.
        return "{\"location\":{\"city\":[" + city + "],\"countryCode\":[" + code + "],\"ianaTimeZone\":[" + zone
                + "],\"latitude\":[" + lat + "],\"longitude\":[" + lon + "]}}";
    }

    static String gismeteoCities(String keyword) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><items>");
        for (City c : match(keyword)) {
            // The item id is the plain index, and country_name is the English name of the country
            // code.
            xml.append("<item id=\"").append(CITIES.indexOf(c)).append("\" n=\"").append(c.name)
                    .append("\" district_name=\"").append(c.adm).append("\" country_name=\"").append(countryName(c))
                    .append("\" lat=\"").append(c.lat).append("\" lng=\"").append(c.lon).append("\"/>");
        }
        return xml.append("</items></response>").toString();
    }

    // ---- Aviation weather (the app asks the base URL itself: /stations, /metar) ----

    /**
     * /stations: the station list, stations.csv beside this file (a header naming the columns,
     * then one station a line); /metar?ids=CODE[,CODE]: each known station's latest METAR.
     */
    static String aviation(String path, Map<String, String> q, Instant now) throws IOException {
        // The file is read on every request, so edits apply without a restart.
        List<String> lines = Files.readAllLines(Path.of("stubs", "server", "stations.csv"));
        // Returns the file as it is, header included, with a final newline.
        if (path.equals("/stations")) return String.join("\n", lines) + "\n";
        StringJoiner reports = new StringJoiner("\n");
        // Reports follow the order of ids, matched case-insensitively against the first column;
        // unknown codes are skipped, a code asked twice is reported twice, and latitude and
        // longitude are the third and fourth columns.
        for (String id : q.getOrDefault("ids", "").split(",")) {
            for (String line : lines.subList(1, lines.size())) {
                String[] f = line.split(",");
                if (f[0].equalsIgnoreCase(id)) reports.add(metar(f[0], d(f[2]), d(f[3]), now));
            }
        }
        return reports.toString();
    }

    /**
     * A METAR of the computed weather at the station, issued at :20 and :50: wind (knots),
     * visibility (m), rain, sleet or snow, the cloud layer, temperature and dew point, QNH.
     */
    static String metar(String id, double lat, double lon, Instant now) {
        // Steps back to the latest :20 or :50: 10:05 minus 20 minutes is 09:45, floored to 09:30,
        // plus 20 minutes gives 09:50.
        Instant issued = Instant.ofEpochSecond((now.getEpochSecond() - 1200) / 1800 * 1800 + 1200);
        Sample s = new Sample(lat, lon, issued);
        // Direction rounds to tens of degrees, with 0 written as 360; speed is m/s divided by
        // 0.514444, in knots. A 4° wind at 5 m/s (9.7 knots, so 10) gives 36010KT.
        long dir = Math.round(s.windDir / 10) * 10 % 360;
        String wind = String.format(Locale.ROOT, "%03d%02dKT", dir == 0 ? 360 : dir, Math.round(s.wind / 0.514444));
        // Integer division truncates visibility to whole hundreds, and anything of 9999 m or more
        // is written 9999.
        long vis = Math.round(20000 - 150 * s.cloud - 1500 * s.precip) / 100 * 100;
        String weather = s.precip <= 0 ? "" : (s.precip < 1 ? "-" : s.precip > 2.5 ? "+" : "")
                + (s.temp < 0 ? "SN" : s.temp < 2 ? "RASN" : "RA") + " ";
        // Under 12 % cloud gives NSC; otherwise FEW, SCT, BKN or OVC with a base of 10 + (100 -
        // cloud) / 2 hundreds of feet, so cloud 60 gives BKN030.
        String clouds = s.cloud < 12 ? "NSC" : (s.cloud < 25 ? "FEW" : s.cloud < 50 ? "SCT" : s.cloud < 87 ? "BKN" : "OVC")
                + String.format(Locale.ROOT, "%03d", 10 + Math.round((100 - s.cloud) / 2));
        return id + " " + DateTimeFormatter.ofPattern("ddHHmm'Z'").withZone(ZoneId.of("UTC")).format(issued) + " " + wind
                + " " + (vis >= 9999 ? "9999" : String.format(Locale.ROOT, "%04d", vis)) + " " + weather + clouds
                + " " + celsius(s.temp) + "/" + celsius(s.dew) + " Q" + Math.round(s.pressure);
    }

    /** Whole degrees as METAR writes them: "05", "M03". */
    static String celsius(double t) {
        long v = Math.round(t);
        // M marks a negative value; -0.4 rounds to 0 and prints 00.
        return (v < 0 ? "M" : "") + String.format(Locale.ROOT, "%02d", Math.abs(v));
    }

    // ---- Helpers ----

    static String countryName(City c) {
        return new Locale("", c.country).getDisplayCountry(Locale.ENGLISH);
    }

    static City nearest(double lat, double lon) {
        City best = CITIES.get(0);
        double bestD = Double.MAX_VALUE;
        for (City c : CITIES) {
            // The squared distance is in degrees, with the longitude difference shrunk by
            // cos(lat); on a tie the earlier row wins, and an empty CITIES throws at get(0).
            double d = Math.pow(c.lat - lat, 2) + Math.pow((c.lon - lon) * Math.cos(Math.toRadians(lat)), 2);
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    static boolean keyed(String given) {
        // A missing key never matches, since key itself is never null.
        return key.equals(given);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        // Pairs without = or with an empty name are dropped, a repeated name keeps its last value,
        // and decoding turns + into a space.
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static double d(String s) {
        // handle catches this and returns a 400; the message names lat and lon whichever parameter
        // was missing.
        if (s == null) throw new IllegalArgumentException("lat and lon are required");
        return Double.parseDouble(s);
    }

    static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    static String r(double v, int places) {
        double f = Math.pow(10, places);
        // Rounds half up at the given places: r(12.345, 1) gives 12.3, and r(20, 1) is written
        // 20.0 because the result stays a double.
        return String.valueOf(Math.round(v * f) / f);
    }
}
