package bz.zaa.weather.bean

import java.io.Serializable

/** What a daily-forecast source returns. */
data class WeatherDaily(val daily: List<Daily>) : Serializable
