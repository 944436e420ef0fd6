package bz.zaa.weather.ui.activity.vm

import androidx.lifecycle.MutableLiveData
import app.weather.db.WeatherCache
import app.weather.lib.utils.AppPrefs
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.ui.base.BaseViewModel

/** Home's state: the saved cities, the city to show first, and the weather code of the page in front. */
class MainViewModel : BaseViewModel() {

    val cities = MutableLiveData<List<CityBean>>()

    val currentCity = MutableLiveData<CityBean?>()

    val selectCityEvent = MutableLiveData<String>()

    /** Reads the saved cities into [cities]. */
    fun requestCities() {
        launch({ cities.postValue(WeatherCache.instance.getCities()) }, 1)
    }

    fun currentCities() = requestCities()

    /** Posts the city chosen in the settings as the current one, when it is saved. */
    fun getSelectedItem() {
        launch({ currentCity.postValue(WeatherCache.instance.getCity(AppPrefs.getCurrentCityId())) }, 1)
    }
}
