/*
 * Fetches OpenWeatherMap's current weather for a city's coordinates in one metric request and maps
 * the answer onto a Now. iconCode turns the condition id and the icon name's "n" suffix into the
 * app's icon code. The observation time is written in the city's own zone. A null answer gives
 * null, and the result gets sun and moon times from WeatherNowFactory.withAstro.
 */
package app.weather.work.spiders.weather

import app.weather.lib.utils.FormatUtils
import app.weather.lib.utils.Secrets
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Now
import bz.zaa.weather.bean.WeatherNow
import bz.zaa.weather.lib.net.NetClient
import bz.zaa.weather.work.spiders.utils.UrlParams
import org.json.JSONObject
import java.util.Date
import java.util.Locale

/** OpenWeatherMap's current weather at the city's point, in metric units. */
class OpenWeatherMapNowSpider {

    fun fetchWeatherNow(city: CityBean): WeatherNow? {
        val params = mapOf(
            "lat" to city.latitude, "lon" to city.longitude, "units" to "metric",
            "lang" to Locale.getDefault().language, "appid" to Secrets().getApiSecretOpenWeatherMap("bz.zaa.miweather8")
        )
        val text = NetClient.fetchText("https://api.openweathermap.org/data/2.5/weather?" + UrlParams.toQueryString(params),
            null, null, true) ?: return null
        // Only the first element of weather is read. An answer missing main, wind, clouds or any
        // key read with get throws, and WeatherNowFactory.getWeatherNow turns that into null.
        val root = JSONObject(text)
        val weather = root.getJSONArray("weather").getJSONObject(0)
        val main = root.getJSONObject("main")
        val wind = root.getJSONObject("wind")
        // Rain and snow of the last hour are present only when some fell.
        val rain = root.optJSONObject("rain")?.optDouble("1h", 0.0) ?: 0.0
        val snow = root.optJSONObject("snow")?.optDouble("1h", 0.0) ?: 0.0
        // dt is in seconds; ×1000 makes the Date, and its millisecond value is also the first
        // field of Now.
        val time = Date(root.getLong("dt") * 1000)
        val timeLocal = FormatUtils.formatIsoWithZone(time, city.timeZone)
        // Precipitation is the larger of rain and snow, and its type is snow only when snow
        // exceeds rain. Rain 0.4 with snow 1.2 gives "1.2" and "snow"; with both absent it gives
        // "0.0" and "rain". A missing visibility counts as 10000 m, written "10.0".
        val now = Now(
            time.time.toString(),
            timeLocal,
            timeLocal,
            weather.getString("description").replaceFirstChar { it.uppercase() },
            iconCode(weather.getInt("id"), weather.getString("icon").endsWith("n")),
            maxOf(rain, snow).toString(),
            "0",
            if (snow > rain) "snow" else "rain",
            main.getDouble("temp").toString(),
            main.getDouble("feels_like").toString(),
            // This answer has no dew point and no UV index.
            "",
            main.getInt("humidity").toString(),
            main.getDouble("pressure").toString(),
            wind.getDouble("speed").toString(),
            wind.getInt("deg").toString(),
            root.getJSONObject("clouds").getInt("all").toString(),
            "-",
            // metres to kilometres
            (root.optInt("visibility", 10000) / 1000.0).toString(),
            "", "", "", "",
            false,
            false
        )
        return WeatherNow(WeatherNowFactory.withAstro(now, city))
    }

    /** OpenWeatherMap's condition id (2xx thunder ... 8xx clouds) to the app's icon code. */
    fun iconCode(id: Int, night: Boolean): String = when (id) {
        in 200..299 -> if (night) "42" else "15"
        in 300..399, in 520..531 -> if (night) "39" else "12"
        500 -> if (night) "40" else "13"
        in 501..504 -> "18"
        511 -> "26"
        // The when takes the first match, so 600 and 620 here, and 611..613 and 615..616 below,
        // win over the wider 601..622 range after them. 602 at night reaches that range and gives
        // "44".
        600, 620 -> if (night) "43" else "19"
        in 611..613 -> "25"
        615, 616 -> "29"
        in 601..622 -> if (night) "44" else "22"
        in 700..799 -> "11"
        // Only 800..803 have night variants among the 8xx ids. 804 and any id not listed, such as
        // 505, fall to "7".
        800 -> if (night) "33" else "1"
        801 -> if (night) "34" else "2"
        802 -> if (night) "35" else "3"
        803 -> if (night) "38" else "6"
        else -> "7"
    }
}
