/*
 * Downloads the met.no location forecast for a city and turns it into the app's current-conditions
 * and daily-forecast beans. fetchTimeSeries parses the JSON answer into TimeSeriesItem records
 * with Gson and records the altitude as a side effect. buildNowWeather reads only the first entry,
 * while buildDailyWeather groups entries by day and picks one entry per day. Both builders strip
 * the variant suffix from the symbol code, map it to an icon code and a localized text, convert
 * UTC times with formatTimeInZone, and add sun and moon rise and set times from the suncalc
 * library. Each builder makes its own network request and returns null on any exception.
 */
package app.weather.work.spiders.weather

import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Daily
import bz.zaa.weather.bean.Now
import bz.zaa.weather.bean.WeatherDaily
import bz.zaa.weather.bean.WeatherNow
import bz.zaa.weather.lib.extension.roundTo
import bz.zaa.weather.lib.net.NetClient
import bz.zaa.weather.lib.remoteconfig.JsonUtils
import app.weather.lib.utils.FormatUtils
import bz.zaa.weather.work.spiders.utils.UrlParams
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import pro.caltalio.miweather8.R

/**
 * altitude is the only mutable state; every fetchTimeSeries call that receives text overwrites it,
 * and neither builder reads it.
 */
class MetNoForecastParser {

    /** The forecast point's altitude in metres (the third coordinate), once an answer was read. */
    var altitude: String? = null

    /**
     * Removes the variant suffix so both mapping tables can key on the bare condition:
     * "rainshowers_day" becomes "rainshowers" and "clearsky_polartwilight" becomes "clearsky". A
     * null code gives an empty string, which falls through to the else branches.
     */
    fun stripDayNightSuffix(symbolCode: String?): String =
        symbolCode?.replace("_day", "")?.replace("_night", "")?.replace("_polartwilight", "") ?: ""

    // Maps a met.no symbol code to the app's icon code
    fun iconCodeFor(symbolCode: String?): String {
        // A null or empty code returns "1", the same value that "clearsky" by day returns.
        if (symbolCode.isNullOrEmpty()) return "1"
        val cloud = "7"
        val day = "1"
        val night = "33"
        // Day and night are tested on the full code before the suffix is stripped. A
        // "_polartwilight" code therefore counts as neither and gets the third variant:
        // "snowshowers_polartwilight" gives partSnow "19".
        val isDay = symbolCode.contains("day")
        val isNight  = symbolCode.contains("night")
        // These variants let one table entry pick an icon by suffix: "rainshowers_night" gives
        // lrain "40", while "rainshowers_day" gives "13".
        val partRain = if (isDay) "16" else if(isNight) "42" else "15"
        val partSnow = if (isDay) "20" else if(isNight) "43" else "19"
        val partCloudy = if (isNight) "35" else "3"
        val lrain  = if (isDay) "13" else if(isNight) "40" else "13"
        val snow = if (isNight) "44" else "23"
        val code = stripDayNightSuffix(symbolCode)
        // A code missing from this table, including any the service adds later, returns an empty
        // string rather than a default icon.
        return when (code) {
            "snowshowersandthunder" -> snow
            "rainandthunder" -> "15"
            "cloudy" -> cloud
            "heavysnowshowersandthunder" -> snow
            "sleetshowers" -> "25"
            "heavyrainandthunder" -> "15"
            "sleetandthunder" -> "26"
            "rainshowers" -> lrain
            "lightrainandthunder" -> "15"
            "snowshowers" -> partSnow
            "lightsleetandthunder" -> "26"
            "lightsleet" -> "25"
            "rainshowersandthunder" -> "15"
            "fog" -> "11"
            "fair" -> partCloudy
            "rain" -> "18"
            "snow" -> "19"
            "sleet" -> "25"
            "snowandthunder" -> snow
            "heavyrainshowers" -> "12"
            "lightssnowshowersandthunder" -> snow
            "lightrainshowers" -> lrain
            "heavyrain" -> "18"
            "heavysnow" -> "22"
            "sleetshowersandthunder" -> "15"
            "heavyrainshowersandthunder" -> partRain
            "heavysnowandthunder" -> snow
            "heavysnowshowers" -> "22"
            "lightrain" -> "13"
            "lightsnow" -> "19"
            "clearsky" -> if (isNight) night else day
            "lightsnowshowers" -> partSnow
            "lightssleetshowersandthunder" -> "15"
            "lightsnowandthunder" -> snow
            "lightsleetshowers" -> "25"
            "partlycloudy" -> partCloudy
            "heavysleet" -> "25"
            "heavysleetandthunder" -> "26"
            "heavysleetshowers" -> "29"
            "heavysleetshowersandthunder" -> "15"
            "lightrainshowersandthunder" -> partRain
            else -> ""
        }
    }

    /**
     * Reads the text from app resources through WeatherApp.instance, so the application object
     * must exist before this is called. Many codes share one string; for example, all three
     * intensities of rain showers give weather_rainshowers. Null, empty and unlisted codes give
     * weather_notavailable.
     */
    fun describeSymbol(symbolCode: String?): String {
        if (symbolCode.isNullOrEmpty()) return WeatherApp.instance.getString(R.string.weather_notavailable)
        return when (stripDayNightSuffix(symbolCode)) {
            "fair" -> WeatherApp.instance.getString(R.string.weather_fair)
            "partlycloudy" -> WeatherApp.instance.getString(R.string.weather_partlycloudy)
            "cloudy" -> WeatherApp.instance.getString(R.string.weather_cloudy)
            "lightrainshowers" -> WeatherApp.instance.getString(R.string.weather_rainshowers)
            "rainshowers" -> WeatherApp.instance.getString(R.string.weather_rainshowers)
            "heavyrainshowers" -> WeatherApp.instance.getString(R.string.weather_rainshowers)
            "lightrain" -> WeatherApp.instance.getString(R.string.weather_lightrain)
            "rain" -> WeatherApp.instance.getString(R.string.weather_rain)
            "heavyrain" -> WeatherApp.instance.getString(R.string.weather_heavyrain)
            "lightrainandthunder" -> WeatherApp.instance.getString(R.string.weather_tstorms)
            "rainandthunder" -> WeatherApp.instance.getString(R.string.weather_tstorms)
            "heavyrainandthunder" -> WeatherApp.instance.getString(R.string.weather_tstorms)
            "lightrainshowersandthunder" -> WeatherApp.instance.getString(R.string.weather_tstorms)
            "rainshowersandthunder" -> WeatherApp.instance.getString(R.string.weather_tstorms)
            "heavyrainshowersandthunder" -> WeatherApp.instance.getString(R.string.weather_tstorms)
            "lightsleet" -> WeatherApp.instance.getString(R.string.weather_sleet)
            "sleet" -> WeatherApp.instance.getString(R.string.weather_sleet)
            "heavysleet" -> WeatherApp.instance.getString(R.string.weather_sleet)
            "lightsleetandthunder" -> WeatherApp.instance.getString(R.string.weather_sleet_tstorms)
            "sleetandthunder" -> WeatherApp.instance.getString(R.string.weather_sleet_tstorms)
            "heavysleetandthunder" -> WeatherApp.instance.getString(R.string.weather_sleet_tstorms)
            "lightssleetshowersandthunder" -> WeatherApp.instance.getString(R.string.weather_sleet_tstorms)
            "sleetshowersandthunder" -> WeatherApp.instance.getString(R.string.weather_sleet_tstorms)
            "heavysleetshowersandthunder" -> WeatherApp.instance.getString(R.string.weather_sleet_tstorms)
            "lightsnow" -> WeatherApp.instance.getString(R.string.weather_lightsnowshowers)
            "lightsnowshowers" -> WeatherApp.instance.getString(R.string.weather_lightsnowshowers)
            "snow" -> WeatherApp.instance.getString(R.string.weather_snow)
            "snowshowers" -> WeatherApp.instance.getString(R.string.weather_snow)
            "heavysnow" -> WeatherApp.instance.getString(R.string.weather_heavysnow)
            "heavysnowshowers" -> WeatherApp.instance.getString(R.string.weather_heavysnow)
            "lightsleetshowers" -> WeatherApp.instance.getString(R.string.weather_sleet)
            "sleetshowers" -> WeatherApp.instance.getString(R.string.weather_sleet)
            "heavysleetshowers" -> WeatherApp.instance.getString(R.string.weather_sleet)
            "lightssnowshowersandthunder" -> WeatherApp.instance.getString(R.string.weather_snow_tstorms)
            "snowshowersandthunder" -> WeatherApp.instance.getString(R.string.weather_snow_tstorms)
            "heavysnowshowersandthunder" -> WeatherApp.instance.getString(R.string.weather_snow_tstorms)
            "lightsnowandthunder" -> WeatherApp.instance.getString(R.string.weather_snow_tstorms)
            "snowandthunder" -> WeatherApp.instance.getString(R.string.weather_snow_tstorms)
            "heavysnowandthunder" -> WeatherApp.instance.getString(R.string.weather_snow_tstorms)
            "fog" -> WeatherApp.instance.getString(R.string.weather_fog)
            "clearsky" -> WeatherApp.instance.getString(R.string.weather_clearsky)
            else -> WeatherApp.instance.getString(R.string.weather_notavailable)
        }
    }

    /**
     * Expresses a UTC time with a literal trailing Z as the same instant in fmtZone, with a
     * numeric offset. For example, 12:00:00Z formatted for "GMT+02:00" gives 14:00:00+0200, and
     * the date part moves as well when the hour crosses midnight.
     */
    fun formatTimeInZone(isoUtcTime: String, fmtZone: String): String {
        // New formatters are made on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers.
        val dfUtc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT+0") }
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a bad city zone
        // yields UTC output instead of an error.
        val dfTarget = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone(fmtZone) }
        // A string that does not match the pattern makes parse throw ParseException, and the
        // builders' catch turns that into a null result.
        val date = dfUtc.parse(isoUtcTime) ?: Date()
        return dfTarget.format(date)
    }

    /**
     * Gson mirror of one timeseries entry. Gson fills fields reflectively and does not enforce
     * Kotlin's non-null types, so a field the JSON lacks can still hold null. The numeric values
     * are declared as String; Gson reads JSON numbers into them as their text, and the builders
     * parse that text later.
     */
    data class TimeSeriesItem(
        @SerializedName("time") val time: String,
        @SerializedName("data") val data: Data
    ):Serializable

    /**
     * Any of the three forecast windows may be absent, so the builders reach them with ?. and then
     * fall back or skip.
     */
    data class Data(
        @SerializedName("instant") val instant: Instant,
        @SerializedName("next_12_hours") val next_12_hours: Next12Hours?,
        @SerializedName("next_6_hours") val next_6_hours: Next6Hours?,
        @SerializedName("next_1_hours") val next_1_hours: Next1Hours?
    ):Serializable

    data class Instant(
        @SerializedName("details") val details: InstantDetails
    ):Serializable

    data class InstantDetails(
        @SerializedName("air_pressure_at_sea_level") val air_pressure_at_sea_level: String,
        @SerializedName("air_temperature") val air_temperature: String,
        @SerializedName("cloud_area_fraction") val cloud_area_fraction: String,
        @SerializedName("dew_point_temperature") val dew_point_temperature: String,
        @SerializedName("relative_humidity") val relative_humidity: String,
        @SerializedName("ultraviolet_index_clear_sky") val ultraviolet_index_clear_sky: String,
        @SerializedName("wind_from_direction") val wind_from_direction: String,
        @SerializedName("wind_speed") val wind_speed: String
    ):Serializable

    data class Next12Hours(
        @SerializedName("summary") val summary: Summary,
        @SerializedName("details") val details: NextDetails
    ):Serializable

    data class Next6Hours(
        @SerializedName("summary") val summary: Summary,
        @SerializedName("details") val details: NextDetails
    ):Serializable

    data class Next1Hours(
        @SerializedName("summary") val summary: Summary,
        @SerializedName("details") val details: NextDetails
    ):Serializable

    /**
     * Holds the symbol code that the stripping, icon and text methods consume.
     */
    data class Summary(
        @SerializedName("symbol_code") val symbol_code: String
    ):Serializable

    /**
     * buildDailyWeather reads the minimum, maximum, precipitation amount and probability from the
     * six-hour window. buildNowWeather reads only precipitation_amount, from the one-hour window.
     */
    data class NextDetails(
        @SerializedName("air_temperature_max") val air_temperature_max: String,
        @SerializedName("air_temperature_min") val air_temperature_min: String,
        @SerializedName("precipitation_amount") val precipitation_amount: String,
        @SerializedName("precipitation_amount_min") val precipitation_amount_min: String,
        @SerializedName("precipitation_amount_max") val precipitation_amount_max: String,
        @SerializedName("probability_of_precipitation") val probability_of_precipitation: String,
        @SerializedName("probability_of_thunder") val probability_of_thunder: String,
    ):Serializable

    /**
     * Uses only the first series entry: its instant details plus its one-hour window. Any
     * exception, from the network parse to a missing field, yields null, and so does an empty
     * series.
     */
    fun buildNowWeather(city: CityBean): WeatherNow? = try {
        val series = fetchTimeSeries(city)
        if (series.isEmpty()) null else {
            // fmtTime is the first entry's time shifted into the city's zone. dateMillis is the
            // .time of what FormatUtils.parseDate returns for that text, turned into a string.
            val fmtTime = formatTimeInZone(series[0].time, city.timeZone)
            val rawTime = series[0].time
            val dateMillis = FormatUtils.parseDate(fmtTime).time.toString()
            val window = series[0].data.instant
            val hour1 = series[0].data.next_1_hours
            // An empty next-hour symbol falls back to the next six hours
            val code1 = hour1?.summary?.symbol_code
                ?.ifEmpty { series[0].data.next_6_hours?.summary?.symbol_code }
            // The ifEmpty fallback applies only when the one-hour symbol is present but empty. A
            // missing one-hour window leaves code1 null, which gives the not-available text and
            // icon "1".
            val weatherText = describeSymbol(code1)
            val weatherIcon = iconCodeFor(code1)
            val precip = hour1?.details?.precipitation_amount
            val precipRounded = precip?.toDouble()?.roundTo(1)
            // A missing one-hour window, and a rounded amount that is not above zero, both give
            // "0".
            val precipText = precipRounded?.takeIf { it > 0 }?.toString() ?: "0"
            // JsonUtils.toInt converts these doubles to whole numbers for temperature, dew point
            // and humidity. Pressure and wind speed keep their fractional parts, with wind speed
            // rounded to two places.
            val t = JsonUtils.toInt(window.details.air_temperature.toDouble())
            val dew = JsonUtils.toInt(window.details.dew_point_temperature.toDouble())
            val humidity = JsonUtils.toInt(window.details.relative_humidity.toDouble())
            val pressure = window.details.air_pressure_at_sea_level.toDouble()
            val windSpeed = window.details.wind_speed.toDouble().roundTo(2)
            val windDir = window.details.wind_from_direction
            // The feels-like value is computed from the string forms of the whole-number
            // temperature and humidity and the rounded wind speed.
            val feels = FormatUtils.calculateFeelsLikeTemperature(
                t.toString(),
                humidity.toString(),
                windSpeed.toString()
            )
            val uv = JsonUtils.toInt(window.details.ultraviolet_index_clear_sky.toDouble())
            // Visibility is not read from the answer; the constant 9.0 is passed through
            // JsonUtils.toInt.
            val vis = JsonUtils.toInt(9.0)
            // Sun and moon rise/set times at the city's location and time zone
            val sunBuilder = org.shredzone.commons.suncalc.SunTimes.compute() as org.shredzone.commons.suncalc.util.BaseBuilder<*>
            sunBuilder.today()
            val sunTimes = (sunBuilder as org.shredzone.commons.suncalc.SunTimes.Parameters).oneDay()
                .latitude(city.latitude.toDouble()).longitude(city.longitude.toDouble())
                .timezone(city.timeZone).execute() as org.shredzone.commons.suncalc.SunTimes
            val moonBuilder = org.shredzone.commons.suncalc.MoonTimes.compute() as org.shredzone.commons.suncalc.util.BaseBuilder<*>
            moonBuilder.today()
            val moonTimes = (moonBuilder as org.shredzone.commons.suncalc.MoonTimes.Parameters).oneDay()
                .latitude(city.latitude.toDouble()).longitude(city.longitude.toDouble())
                .timezone(city.timeZone).execute() as org.shredzone.commons.suncalc.MoonTimes
            // suncalc leaves rise or set null when the event does not happen within the computed
            // day, as in polar day or night; each such time becomes an empty string.
            val sunrise = sunTimes.rise?.let { FormatUtils.formatTime(it, city.timeZone) } ?: ""
            val sunset = sunTimes.set?.let { FormatUtils.formatTime(it, city.timeZone) } ?: ""
            val moonrise = moonTimes.rise?.let { FormatUtils.formatTime(it, city.timeZone) } ?: ""
            val moonset = moonTimes.set?.let { FormatUtils.formatTime(it, city.timeZone) } ?: ""
            // Positional constructor: the argument order must match Now's parameter list. Several
            // slots get fixed literals instead of values from the answer.
            val now = Now(
                dateMillis, fmtTime, rawTime, weatherText, weatherIcon, precipText, "0", "rain",
                t.toString(), feels, dew.toString(), humidity.toString(), pressure.toString(),
                windSpeed.toString(), windDir, "0", uv.toString(), vis.toString(),
                sunrise, sunset, moonrise, moonset, false, false
            )
            WeatherNow(now)
        }
    } catch (_: Exception) {
        null
    }

    /**
     * Builds one Daily per group of entries that share a day, in series order. Any exception
     * yields null, and so does an empty series.
     */
    fun buildDailyWeather(city: CityBean): WeatherDaily? = try {
        val series = fetchTimeSeries(city)
        if (series.isEmpty()) null else {
            val out = mutableListOf<Daily>()
            // Groups are keyed by the UTC day of month of the raw time, before any zone
            // conversion. Entries at 23:00Z and at 01:00Z the next day fall into different groups
            // even when they share a local date in the city. The linked map keeps days in series
            // order.
            val grouped = linkedMapOf<Int, LinkedList<TimeSeriesItem>>()
            for (item in series) {
                // The pattern expects a literal Z; an entry in any other form throws
                // DateTimeParseException, which makes the whole result null.
                val t = LocalDateTime.parse(item.time, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"))
                if (grouped.containsKey(t.dayOfMonth)) grouped[t.dayOfMonth]?.add(item)
                else grouped[t.dayOfMonth] = LinkedList<TimeSeriesItem>().apply { add(item) }
            }
            for ((_, sLine) in grouped) {
                // A group is skipped when its first entry lacks a six-hour window, even if later
                // entries in the group have one.
                if (sLine[0].data.next_6_hours == null) continue
                // -999 marks a missing or unparseable value, and the loop never lets it replace a
                // real one. Seeding from entry 0 and then revisiting it is harmless. Because the
                // comparison is strict, ties keep the earlier entry: maxima 5, 8, 8 give maxT 8
                // and idx 1.
                var minT = sLine[0].data.next_6_hours?.details?.air_temperature_min?.toDoubleOrNull()?.let { JsonUtils.toInt(it) } ?: -999
                var maxT = sLine[0].data.next_6_hours?.details?.air_temperature_max?.toDoubleOrNull()?.let { JsonUtils.toInt(it) } ?: -999
                // The entry with the highest maximum temperature represents the day
                var idx = 0
                for (i in sLine.indices) {
                    val c = sLine[i]
                    val tMin = c.data.next_6_hours?.details?.air_temperature_min?.toDoubleOrNull()?.let { JsonUtils.toInt(it) } ?: -999
                    if (tMin > -999 && tMin < minT) minT = tMin
                    val tMax = c.data.next_6_hours?.details?.air_temperature_max?.toDoubleOrNull()?.let { JsonUtils.toInt(it) } ?: -999
                    if (tMax > -999 && tMax > maxT) { maxT = tMax; idx = i }
                }
                // The chosen entry supplies the date, symbol, precipitation and wind. Only minT
                // and maxT come from the whole group.
                val chosen = sLine[idx]
                val fmtDate = formatTimeInZone(chosen.time, city.timeZone)
                val rawDate = chosen.time
                val epoch = FormatUtils.parseDate(fmtDate).time.toString()
                // An empty probability counts as 0. A missing six-hour window or probability falls
                // back to the string "0".
                val precipProb = chosen.data.next_6_hours?.details?.probability_of_precipitation
                    ?.let { JsonUtils.toInt(it.ifEmpty { "0" }.toDouble()) } ?: "0"
                // The first ten characters of the zoned text are its local yyyy-MM-dd date, so sun
                // and moon times are computed for the city's local day, which can differ from the
                // UTC grouping day.
                val localDay = java.time.LocalDate.parse(fmtDate.substring(0, 10))
                val sunBuilder = org.shredzone.commons.suncalc.SunTimes.compute() as org.shredzone.commons.suncalc.util.BaseBuilder<*>
                sunBuilder.today()
                // The explicit on(...) date replaces the one set by the earlier today() call.
                val sunTimes = (sunBuilder as org.shredzone.commons.suncalc.SunTimes.Parameters).oneDay()
                    .latitude(city.latitude.toDouble()).longitude(city.longitude.toDouble())
                    .timezone(city.timeZone).on(localDay.year, localDay.monthValue, localDay.dayOfMonth)
                    .execute() as org.shredzone.commons.suncalc.SunTimes
                val moonBuilder = org.shredzone.commons.suncalc.MoonTimes.compute() as org.shredzone.commons.suncalc.util.BaseBuilder<*>
                moonBuilder.today()
                val moonTimes = (moonBuilder as org.shredzone.commons.suncalc.MoonTimes.Parameters).oneDay()
                    .latitude(city.latitude.toDouble()).longitude(city.longitude.toDouble())
                    .timezone(city.timeZone).on(localDay.year, localDay.monthValue, localDay.dayOfMonth)
                    .execute() as org.shredzone.commons.suncalc.MoonTimes
                val sunrise = sunTimes.rise?.let { FormatUtils.formatTime(it, city.timeZone) } ?: ""
                val sunset = sunTimes.set?.let { FormatUtils.formatTime(it, city.timeZone) } ?: ""
                val moonrise = moonTimes.rise?.let { FormatUtils.formatTime(it, city.timeZone) } ?: ""
                val moonset = moonTimes.set?.let { FormatUtils.formatTime(it, city.timeZone) } ?: ""
                // An absent symbol gives "" here and null on the next line; both produce the
                // not-available text and icon "1".
                val code = chosen.data.next_6_hours?.summary?.symbol_code ?: ""
                val weatherText = describeSymbol(code)
                val weatherIcon = iconCodeFor(chosen.data.next_6_hours?.summary?.symbol_code)
                // The precipitation amount is passed as the raw string from the answer, without
                // the rounding that buildNowWeather applies.
                val precipAmt = chosen.data.next_6_hours?.details?.precipitation_amount ?: "0"
                val inst = chosen.data.instant
                // Wind speed and direction come from the chosen entry's instant details, as raw
                // strings.
                out.add(
                    Daily(
                        epoch, fmtDate, rawDate, weatherText, weatherIcon, precipAmt, precipProb.toString(), "rain",
                        maxT.toString(), minT.toString(), inst.details.wind_speed, inst.details.wind_from_direction,
                        sunrise, sunset, moonrise, moonset, false, false
                    )
                )
            }
            WeatherDaily(out)
        }
    } catch (_: Exception) {
        null
    }

    /**
     * The city's latitude and longitude strings are sent unchanged as query parameters. A null
     * answer gives an empty list. Malformed JSON, or a missing properties object or timeseries
     * array, throws JSONException to the caller, and both builders catch it.
     */
    fun fetchTimeSeries(bean: CityBean): List<TimeSeriesItem> {
        val params = hashMapOf<String, String>()
        params["lat"] = bean.latitude
        params["lon"] = bean.longitude
        val url = "https://api.met.no/weatherapi/locationforecast/2.0/complete.json"
        val queryed = "${url}?${UrlParams.toQueryString(params)}"
        val text = NetClient.fetchText(queryed, null, null, false, 30)
        return if (text != null) {
            val root = JSONObject(text)
            // opt returns null when the coordinates array has fewer than three elements, so
            // altitude is then reset to null rather than keeping its old value.
            altitude = root.optJSONObject("geometry")?.optJSONArray("coordinates")?.opt(2)?.toString()
            val props = root.getJSONObject("properties")
            val arr = props.getJSONArray("timeseries")
            val list = mutableListOf<TimeSeriesItem>()
            for (i in 0 until arr.length()) {
                // Each entry is converted on its own, and an entry that Gson cannot read is
                // dropped, so the list can be shorter than the array while keeping its order.
                val item = try { Gson().fromJson(arr.getJSONObject(i).toString(), TimeSeriesItem::class.java) } catch (_: Exception) { null }
                if (item != null) list.add(item)
            }
            list
        } else emptyList()
    }
}
