package bz.zaa.weather.work.spiders.utils

import kotlin.math.roundToInt

/** Time zones for coordinates, for city sources whose answers carry none. */
object TimeZoneLookup {

    /**
     * The nautical zone of the longitude (15 degrees an hour) as a GMT offset id, e.g. 37.6 gives
     * "GMT+03:00" and -0.13 gives "GMT+00:00". The latitude does not change it.
     */
    fun getTimeZone(latitude: Double, longitude: Double): String {
        val hours = (longitude / 15).roundToInt().coerceIn(-12, 12)
        return String.format(java.util.Locale.US, "GMT%s%02d:00", if (hours < 0) "-" else "+", kotlin.math.abs(hours))
    }
}
