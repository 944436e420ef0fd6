package bz.zaa.weather.work.spiders.utils

import app.weather.lib.utils.AstroUtils

/**
 * Maps the weather icon codes (1–44) to the weather types of the MIUI weather export:
 * 0 sunny, 1 cloudy, 2 overcast, 3 fog, 7 thunder shower, 8 shower, 10 rain, 12 sleet,
 * 14 snow shower, 16 snow.
 */
object WeatherIconMapper {
    fun miuiWeatherType(icon: String): Int = when (AstroUtils.getWeatherCode(icon.toIntOrNull() ?: 1)) {
        3, 4, 5, 6, 32 -> 1
        7, 8 -> 2
        11 -> 3
        15, 16, 17 -> 7
        12, 13, 14 -> 8
        18 -> 10
        24, 25, 26, 29 -> 12
        19, 20, 21 -> 14
        22, 23 -> 16
        else -> 0
    }
}
