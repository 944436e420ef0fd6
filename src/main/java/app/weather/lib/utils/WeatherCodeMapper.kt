package app.weather.lib.utils

/**
 * Maps day weather icon codes (1–32; AstroUtils.getWeatherCode turns a night code, 33–44, into
 * its day code first) to the background effect types of WeatherEffects: 0 clear, 1–3 more and
 * more clouds, 4 fog, 5–7 rain light to heavy, 8 thunder, 9–11 snow light to heavy, 12 sleet;
 * -1 is no effect.
 */
object WeatherCodeMapper {

    fun getEffectType(code: Int): Int = when (code) {
        1, 2, 30, 31 -> 0
        3, 4, 5 -> 1
        6 -> 2
        7, 32 -> 3
        8, 11 -> 4
        13, 14 -> 5
        12 -> 6
        18 -> 7
        15, 16, 17 -> 8
        19, 20, 21 -> 9
        23 -> 10
        22 -> 11
        24, 25, 26, 29 -> 12
        else -> -1
    }

    fun ordinalOf(value: Enum<*>): Int = EnumUtils.ordinal(value)

    /** An empty table for [size] enum constants. */
    fun ordinalArray(size: Int): IntArray = IntArray(size)
}
