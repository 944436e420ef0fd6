package bz.zaa.weather.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.weather.db.WeatherCache
import app.weather.lib.utils.AppPrefs
import app.weather.work.spiders.weather.MetNoForecastParser
import app.weather.work.spiders.weather.WeatherNowFactory
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Hourly
import bz.zaa.weather.bean.WeatherData
import bz.zaa.weather.service.WidgetUpdateService

/**
 * The widget update work: loads the widgets' city weather when its cached copy has expired, then
 * redraws the widgets. With the input flag `clockTick` it only redraws.
 */
class WidgetUpdater(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        if (!inputData.getBoolean("clockTick", false)) {
            val city = WidgetUpdateService.widgetCity() ?: return Result.success().also { updater.update(applicationContext) }
            // The weather screen keeps the same copy under the same key; a fresh one is used as it is.
            val key = "weather_" + city.id
            if (WeatherCache.instance.getCache<WeatherData>(key, false) == null) {
                WeatherCache.instance.putCache(key, loadWeather(city) ?: return Result.retry())
            }
        }
        updater.update(applicationContext)
        return Result.success()
    }

    companion object {
        /** What redraws the widgets at once, without waiting for the work. */
        @JvmField
        val updater = WidgetUpdateService

        /**
         * The city's current conditions from the data source chosen in the settings, days and next 24
         * hours from met.no; null when none answers.
         */
        @JvmStatic
        fun loadWeather(city: CityBean): WeatherData? {
            val parser = MetNoForecastParser()
            val data = WeatherData(city = city)
            data.current = WeatherNowFactory().getWeatherNow(city, AppPrefs.provider())?.currently
            data.daily = parser.buildDailyWeather(city)?.daily
            data.hourly = parser.fetchTimeSeries(city).take(24).map {
                val symbol = it.data.next_1_hours?.summary?.symbol_code
                Hourly(it.time, parser.describeSymbol(symbol), parser.iconCodeFor(symbol), it.data.instant.details.air_temperature)
            }
            return if (data.current == null && data.daily == null) null else data
        }
    }
}
