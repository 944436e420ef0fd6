package bz.zaa.weather.bean

import java.io.Serializable

/** Everything the weather page of one city shows. */
data class WeatherData(
    var city: CityBean? = null,
    var current: Now? = null,
    var daily: List<Daily>? = null,
    var hourly: List<Hourly>? = null,
    var aqi: AQI? = null,
    var radar: List<Radar>? = null,
    var alerts: List<Alert>? = null,
    var geomagnetic: GeoMagnetic? = null
) : Serializable

/** One radar frame: image URL template (`{{mapsize}}`, `{{mapzoom}}`) and its time. */
data class Radar(val image: String, val time: String) : Serializable

/** One weather alert with its colour (`#RRGGBB`). */
data class Alert(val title: String, val description: String, val colorHex: String) : Serializable
