/*
 * Fetches The Weather Channel's current observation for a city's coordinates in one metric request
 * and maps it onto a Now. The local time is given an ISO offset. The icon code is translated by
 * iconCode and also decides whether precipitation counts as snow. A null answer gives null, and
 * the result gets sun and moon times from WeatherNowFactory.withAstro.
 */
package app.weather.work.spiders.weather

import app.weather.lib.utils.Secrets
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Now
import bz.zaa.weather.bean.WeatherNow
import bz.zaa.weather.lib.extension.roundTo
import bz.zaa.weather.lib.net.NetClient
import bz.zaa.weather.work.spiders.utils.UrlParams
import org.json.JSONObject
import java.util.Locale
import java.util.Random

/** The Weather Channel's current observation at the city's point, in metric units. */
class WeatherChannelNowSpider {

    fun fetchWeatherNow(city: CityBean): WeatherNow? {
        val params = mapOf(
            "geocode" to "${city.latitude},${city.longitude}", "units" to "m", "format" to "json",
            "language" to Locale.getDefault().toLanguageTag(),
            // One of the two keys at random, as the city search does.
            "apiKey" to if (Random().nextInt(2) == 0) Secrets().getApiSecret2TheWeatherChannel("bz.zaa.miweather8")
                else Secrets().getApiSecret1TheWeatherChannel("bz.zaa.miweather8")
        )
        val text = NetClient.fetchText("https://api.weather.com/v3/wx/observations/current?" + UrlParams.toQueryString(params),
            null, null, true) ?: return null
        // JSONObject and the get calls throw on a malformed or incomplete answer;
        // WeatherNowFactory.getWeatherNow catches that and returns null.
        val obs = JSONObject(text)
        // "2026-12-16T16:00:00+0100" gets the colon of an ISO offset: "+01:00".
        val time = obs.getString("validTimeLocal").replace(Regex("([+-]\\d\\d)(\\d\\d)$"), "$1:$2")
        // One code drives both the icon and the precipitation type: 46 gives icon "44" and type
        // "snow", while 11 gives "12" and "rain".
        val code = obs.getInt("iconCode")
        // validTimeUtc is in seconds, so ×1000 gives milliseconds. precip1Hour reads as 0.0 when
        // absent. A wind of 36 km/h becomes 36 / 3.6 = 10.0 m/s.
        val now = Now(
            (obs.getLong("validTimeUtc") * 1000).toString(),
            time,
            time,
            obs.getString("wxPhraseLong"),
            iconCode(code),
            obs.optDouble("precip1Hour", 0.0).toString(),
            "0",
            if (code in listOf(13, 14, 15, 16, 41, 42, 43, 46)) "snow" else "rain",
            obs.getDouble("temperature").toString(),
            obs.getDouble("temperatureFeelsLike").toString(),
            obs.getDouble("temperatureDewPoint").toString(),
            obs.getInt("relativeHumidity").toString(),
            obs.getDouble("pressureMeanSeaLevel").toString(),
            // km/h to m/s
            roundTo(obs.getDouble("windSpeed") / 3.6, 2).toString(),
            obs.getInt("windDirection").toString(),
            "0",
            obs.getInt("uvIndex").toString(),
            obs.getDouble("visibility").toString(),
            "", "", "", "",
            false,
            false
        )
        return WeatherNow(WeatherNowFactory.withAstro(now, city))
    }

    /** The Weather Channel's icon code (0-47) to the app's icon code. */
    fun iconCode(code: Int): String = when (code) {
        // Each code appears in only one branch, so branch order does not matter here. Codes not
        // listed, 44 among them, fall to "1".
        0, 1, 2, 3, 4, 37, 38 -> "15"
        47 -> "42"
        5, 7 -> "29"
        6, 18, 35 -> "25"
        8, 10, 17 -> "26"
        9, 11 -> "12"
        12, 40 -> "18"
        13 -> "19"
        14, 15, 16, 41, 42, 43 -> "22"
        46 -> "44"
        19, 20, 21, 22 -> "11"
        23, 24 -> "32"
        25 -> "31"
        26 -> "7"
        27 -> "38"
        28 -> "6"
        29 -> "35"
        30 -> "3"
        31 -> "33"
        32 -> "1"
        33 -> "34"
        34 -> "2"
        36 -> "30"
        39 -> "14"
        45 -> "39"
        else -> "1"
    }
}
