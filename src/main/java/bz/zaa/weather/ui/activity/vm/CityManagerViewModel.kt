package bz.zaa.weather.ui.activity.vm

import androidx.lifecycle.MutableLiveData
import app.weather.db.WeatherCache
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.ui.base.BaseViewModel
import java.util.concurrent.atomic.AtomicInteger

/**
 * The city manager's state: the cities the last city search found, the saved cities, the city
 * picked from the results and whether it was added.
 */
class CityManagerViewModel(
    val cityResults: MutableLiveData<List<CityBean>> = MutableLiveData()
) : BaseViewModel() {

    /** Searches still running; the loading state ends when the last one is done. */
    val pendingCount = AtomicInteger(0)

    val cities = MutableLiveData<MutableList<CityBean>>()

    val selectedCity = MutableLiveData<CityBean>()

    val cityAdded = MutableLiveData<Boolean>()

    fun searchCity(keyword: String) {
        pendingCount.incrementAndGet()
        launch({
            try {
                SearchCityCoroutine(keyword, this@CityManagerViewModel).execute()
            } finally {
                pendingCount.decrementAndGet()
            }
        })
    }

    fun loadCities() {
        launch({ cities.postValue(WeatherCache.instance.getCities().toMutableList()) }, 1)
    }

    /** Stores [list] as the saved cities, in its order. */
    fun saveCities(list: List<CityBean>) {
        launch({ UpdateCitiesCoroutine(list.toList()).execute() }, 1)
    }
}
