package bz.zaa.weather.bg.bean

/** A background of home: the weather code whose effect it shows (0: the page's own weather) and its name. */
data class WeatherBgItem(val id: Int, val name: String)
