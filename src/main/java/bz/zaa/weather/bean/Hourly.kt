package bz.zaa.weather.bean

import java.io.Serializable

/** One forecast hour of a city. */
data class Hourly(
    val time: String,
    val summary: String,
    val icon: String,
    val temperature: String
) : Serializable
