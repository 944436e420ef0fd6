package bz.zaa.weather.bean

import java.io.Serializable

/** One forecast day of a city; every value is text as the sources give it. */
data class Daily(
    val time: String,
    val timeLocal: String,
    val timeRaw: String,
    val summary: String,
    val icon: String,
    val precipIntensity: String,
    val precipProbability: String,
    val precipType: String,
    val temperatureHigh: String,
    val temperatureLow: String,
    val windSpeed: String,
    val windBearing: String,
    val sunrise: String,
    val sunset: String,
    val moonrise: String,
    val moonset: String,
    val isPolarDay: Boolean,
    val isPolarNight: Boolean
) : Serializable
