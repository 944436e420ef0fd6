/*
 * Builds the current conditions for a city from a remote service. fetchWeatherJson makes two
 * signed requests: the first turns the coordinates into a location id, and the second fetches the
 * conditions object for that id. fetchWeatherNow reads the "response" object from that JSON and
 * fills gaps from the WeatherNow that WeatherNowFactory gives for the same city. It also computes
 * today's sun and moon rise and set times locally and packs everything as strings into Now.
 * IsNight, getIconCode and getWeatherDescription turn the numeric cloud-cover and phenomenon codes
 * into an icon code and localized text, and any exception inside fetchWeatherNow yields null.
 */
package app.weather.work.spiders.weather

import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Now
import bz.zaa.weather.bean.WeatherNow
import bz.zaa.weather.lib.extension.roundTo
import bz.zaa.weather.lib.net.NetClient
import bz.zaa.weather.lib.remoteconfig.JsonUtils
import app.weather.lib.utils.FormatUtils
import bz.zaa.weather.work.spiders.weather.utils.SignedRequestBuilder
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.shredzone.commons.suncalc.MoonTimes
import org.shredzone.commons.suncalc.SunTimes
import pro.caltalio.miweather8.R

class WeatherNowFetcher {

    // Looks up the location id for the coordinates, then requests the current conditions for it
    @Throws(JSONException::class)
    fun fetchWeatherJson(city: CityBean): JSONObject? {
        val language = getSupportedLanguage()
        // The lookup request is built with id 0, and the id found in its reply goes into the
        // second builder.
        val builder1 = SignedRequestBuilder(0)
        builder1.addParam("v", "6")
        builder1.addParam("l", com.vungle.warren.utility.d.o(language.toByteArray()))
        builder1.addParam("g", com.vungle.warren.utility.d.o("${city.latitude},${city.longitude}".toByteArray()))
        val sr1 = builder1.build()
        val text1 = NetClient.fetchText(sr1, null, null, false, 30)

        // If the body parses to anything other than a JSONArray, the cast throws
        // ClassCastException; this is not declared here and is caught by fetchWeatherNow.
        val root1 = if (text1 != null) JsonUtils.parseJson(text1) as JSONArray else null
        // Only the first match is used. A failed fetch or an empty array leaves the id at 0, and
        // the second request is still sent with that id.
        val locationId: Int = if (root1 != null && root1.length() > 0) {
            root1.getJSONObject(0).getInt("id")
        } else 0

        val builder2 = SignedRequestBuilder(locationId)
        builder2.addParam("v", "6")
        builder2.addParam("l", com.vungle.warren.utility.d.o(getSupportedLanguage().toByteArray()))
        builder2.addParam("fields", "a")
        val sr2 = builder2.build()
        // A failed conditions request ends with null, with no retry.
        val text2 = NetClient.fetchText(sr2, null, null, false, 30)
            ?: return null
        return JsonUtils.parseJson(text2) as JSONObject
    }

    fun fetchWeatherNow(city: CityBean): WeatherNow? {
        try {
            // A null reply returns before the factory is consulted.
            val root = fetchWeatherJson(city) ?: return null
            // This result is only a fallback source for wind, pressure, UV index, visibility and
            // dew point; it may be null, so every read goes through safe calls.
            val weather = WeatherNowFactory().getWeatherNow(city)
            val currentObj = root.getJSONObject("response")

            //Температура
            val temperature: String = currentObj.getJSONObject("temperature").getString("c")
            // Values stay as the raw strings of the "c" fields. A missing key throws, which
            // abandons the whole result.
            val apparentTemperature: String = currentObj.getJSONObject("feel_temperature").getString("c")

            //Влажность
            val humidity: String = currentObj.getString("humidity")
            //Давление
            var pressure: String = currentObj.getJSONObject("pressure").getString("mbar")
            // Ветер
            val windDirection: String = currentObj.getString("wind_direction")
            // round to 2 decimal places
            var windSpeed: Double = roundTo(currentObj.getJSONObject("wind_velocity").getString("ms").toDouble(), 2)
            val cloudCover: Int = currentObj.getJSONObject("cloud_cover").getInt("code")

            // A positive phenomenon code overrides cloud cover in both the icon and the
            // description.
            val phenomenon: Int = currentObj.getJSONObject("phenomenon").getInt("code")

            // Время последнего обновления
            val lastUpdate: ZonedDateTime = ZonedDateTime.ofInstant(
                Instant.ofEpochMilli(currentObj.getLong("last") * 1000), ZoneId.of(city.timeZone)
            )
            // "last" is in epoch seconds, so it is multiplied by 1000 before being shown as ISO
            // date-time text with the city's offset.
            val timestamp: String = lastUpdate.toOffsetDateTime().format(DateTimeFormatter.ISO_DATE_TIME)

            // Changing the zone does not move the instant, so this equals last times 1000: last 5
            // gives "5000".
            val unixtime: String = lastUpdate.toOffsetDateTime().toInstant().toEpochMilli().toString()

            //Осадки
            var precipitation: String = currentObj.getJSONObject("archive").getJSONObject("pr").optString("mm", "0")
            // The default "0" applies only when "mm" is absent. The literal "null" check below
            // covers a JSON null, which optString returns as that text.
            val snowfall: String = currentObj.getJSONObject("archive").getJSONObject("sss").optString("mm", "0")
            // Snowfall is used only when the rain value is empty or "null". An absent "pr" "mm"
            // key already yields "0", so, for example, a missing rain value with snowfall "1.2"
            // still reports "0".
            precipitation = if (!precipitation.isNullOrEmpty() && precipitation != "null") {
                precipitation
            } else if (!snowfall.isNullOrEmpty() && snowfall != "null") {
                snowfall
            } else {
                "0"
            }
            // Probability and type are the same for every result, and "rain" is reported even when
            // snowfall supplied the amount.
            val precipitationProbability: String = "0"

            val precipitationType: String = "rain"

            // A missing "km" yields "11", which the check further down then replaces with the
            // factory's visibility.
            var visibility: String = currentObj.getJSONObject("archive").getJSONObject("horizontal_v").optString("km", "11")
            if (visibility.isNullOrEmpty() || visibility == "null") {
                visibility = JsonUtils.convertDistance(11.0).toString()
            }

            // implausible wind speed or pressure is replaced with the other source's values
            if (windSpeed > 255.0 || pressure.toDouble() < 10.0) {
                // Any wind above 255 reaches this inner test and is replaced. A wind of 252 is
                // replaced only when low pressure opened the outer block, e.g. pressure 5.
                if (windSpeed > 250.0) {
                    // 2.0 stays when the factory has no wind speed or its value fails to convert.
                    windSpeed = 2.0
                    val previousWindSpeed = weather?.currently?.windSpeed
                    if (previousWindSpeed != null) {
                        try {
                            windSpeed = previousWindSpeed.toDouble()
                        } catch (_: Exception) {
                        }
                    }
                }
                if (pressure.toDouble() < 10.0) {
                    // Pressure below 10 takes the factory value, or "996" when there is none.
                    pressure = weather?.currently?.pressure ?: "996"
                }
            }

            // The UV index comes only from the factory result, and is "0" when that is absent.
            var uvIndex: String = "0"
            if (uvIndex == "0") {
                uvIndex = weather?.currently?.uvIndex ?: "0"
            }

            // Only the exact text "11" triggers the fallback, so a value set by convertDistance is
            // kept unless it equals "11".
            if (visibility == "11") {
                visibility = weather?.currently?.visibility ?: "11"
            }

            // The dew point comes only from the factory, and is an empty string when unavailable.
            val dewPoint: String = weather?.currently?.dewPoint ?: ""

            // oneDay limits the search to the day that today() starts, so rise or set can be null
            // when the sun does not cross the horizon that day.
            val sunParameters = SunTimes.compute() as org.shredzone.commons.suncalc.util.BaseBuilder<*>
            sunParameters.today()
            val sunTimes = (sunParameters as SunTimes.Parameters)
                .oneDay().latitude(city.latitude.toDouble()).longitude(city.longitude.toDouble())
                .timezone(city.timeZone).execute() as SunTimes

            /// данные по Луне
            val moonParameters = MoonTimes.compute() as org.shredzone.commons.suncalc.util.BaseBuilder<*>
            // The same one-day search for the moon, which can also yield a null rise or set.
            moonParameters.today()
            val moonTimes = (moonParameters as MoonTimes.Parameters)
                .oneDay().latitude(city.latitude.toDouble()).longitude(city.longitude.toDouble())
                .timezone(city.timeZone).execute() as MoonTimes

            val weatherDescription = getWeatherDescription(cloudCover, phenomenon)
            // Day or night is judged from the current clock time, not from lastUpdate.
            val weatherSvg = getIconCode(cloudCover, phenomenon, IsNight(city, sunTimes))
            // Null rise or set times become empty strings rather than failing.
            val sunriseTime: String = if (sunTimes.rise != null) FormatUtils.formatIsoWithZone(sunTimes.rise!!, city.timeZone) else ""
            val sunsetTime: String = if (sunTimes.set != null) FormatUtils.formatIsoWithZone(sunTimes.set!!, city.timeZone) else ""
            val moonriseTime: String = if (moonTimes.rise != null) FormatUtils.formatIsoWithZone(moonTimes.rise!!, city.timeZone) else ""
            val moonsetTime: String = if (moonTimes.set != null) FormatUtils.formatIsoWithZone(moonTimes.set!!, city.timeZone) else ""

            // Arguments are positional and must match Now's constructor order; timestamp fills two
            // consecutive slots.
            val nowWeather = Now(
                    unixtime,
                    timestamp,
                    timestamp,
                    weatherDescription,
                    weatherSvg,
                    precipitation,
                    precipitationProbability,
                    precipitationType,
                    temperature,
                    apparentTemperature,
                    dewPoint,
                    humidity,
                    pressure,
                    windSpeed.toString(),
                    windDirection,
                    cloudCover.toString(),
                    uvIndex,
                    visibility,
                    sunriseTime,
                    sunsetTime,
                    moonriseTime,
                    moonsetTime,
                    false,
                    false
            )

            val result = WeatherNow(
                    nowWeather
            )

            val requestedData: String = root.toString()
            val dataResponse: String = result.toString()

            return result
        } catch (ex: Exception) {
            // Network, parsing and missing-field failures all end as the same null, with only a
            // printed stack trace.
            ex.printStackTrace();
            return null
        }
    }

    // расчет дня и ночи по фактическому времени
    fun IsNight(city: CityBean, sunTimes: SunTimes): Boolean {
        // Only times of day are compared: rise and set are formatted in the city zone, parsed
        // back, and reduced to LocalTime.
        return try {
            val dateFormat: DateTimeFormatter = DateTimeFormatter.ISO_DATE_TIME

            val sunrise: LocalTime = LocalDateTime.parse(
                    FormatUtils.formatIsoWithZone(sunTimes.rise!!, city.timeZone),
                    dateFormat
            ).toLocalTime()
            val sunset: LocalTime = LocalDateTime.parse(
                    FormatUtils.formatIsoWithZone(sunTimes.set!!, city.timeZone),
                    dateFormat
            ).toLocalTime()
            val creationDate = ZonedDateTime.now(ZoneId.of(city.timeZone)).toLocalTime()
            // Night means before sunrise or after sunset. For example, 05:00 with sunrise 06:10
            // gives true, and 12:00 gives false. A null rise or set throws on !!, and that or any
            // parse error returns false, which counts as day.
            creationDate.toNanoOfDay() < sunrise.toNanoOfDay() || creationDate.toNanoOfDay() > sunset.toNanoOfDay()
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
    }

    fun getIconCode(cloudCover: Int, phenomenon: Int, isNight: Boolean): String {
        // Separate day and night icons exist only for phenomenon codes 0, 1, 3 and 4; unknown
        // codes map to "1".
        val code = when (phenomenon) {
            0    -> if (isNight) "43" else "20"
            1    -> if (isNight) "44" else "23"
            2, 12    -> "22"
            3    -> if (isNight) "39" else "14"
            4    -> if (isNight) "40" else "13"
            5    -> "18"
            6    -> "25"
            7    -> "29"
            8    -> "26"
            9    -> "15"
            10, 13   -> "11"
            11   -> "12"
            else -> "1"
        }

        // Only positive codes return here. 0 and negative codes fall through to cloud cover, so
        // phenomenon 0 with cloud cover 2 at night gives "38".
        if (phenomenon>0) {       //осадки
            return code
        }

        // Cloud cover 0 and any unknown value get the clear-sky icon, "33" at night or "1" by day.
        val code2 = when (cloudCover) {
            1    -> if (isNight) "34" else "2"
            2    -> if (isNight) "38" else "6"
            3    -> "7"
            4    -> "8"
            else -> if (isNight) "33" else "1"
        }

        return code2
    }

    fun getWeatherDescription(cloudCover: Int, phenomenon: Int): String {
        // The same positive gate as getIconCode: phenomenon 9 gives the thunderstorm text whatever
        // the cloud cover, and codes above 13 give the not-available text.
        if (phenomenon>0) {       //осадки
            return when (phenomenon) {
                0  -> WeatherApp.getContext().getString(R.string.weather_lightsnowshowers)
                1  -> WeatherApp.getContext().getString(R.string.weather_snowflurries)
                2  -> WeatherApp.getContext().getString(R.string.weather_snow)
                3  -> WeatherApp.getContext().getString(R.string.weather_lightrain)
                4  -> WeatherApp.getContext().getString(R.string.weather_rain)
                5  -> WeatherApp.getContext().getString(R.string.weather_rainshowers)
                6  -> WeatherApp.getContext().getString(R.string.weather_sleet)
                7  -> WeatherApp.getContext().getString(R.string.weather_rainandsnow)
                8  -> WeatherApp.getContext().getString(R.string.weather_snowandsleet)
                9  -> WeatherApp.getContext().getString(R.string.weather_tstorms)
                10  -> WeatherApp.getContext().getString(R.string.weather_foggy)
                11  -> WeatherApp.getContext().getString(R.string.weather_drizzle)
                12 -> WeatherApp.getContext().getString(R.string.weather_blizzard)
                13 -> WeatherApp.getContext().getString(R.string.weather_fog)
                else -> WeatherApp.getContext().getString(R.string.weather_notavailable)
            }
        }

        // Cloud-cover codes 0 to 4 have their own text, and any other value gets weather_clear.
        return when (cloudCover) {
            0 -> WeatherApp.getContext().getString(R.string.weather_clearsky)
            1 -> WeatherApp.getContext().getString(R.string.weather_partlycloudy)
            2 -> WeatherApp.getContext().getString(R.string.weather_mostlycloudy)
            3 -> WeatherApp.getContext().getString(R.string.weather_cloudy)
            4 -> WeatherApp.getContext().getString(R.string.weather_overcast)
            else -> WeatherApp.getContext().getString(R.string.weather_clear)
        }
    }

    fun getSupportedLanguage(): String {
        val lang = Locale.getDefault().language
        // Only these four languages are sent; any other default, such as "de", falls back to "en".
        return if (listOf("ru", "uk", "en", "tr").contains(lang)) lang else "en"
    }
}
