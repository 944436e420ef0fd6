/*
 * Fetches AccuWeather's current conditions for a city's coordinates in two requests. A geoposition
 * search gives the location key, and the current-conditions call for that key gives a one-element
 * array whose observation is mapped onto a Now in metric. A null answer from either request gives
 * null. The result gets the day's sun and moon times from WeatherNowFactory.withAstro.
 */
package app.weather.work.spiders.weather

import app.weather.lib.utils.Secrets
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Now
import bz.zaa.weather.bean.WeatherNow
import bz.zaa.weather.lib.extension.roundTo
import bz.zaa.weather.lib.net.NetClient
import bz.zaa.weather.work.spiders.utils.UrlParams
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * AccuWeather's current conditions: the location key of the city's point, then that location's
 * observation with its details. Its icon numbers are the app's icon codes.
 */
class AccuWeatherNowSpider {

    fun fetchWeatherNow(city: CityBean): WeatherNow? {
        val apiKey = Secrets().getCityApiSecretAccuweather("bz.zaa.miweather8")
        val language = Locale.getDefault().language
        // The key must be fetched first because the second URL is built from it; q is
        // "latitude,longitude" taken from the city's text coordinates.
        val location = NetClient.fetchText("https://api.accuweather.com/locations/v1/cities/geoposition/search.json?" +
                UrlParams.toQueryString(mapOf("q" to "${city.latitude},${city.longitude}", "language" to language, "apikey" to apiKey)),
            null, null, true) ?: return null
        // getString throws JSONException when the answer has no Key;
        // WeatherNowFactory.getWeatherNow catches it and returns null.
        val key = JSONObject(location).getString("Key")
        val text = NetClient.fetchText("https://api.accuweather.com/currentconditions/v1/$key.json?" +
                UrlParams.toQueryString(mapOf("details" to "true", "language" to language, "apikey" to apiKey)),
            null, null, true) ?: return null
        // The answer is an array and only its first observation is read; an empty array throws.
        val obs = JSONArray(text).getJSONObject(0)
        // Every measure comes as {"Metric": {"Value": ...}, "Imperial": ...}; the app keeps metric.
        fun metric(o: JSONObject, name: String) = o.getJSONObject(name).getJSONObject("Metric").getDouble("Value")
        val time = obs.getString("LocalObservationDateTime")
        val wind = obs.getJSONObject("Wind")
        // EpochTime is in seconds, so ×1000 gives milliseconds. The local observation time fills
        // two fields. A wind of 18 km/h becomes 18 / 3.6 = 5.0 m/s.
        val now = Now(
            (obs.getLong("EpochTime") * 1000).toString(),
            time,
            time,
            obs.getString("WeatherText"),
            obs.getInt("WeatherIcon").toString(),
            metric(obs.getJSONObject("PrecipitationSummary"), "PastHour").toString(),
            "0",
            if (obs.optString("PrecipitationType") == "Snow") "snow" else "rain",
            metric(obs, "Temperature").toString(),
            metric(obs, "RealFeelTemperature").toString(),
            metric(obs, "DewPoint").toString(),
            obs.getInt("RelativeHumidity").toString(),
            metric(obs, "Pressure").toString(),
            // km/h to m/s
            roundTo(metric(wind, "Speed") / 3.6, 2).toString(),
            wind.getJSONObject("Direction").getInt("Degrees").toString(),
            obs.getInt("CloudCover").toString(),
            obs.getInt("UVIndex").toString(),
            metric(obs, "Visibility").toString(),
            "", "", "", "",
            false,
            false
        )
        return WeatherNow(WeatherNowFactory.withAstro(now, city))
    }
}
