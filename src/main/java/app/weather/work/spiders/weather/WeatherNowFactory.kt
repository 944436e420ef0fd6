package app.weather.work.spiders.weather

import app.weather.lib.utils.FormatUtils
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Now
import bz.zaa.weather.bean.WeatherNow
import bz.zaa.weather.bean.WeatherProvider
import common.MetarLoader
import org.shredzone.commons.suncalc.MoonTimes
import org.shredzone.commons.suncalc.SunTimes

/** The second current-weather source, whose values fill what the signed source lacks: met.no. */
class WeatherNowFactory {

    fun getWeatherNow(city: CityBean): WeatherNow? = MetNoForecastParser().buildNowWeather(city)

    /**
     * The current conditions of [city] from the weather data source [provider] (a
     * [WeatherProvider.providerKey], as the settings store it); null when the source does not
     * answer, e.g. refuses the API key. A source without a client of its own stays on met.no.
     */
    fun getWeatherNow(city: CityBean, provider: String): WeatherNow? = try {
        when (provider) {
            WeatherProvider.ACCUWEATHER.providerKey -> AccuWeatherNowSpider().fetchWeatherNow(city)
            WeatherProvider.FORECA.providerKey -> ForecastNowSpider().fetchWeatherNow(city)
            WeatherProvider.OPENWEATHERMAP.providerKey -> OpenWeatherMapNowSpider().fetchWeatherNow(city)
            WeatherProvider.TWC.providerKey -> WeatherChannelNowSpider().fetchWeatherNow(city)
            // The Java part's aviation weather (awc): the station's METAR, its name kept for the page.
            WeatherProvider.AVIATION_WEATHER.providerKey -> MetarLoader.load(WeatherApp.context, city.id, city.latitude, city.longitude)
                ?.currently?.let { WeatherNow(withAstro(it, city)) }
            else -> getWeatherNow(city)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    companion object {
        /** [now] with today's rise and set of the sun and the moon at [city], in its time zone. */
        fun withAstro(now: Now, city: CityBean): Now {
            val sun = SunTimes.compute().today().oneDay().latitude(city.latitude.toDouble()).longitude(city.longitude.toDouble())
                .timezone(city.timeZone).execute()
            val moon = MoonTimes.compute().today().oneDay().latitude(city.latitude.toDouble()).longitude(city.longitude.toDouble())
                .timezone(city.timeZone).execute()
            return now.copy(
                sunrise = sun.rise?.let { FormatUtils.formatTime(it, city.timeZone) } ?: "",
                sunset = sun.set?.let { FormatUtils.formatTime(it, city.timeZone) } ?: "",
                moonrise = moon.rise?.let { FormatUtils.formatTime(it, city.timeZone) } ?: "",
                moonset = moon.set?.let { FormatUtils.formatTime(it, city.timeZone) } ?: ""
            )
        }
    }
}
