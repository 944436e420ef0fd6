package bz.zaa.weather.bean

import java.io.Serializable

/** Air quality of a city; values as text. */
data class AQI(
    val aqi: String,
    val provider: String,
    val pm25: String,
    val so2: String,
    val co: String,
    val pm10: String,
    val no2: String,
    val o3: String
) : Serializable
