package bz.zaa.weather.bean

import java.io.Serializable

/** What a current-weather source returns. */
data class WeatherNow(val currently: Now?) : Serializable
