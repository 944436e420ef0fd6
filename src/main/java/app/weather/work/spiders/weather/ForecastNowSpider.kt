/*
 * Fetches current conditions for a city's coordinates from a remote text feed and turns them into
 * a WeatherNow. fetchWeatherNow builds the query, downloads the response, keeps the last line that
 * does not start with '#', and reads fields by position from its '#'-separated values. formatTime
 * and mapIconCode convert the timestamp field and the symbol field into the forms passed to the
 * Now constructor. Sunrise, sunset, moonrise and moonset are computed locally with the suncalc
 * library from latitude, longitude and time zone. The only state is the constant symbol table.
 */
package app.weather.work.spiders.weather

import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Now
import bz.zaa.weather.bean.WeatherNow
import bz.zaa.weather.lib.extension.roundTo
import bz.zaa.weather.lib.net.NetClient
import app.weather.lib.utils.FormatUtils
import bz.zaa.weather.work.spiders.utils.UrlParams
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import kotlin.math.round

class ForecastNowSpider {

    // yyyyMMddHHmmss -> yyyy-MM-ddTHH:mm:ss + UTC offset of the time zone
    fun formatTime(it: String?, timeZone: String): String? {
        // Fewer than 14 characters cannot fill the six fixed-width fields, so null is returned;
        // characters past the 14th are ignored.
        if (it == null || it.length < 14) {
            return null
        }
        return try {
            val sb = StringBuilder()
            sb.append(it.substring(0, 4))
            sb.append('-')
            sb.append(it.substring(4, 6))
            sb.append('-')
            sb.append(it.substring(6, 8))
            sb.append('T')
            sb.append(it.substring(8, 10))
            sb.append(':')
            sb.append(it.substring(10, 12))
            sb.append(':')
            sb.append(it.substring(12, 14))
            // The offset comes from the time zone name rather than the input, so it labels the
            // digits as local time in that zone.
            sb.append(FormatUtils.getUtcOffsetString(timeZone))
            sb.toString()
        } catch (e: Exception) {
            // Any exception from slicing or from the offset lookup gives null instead of
            // propagating.
            null
        }
    }

    // Weather symbol code to icon code
    private val codeMap = mapOf(
        "d000" to "1",
        "d100" to "2",
        "d200" to "3",
        "d210" to "14",
        "d211" to "21",
        "d212" to "21",
        "d220" to "14",
        "d221" to "21",
        "d222" to "21",
        "d240" to "17",
        "d300" to "6",
        "d310" to "13",
        "d311" to "20",
        "d312" to "20",
        "d320" to "13",
        "d321" to "23",
        "d322" to "23",
        "d340" to "16",
        "d400" to "7",
        "d410" to "12",
        "d411" to "25",
        "d412" to "19",
        "d420" to "12",
        "d421" to "29",
        "d422" to "19",
        "d430" to "18",
        "d431" to "26",
        "d432" to "22",
        "d440" to "15",
        "d500" to "4",
        "d600" to "11",
        "n000" to "33",
        "n100" to "34",
        "n200" to "35",
        "n210" to "39",
        "n211" to "43",
        "n212" to "43",
        "n220" to "39",
        "n221" to "43",
        "n222" to "43",
        "n240" to "41",
        "n300" to "38",
        "n310" to "40",
        "n311" to "43",
        "n312" to "43",
        "n320" to "40",
        "n321" to "44",
        "n322" to "44",
        "n340" to "42",
        "n400" to "7",
        "n410" to "12",
        "n411" to "25",
        "n412" to "19",
        "n420" to "12",
        "n421" to "29",
        "n422" to "19",
        "n430" to "18",
        "n431" to "26",
        "n432" to "22",
        "n440" to "15",
        "n500" to "36",
        "n600" to "11",
    )

    /**
     * Keys form a 'd' and an 'n' family with mostly separate values: "d000" gives "1" but "n000"
     * gives "33", while some pairs share one, as "d400" and "n400" both give "7". Null, empty and
     * unknown codes all fall back to "1".
     */
    fun mapIconCode(code: String?): String {
        if (code.isNullOrEmpty()) {
            return "1"
        }
        return codeMap[code] ?: "1"
    }

    fun fetchWeatherNow(city: CityBean): WeatherNow? {
        val params = HashMap<String, String>().apply {
            put("type", "3")
            put("lat", city.latitude)
            put("lon", city.longitude)
            put("lang", Locale.getDefault().language)
            // A new random UUID is sent as aid on each call.
            put("aid", UUID.randomUUID().toString())
            put("client", "2.3.7")
        }
        val url = "https://pw.foreca.com/gp/data-tz-combined.php?" + UrlParams.buildQuery(params)
        // A null body from NetClient makes the whole fetch return null.
        val respBody = NetClient.fetchText(url, null, null, false, 30) ?: return null
        // \R matches any line break, so CRLF and LF responses split the same way.
        val sep = Pattern.compile("\\R").split(respBody)
        var rsdata = listOf<String>()
        // 取最后一行非 # 开头的数据
        for (line in sep) {
            // Each qualifying line overwrites the previous one, so only the last non-comment line
            // is kept.
            if (!line.startsWith("#")) {
                rsdata = line.split("#")
            }
        }
        // The part of field 0 after the first colon is the 14-digit timestamp that formatTime
        // expects.
        val nowLocal = formatTime(rsdata[0].split(":")[1], city.timeZone)!!
        var startTime = nowLocal
        // Inserts a colon before the last two characters when the offset lacks one, so a string
        // ending "+0800" becomes "+08:00". The replace collapses a doubled colon if the insertion
        // creates one.
        if (nowLocal[nowLocal.length - 2].toString() != ":") {
            val sb = StringBuilder(nowLocal).apply {
                insert(nowLocal.length - 2, ":")
            }
            startTime = sb.toString().replace("::", ":")
        }
        val sendibleTemD = rsdata[14]
        val weatherCode = mapIconCode(rsdata[11])
        var snowSum = if (rsdata[6].isEmpty()) "0" else rsdata[6]  // 雪量 mm
        var rainSum = if (rsdata[6].isEmpty()) "0" else rsdata[6]  // 雨量 mm
        var precipitationMax = "0"
        var symbol = ""
        // Rounding to one decimal happens before the comparison, so amounts that round to 0.0
        // count as no precipitation.
        rainSum = roundTo(rainSum.toDouble(), 1).toString()   // round 保留 1 位小数
        snowSum = roundTo(snowSum.toDouble(), 1).toString()
        // Snow is chosen only when strictly greater. Ties, including both zero, report rain with
        // "0".
        if (snowSum.toDouble() > rainSum.toDouble()) {
            precipitationMax = if (snowSum.toDouble() > 0) snowSum else "0"
            symbol = "snow"
        } else {
            precipitationMax = if (rainSum.toDouble() > 0) rainSum else "0"
            symbol = "rain"
        }
        // kotlin.math.round returns a Double, so these strings keep a trailing ".0", as in "21.0".
        // Halves round to even.
        val temperature = round(rsdata[2].toDouble()).toString()           // 气温 整数 无小数
        val sendible_temperature = round(rsdata[3].toDouble()).toString() // 体感 整数 无小数
        val dewPoint = round(rsdata[4].toDouble()).toString()                    // 露点温度(℃) 整数 无小数
        val windDir = rsdata[5]            // 风向 角度
        val humidity = round(rsdata[8].toDouble()).toString()              // 相对湿度 (%) 整数 无小数
        // Multiplying by 0.277777778 divides by 3.6, so 36 km/h gives about 10.0 m/s before the
        // two-decimal rounding.
        var sendibleWD = (rsdata[9].toDouble() * 0.277777778).toString() // 风速 km/h 转 m/s
        val windLevel = rsdata[10]         // 风级
        // Metres become kilometres with half-to-even rounding: 12500 gives round(12.5) = "12.0".
        val visibility = round(rsdata[7].toDouble() / 1000).toString()     // 可见度
        sendibleWD = roundTo(sendibleWD.toDouble(), 2).toString()  //小数点保留两位

        // 经纬度转时间
        val sunParams = org.shredzone.commons.suncalc.SunTimes.compute()
        // The setters configure the builder, and execute() computes the times for the current day
        // in city.timeZone.
        sunParams.today()
        sunParams.latitude(city.latitude.toDouble())
        val calculator = sunParams.longitude(city.longitude.toDouble()).timezone(city.timeZone).execute()
        val moonParams = org.shredzone.commons.suncalc.MoonTimes.compute()
        moonParams.today()
        moonParams.latitude(city.latitude.toDouble())
        val moonCalculator = moonParams.longitude(city.longitude.toDouble()).timezone(city.timeZone).execute()
        val sunrise = calculator.rise
        val sunset = calculator.set
        val moonrise = moonCalculator.rise
        val moonset = moonCalculator.set
        // rise and set are null when the body does not rise or set that day, and an empty string
        // is used instead.
        val sunrisestr = if (sunrise != null) android.support.v4.media.MiscUtils.formatTimeInZone(Date.from(sunrise.toInstant()), city, Date.from(sunrise.toInstant())) else ""
        val sunsetstr = if (sunset != null) android.support.v4.media.MiscUtils.formatTimeInZone(Date.from(sunset.toInstant()), city, Date.from(sunset.toInstant())) else ""
        val moonrisestr = if (moonrise != null) android.support.v4.media.MiscUtils.formatTimeInZone(Date.from(moonrise.toInstant()), city, Date.from(moonrise.toInstant())) else ""
        val moonsetstr = if (moonset != null) android.support.v4.media.MiscUtils.formatTimeInZone(Date.from(moonset.toInstant()), city, Date.from(moonset.toInstant())) else ""

        // Arguments are positional. startTime fills both of the first two time slots, and several
        // slots get fixed values.
        val weather = Now(
            "0",
            startTime,
            startTime,
            sendibleTemD,
            weatherCode,
            precipitationMax,
            "0",
            symbol,
            temperature,
            sendible_temperature,
            dewPoint,
            humidity,
            "",
            sendibleWD,
            windDir,
            "",
            "-",
            visibility,
            sunrisestr,
            sunsetstr,
            moonrisestr,
            moonsetstr,
            false,
            false
        )
        // 返回实例
        return WeatherNow(weather)
    }
}
