package bz.zaa.weather.bean

import java.io.Serializable

/** Current conditions of a city; every value is text as the sources give it. */
data class Now(
    val time: String,
    val timeLocal: String,
    val timeRaw: String,
    val summary: String,
    val icon: String,
    val precipIntensity: String,
    val precipProbability: String,
    val precipType: String,
    val temperature: String,
    val apparentTemperature: String,
    val dewPoint: String,
    val humidity: String,
    val pressure: String,
    val windSpeed: String,
    val windBearing: String,
    val cloudCover: String,
    val uvIndex: String,
    val visibility: String,
    val sunrise: String,
    val sunset: String,
    val moonrise: String,
    val moonset: String,
    val isPolarDay: Boolean,
    val isPolarNight: Boolean
) : Serializable
