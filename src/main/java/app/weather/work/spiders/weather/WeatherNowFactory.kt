package app.weather.work.spiders.weather

import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.WeatherNow

/** The second current-weather source, whose values fill what the signed source lacks: met.no. */
class WeatherNowFactory {

    fun getWeatherNow(city: CityBean): WeatherNow? = MetNoForecastParser().buildNowWeather(city)
}
