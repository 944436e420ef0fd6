package bz.zaa.weather.ui.fragment.vm

import androidx.lifecycle.MutableLiveData
import app.weather.db.WeatherCache
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.RemoteMessageListType
import app.weather.work.spiders.weather.MetNoForecastParser
import app.weather.work.spiders.weather.WeatherNowFactory
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.AQI
import bz.zaa.weather.bean.Alert
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Hourly
import bz.zaa.weather.bean.Radar
import bz.zaa.weather.bean.RemoteMessage
import bz.zaa.weather.bean.WeatherData
import bz.zaa.weather.lib.net.HttpClientHolder
import bz.zaa.weather.ui.base.BaseViewModel
import com.google.gson.Gson
import common.AlertLoader
import common.AqiLoader
import common.BaseUrlClient
import common.RadarLoader
import pro.caltalio.miweather8.structures.CityData
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/** One weather page's state: the city's weather and the remote messages to point at. */
class WeatherViewModel : BaseViewModel() {

    /** The radar camera that is moving; the refresh spinner stays while it is not 0. */
    val currentCameraType = AtomicInteger(0)

    val weatherData = MutableLiveData<WeatherData>()

    val remoteMessages = MutableLiveData<List<RemoteMessage>>()

    /**
     * Shows the cached weather of [city] at once, then loads it from the sources: current
     * conditions from the data source chosen in the settings, daily and the next 24 hours from
     * met.no, air quality, alerts and radar. [force] skips the cache. A failed load (no current
     * conditions, e.g. the source refused the API key) keeps what is shown.
     */
    fun loadWeather(city: CityBean, force: Boolean) {
        val key = "weather_" + city.id
        launch({
            if (!force) {
                WeatherCache.instance.getCache<WeatherData>(key, true)?.let { weatherData.postValue(it) }
            }
            val parser = MetNoForecastParser()
            val data = WeatherData(city = city)
            data.current = WeatherNowFactory().getWeatherNow(city, AppPrefs.provider())?.currently
            data.daily = parser.buildDailyWeather(city)?.daily
            data.hourly = parser.fetchTimeSeries(city).take(24).map {
                val symbol = it.data.next_1_hours?.summary?.symbol_code
                Hourly(it.time, parser.describeSymbol(symbol), parser.iconCodeFor(symbol), it.data.instant.details.air_temperature)
            }
            if (data.current == null) {
                throw IllegalStateException("no weather for " + city.name)
            }
            loadAqiAlertsRadar(city, data)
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

    /**
     * Air quality, alerts and the rain radar's frames of [city], through the loaders of the main
     * screen (base URL /aqi, /alerts, /radar/frames); a kind that does not load stays empty.
     */
    private fun loadAqiAlertsRadar(city: CityBean, data: WeatherData) {
        val context = WeatherApp.appContext()
        val place = CityData().apply {
            latitude = city.latitude
            longitude = city.longitude
        }
        val loaded = pro.caltalio.miweather8.structures.WeatherData(
            city.id, city.timeZone, AppPrefs.provider(), System.currentTimeMillis(), city.name, context
        )
        if (AqiLoader.load(context, loaded, place)) {
            data.aqi = loaded.aqi.let { AQI(it.aqi, it.spot, it.pm25, it.so2, it.co, it.pm10, it.no2, it.o3) }
        }
        if (AlertLoader.load(context, loaded, place)) {
            data.alerts = loaded.alerts.filterIsInstance<pro.caltalio.miweather8.structures.Alert>().map {
                Alert(it.description, it.detail, ALERT_COLORS[it.level] ?: "#FFFFFF")
            }
        }
        val frames = RadarLoader(place).loadFrames(
            BaseUrlClient.place(city.latitude, city.longitude) + "&layer=rain", RadarLoader.Result()
        )
        data.radar = frames?.map {
            val time = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(it.timeString)
            Radar(
                HttpClientHolder.baseUrl().trimEnd('/') + it.imagePath,
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(time!!)
            )
        }
    }

    companion object {
        /** The alerts' colour levels (Alert.LEVEL_INDEX) as the ticker's colours. */
        val ALERT_COLORS = mapOf(
            "Yellow" to "#FFD600", "Blue" to "#2979FF", "Orange" to "#FF9100", "Red" to "#D50000", "White" to "#FFFFFF"
        )
    }
}
