package app.weather.lib.utils

import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Now
import java.time.OffsetDateTime

/** Day and night from weather icon codes (33–44 are the night icons) and from sun times. */
object AstroUtils {

    private val nightToDay = mapOf(
        33 to 1, 34 to 2, 35 to 3, 36 to 4, 37 to 5, 38 to 6,
        39 to 14, 40 to 13, 41 to 17, 42 to 16, 43 to 20, 44 to 23
    )

    fun isDay(code: Int): Boolean = code !in nightToDay

    /** The day icon code of a night code; day codes stay as they are. */
    fun getWeatherCode(code: Int): Int = nightToDay[code] ?: code

    /** The night sky (moon and stars) is shown for night codes. */
    fun shouldShowAstro(code: Int): Boolean = !isDay(code)

    /**
     * Whether it is night in [city] now: before today's sunrise or after its sunset as [now]
     * gives them (ISO with offset); without those times, from the icon code.
     */
    fun astro(city: CityBean, now: Now): Boolean = try {
        val current = OffsetDateTime.now()
        current.isBefore(OffsetDateTime.parse(now.sunrise)) || current.isAfter(OffsetDateTime.parse(now.sunset))
    } catch (e: Exception) {
        shouldShowAstro(now.icon.toIntOrNull() ?: 1)
    }
}
