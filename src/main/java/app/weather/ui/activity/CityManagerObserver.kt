/*
 * Observes city data for the city manager. Kind 0 saves an emitted city through the view model and
 * sets observer_city_changed in default preferences. Other kinds replace the result rows and
 * redraw the recycler.
 */
package app.weather.ui.activity

import android.view.View
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.ui.activity.vm.SaveCityCoroutine

class CityManagerObserver(
    val activity: CityManagerActivity,
    val kind: Int,
) : androidx.lifecycle.Observer<Any?> {
    override fun onChanged(t: Any?) {
        when (kind) {
            0 -> {
                val city = t as CityBean
                val viewModel = activity.viewModel
                viewModel.launch(SaveCityCoroutine(viewModel, city, null))
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(WeatherApp.context).edit()
                    .putBoolean("observer_city_changed", true).apply()
            }
            else -> {
                val it = t as List<CityBean>
                // An empty emission still makes the recycler visible, and it then shows no rows.
                activity.binding!!.cityRecycler.visibility = View.VISIBLE
                activity.resultList().clear()
                for (i in it) {
                    activity.resultList().add(i)
                }
                activity.adapter?.notifyDataSetChanged()
            }
        }
    }
}
