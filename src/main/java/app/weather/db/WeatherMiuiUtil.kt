/*
 * Fills the WeatherMiui table for one city from weather already in WeatherCache. Each call starts
 * an IO coroutine that waits 800 ms and then reads four entries: current conditions, AQI,
 * geomagnetic Kp values and the daily forecast. Row day 0 joins the current conditions with the
 * first forecast day's low and high. Each later forecast day becomes its own row, which takes
 * pressure, humidity, UV, AQI and Kp from day 0. Rows are written only when a daily forecast is
 * cached. Expired cache entries are skipped, because every read passes ignoreDeadline false.
 */
package app.weather.db

import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.AQI
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Daily
import bz.zaa.weather.bean.GeoMagnetic
import bz.zaa.weather.bean.KpIndex
import bz.zaa.weather.bean.Now
import bz.zaa.weather.db.entity.WeatherMiui
import app.weather.lib.utils.FormatUtils
import bz.zaa.weather.work.spiders.utils.WeatherIconMapper
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object WeatherMiuiUtil {

    /**
     * 延迟片刻后在 IO 线程把缓存的天气数据写入 WeatherMiui 表
     */
    @JvmStatic
    fun updateContentProvider(city: CityBean) {
        // Each call starts a fresh scope that nothing cancels, and the catch below only logs
        // failures, so callers get no signal.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                // The coroutine waits 800 ms before it reads the cache.
                delay(800)
                val topData = WeatherMiui()
                val weathers: MutableList<WeatherMiui> = ArrayList()
                topData.city_id = city.id
                topData.city_name = city.name


                // 实况
                val now: Now? = WeatherCache.getInstance().getCache("now_" + city.id, false)
                if (now != null) {
                    topData.day = 0
                    topData.timestamp = now.time
                    // The icon is parsed as an Int. A non-numeric icon throws, the outer catch
                    // logs it, and no rows are written for this call.
                    topData.weather_type = now.icon.toInt()
                    topData.mi_weather_type = WeatherIconMapper.miuiWeatherType(now.icon)
                    topData.description = now.summary
                    // The value goes through Float, and Math.rint then rounds half to even: 21.5
                    // becomes 22 and 22.5 becomes 22.
                    topData.temperature = Math.rint(now.temperature.toFloat().toDouble()).toInt()
                    topData.temperature_feel =
                        Math.rint(now.apparentTemperature.toFloat().toDouble()).toInt()
                    topData.pressure = Math.rint(now.pressure.toFloat().toDouble()).toInt()
                    topData.humidity = Math.rint(now.humidity.toFloat().toDouble()).toInt()
                    topData.uv_index = now.uvIndex.toInt()
                    topData.precip_probability =
                        Math.rint(now.precipProbability.toFloat().toDouble()).toInt()
                    topData.precip_amount = now.precipIntensity
                    val windSpeed = FormatUtils.formatWindSpeed(now.windSpeed)
                    val windSpeedWithUnit = FormatUtils.formatWindSpeedWithUnit(WeatherApp.getContext(), now.windSpeed)
                    val windDirection = FormatUtils.getWindDirectionName(WeatherApp.getContext(), now.windBearing)
                    val windDesc = "$windDirection, $windSpeedWithUnit"
                    topData.wind_speed = windSpeed
                    topData.wind_dir = windDirection
                    topData.wind = windDesc
                    val sunrise = FormatUtils.formatTime24(now.sunrise)
                    val sunset = FormatUtils.formatTime24(now.sunset)
                    topData.sunrise = sunrise
                    // The formatted time is split at ":". For a result like "06:45" this gives 6
                    // hours and 45 minutes, and a result without ":" throws.
                    topData.sunrise_hours = sunrise.split(":")[0].toInt()
                    topData.sunrise_minutes = sunrise.split(":")[1].toInt()
                    topData.sunset = sunset
                    topData.sunset_hours = sunset.split(":")[0].toInt()
                    topData.sunset_minutes = sunset.split(":")[1].toInt()
                }

                // aqi
                val aqi: AQI? = WeatherCache.getInstance().getCache("aqi_" + city.id, false)
                if (aqi != null) {
                    topData.aqi_index = aqi.aqi.toInt()
                }

                // 地磁
                val geoMagnetic: GeoMagnetic? = WeatherCache.getInstance().getCache("geomagnetic", false)
                if (geoMagnetic != null) {
                    val kpList = geoMagnetic.kpIndexList
                    val kpIndexes: MutableList<KpIndex> = ArrayList()
                    for (kpIndex in kpList) {
                        // Entries that haven't expired are kept in list order. The first of them
                        // supplies kp_index, and if none is left, kp_index is not set.
                        if (!kpIndex.isExpired) {
                            kpIndexes.add(kpIndex)
                        }
                    }
                    kpIndexes.firstOrNull()?.let { topData.kp_index = it.kp }
                }

                // 根据天气预报数据填充数据库
                val dailyList: List<Daily>? = WeatherCache.getInstance().getCache("daily_" + city.id, false)
                // topData joins the list only at index 0 of this loop. A missing or empty forecast
                // therefore inserts nothing, even when current conditions were read.
                if (dailyList != null) {
                    for (i in dailyList.indices) {
                        val daily = dailyList[i]
                        // Index 0 counts as today and gives only the daily low and high to the
                        // current-conditions row.
                        if (i == 0) {
                            topData.temperature_min =
                                Math.rint(daily.temperatureLow.toFloat().toDouble())
                                    .toInt() // 最低温度
                            topData.temperature_max =
                                Math.rint(daily.temperatureHigh.toFloat().toDouble())
                                    .toInt() // 最高温度
                            weathers.add(topData)
                        } else {
                            // 预报
                            val weather = WeatherMiui()
                            weather.city_id = topData.city_id
                            weather.city_name = topData.city_name
                            // The day number is the list index, so the third forecast entry is
                            // stored as day 2.
                            weather.day = i
                            weather.timestamp = daily.time
                            weather.weather_type = daily.icon.toInt()
                            weather.mi_weather_type = WeatherIconMapper.miuiWeatherType(daily.icon)
                            weather.description = daily.summary
                            // A forecast row stores the daily high as its temperature, its felt
                            // temperature and its maximum.
                            weather.temperature =
                                Math.rint(daily.temperatureHigh.toFloat().toDouble())
                                    .toInt() // 实况温度
                            weather.temperature_feel =
                                Math.rint(daily.temperatureHigh.toFloat().toDouble())
                                    .toInt() // 体感温度
                            weather.temperature_min =
                                Math.rint(daily.temperatureLow.toFloat().toDouble())
                                    .toInt() // 最低温度
                            weather.temperature_max =
                                Math.rint(daily.temperatureHigh.toFloat().toDouble())
                                    .toInt() // 最高温度
                            // These come from day 0. If current conditions or AQI were missing,
                            // every forecast row carries the same defaults.
                            weather.pressure = topData.pressure
                            weather.humidity = topData.humidity
                            weather.uv_index = topData.uv_index
                            weather.aqi_index = topData.aqi_index
                            weather.kp_index = topData.kp_index
                            weather.precip_probability =
                                Math.rint(daily.precipProbability.toFloat().toDouble()).toInt()
                            weather.precip_amount = daily.precipIntensity
                            val windSpeed2 = FormatUtils.formatWindSpeed(daily.windSpeed)
                            val windSpeedWithUnit2 = FormatUtils.formatWindSpeedWithUnit(WeatherApp.getContext(), daily.windSpeed)
                            val windDirection2 = FormatUtils.getWindDirectionName(WeatherApp.getContext(), daily.windBearing)
                            val windDesc2 = "$windDirection2, $windSpeedWithUnit2"
                            weather.wind_speed = windSpeed2
                            weather.wind_dir = windDirection2
                            weather.wind = windDesc2
                            val sunrise2 = FormatUtils.formatTime24(daily.sunrise)
                            val sunset2 = FormatUtils.formatTime24(daily.sunset)
                            weather.sunrise = sunrise2
                            weather.sunrise_hours = sunrise2.split(":")[0].toInt()
                            weather.sunrise_minutes = sunrise2.split(":")[1].toInt()
                            weather.sunset = sunset2
                            weather.sunset_hours = sunset2.split(":")[0].toInt()
                            weather.sunset_minutes = sunset2.split(":")[1].toInt()
                            weathers.add(weather)
                        }
                    }
                }
                // Rows are inserted one at a time, and whether a row with the same city and day
                // gets replaced depends on weatherMiuiDao.insert.
                for (weather in weathers) {
                    WeatherCache.getInstance().weatherMiuiDao.insert(weather)
                }
            } catch (e: Exception) {
                Log.w("WeatherMiuiUtil", "updateContentProvider failed for city " + city.id, e)
            }
        }
    }

}
