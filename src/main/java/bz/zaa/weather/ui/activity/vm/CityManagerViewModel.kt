package bz.zaa.weather.ui.activity.vm

import androidx.lifecycle.MutableLiveData
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.ui.base.BaseViewModel

/** The city manager's state: the cities the last city search found. */
class CityManagerViewModel(
    val cityResults: MutableLiveData<List<CityBean>> = MutableLiveData()
) : BaseViewModel()
