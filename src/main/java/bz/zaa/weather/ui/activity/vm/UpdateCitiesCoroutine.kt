/*
 * Replaces the stored cities: it first clears the city and weather tables, then saves each given
 * city in list order.
 */
package bz.zaa.weather.ui.activity.vm

import bz.zaa.weather.bean.CityBean
import app.weather.db.WeatherCache

class UpdateCitiesCoroutine(private val cities: List<CityBean>) {
    fun execute() {
        WeatherCache.instance.apply {
            cityDao.deleteAll()
            weatherMiuiDao.deleteAll()
        }
        cities.forEach {
            WeatherCache.instance.saveCity(it)
        }
    }
}
