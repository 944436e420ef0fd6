package bz.zaa.weather.ui.activity.vm

import app.weather.db.WeatherCache
import bz.zaa.weather.bean.CityBean
import kotlinx.coroutines.CoroutineScope

/**
 * Saves [city] unless it is saved already, then reports through `cityAdded` whether it was added.
 * The third argument is the continuation slot of the compiled form; it is not used.
 */
class SaveCityCoroutine(
    private val viewModel: CityManagerViewModel,
    private val city: CityBean,
    @Suppress("UNUSED_PARAMETER") completion: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val cache = WeatherCache.instance
        val isNew = cache.getCity(city.id) == null
        if (isNew) {
            cache.saveCity(city)
        }
        viewModel.cities.postValue(cache.getCities().toMutableList())
        viewModel.cityAdded.postValue(isNew)
    }
}
