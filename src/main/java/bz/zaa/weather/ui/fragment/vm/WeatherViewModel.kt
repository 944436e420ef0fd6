package bz.zaa.weather.ui.fragment.vm

import androidx.lifecycle.MutableLiveData
import app.weather.db.WeatherCache
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.RemoteMessageListType
import app.weather.work.spiders.weather.MetNoForecastParser
import app.weather.work.spiders.weather.WeatherNowFactory
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Hourly
import bz.zaa.weather.bean.RemoteMessage
import bz.zaa.weather.bean.WeatherData
import bz.zaa.weather.ui.base.BaseViewModel
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicInteger

/** One weather page's state: the city's weather and the remote messages to point at. */
class WeatherViewModel : BaseViewModel() {

    /** The radar camera that is moving; the refresh spinner stays while it is not 0. */
    val currentCameraType = AtomicInteger(0)

    val weatherData = MutableLiveData<WeatherData>()

    val remoteMessages = MutableLiveData<List<RemoteMessage>>()

    /**
     * Shows the cached weather of [city] at once, then loads it from the sources: current
     * conditions, daily and the next 24 hours. [force] skips the cache. A failed load keeps what
     * is shown.
     */
    fun loadWeather(city: CityBean, force: Boolean) {
        val key = "weather_" + city.id
        launch({
            if (!force) {
                WeatherCache.instance.getCache<WeatherData>(key, true)?.let { weatherData.postValue(it) }
            }
            val parser = MetNoForecastParser()
            val data = WeatherData(city = city)
            data.current = WeatherNowFactory().getWeatherNow(city)?.currently
            data.daily = parser.buildDailyWeather(city)?.daily
            data.hourly = parser.fetchTimeSeries(city).take(24).map {
                val symbol = it.data.next_1_hours?.summary?.symbol_code
                Hourly(it.time, parser.describeSymbol(symbol), parser.iconCodeFor(symbol), it.data.instant.details.air_temperature)
            }
            if (data.current == null && data.daily == null) {
                throw IllegalStateException("no weather for " + city.name)
            }
            WeatherCache.instance.putCache(key, data)
            weatherData.postValue(data)
        })
        remoteMessages.postValue(AppPrefs.getString("remote_messages", "").let {
            try {
                Gson().fromJson<List<RemoteMessage>>(it, RemoteMessageListType().type).orEmpty().filter { msg -> msg.isValid() }
            } catch (e: Exception) {
                emptyList()
            }
        })
    }
}
