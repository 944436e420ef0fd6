package bz.zaa.weather.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.weather.db.WeatherCache
import bz.zaa.weather.bean.Daily
import bz.zaa.weather.bean.Now
import bz.zaa.weather.service.WidgetUpdateService
import app.weather.work.spiders.weather.MetNoForecastParser
import app.weather.work.spiders.weather.WeatherNowFactory

/**
 * The widget update work: loads the widgets' city weather when its cached copy has expired, then
 * redraws the widgets. With the input flag `clockTick` it only redraws.
 */
class WidgetUpdater(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        if (!inputData.getBoolean("clockTick", false)) {
            val city = WidgetUpdateService.widgetCity() ?: return Result.success().also { updater.update(applicationContext) }
            val cache = WeatherCache.getInstance()
            // Data loaded by the weather screen for the same city is used while it is fresh.
            if (cache.getCache<Now>("now_" + city.id, false) == null) {
                val now = WeatherNowFactory().getWeatherNow(city)?.currently ?: return Result.retry()
                cache.putCache("now_" + city.id, now)
            }
            if (cache.getCache<List<Daily>>("daily_" + city.id, false) == null) {
                MetNoForecastParser().buildDailyWeather(city)?.let { cache.putCache("daily_" + city.id, ArrayList(it.daily)) }
            }
        }
        updater.update(applicationContext)
        return Result.success()
    }

    companion object {
        /** What redraws the widgets at once, without waiting for the work. */
        @JvmField
        val updater = WidgetUpdateService
    }
}
