package bz.zaa.weather.bean

import java.io.Serializable

/** The cities a city search found. */
data class SearchCity(val cities: List<CityBean>) : Serializable
