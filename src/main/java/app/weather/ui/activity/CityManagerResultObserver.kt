/*
 * Applies city-manager results. Kind 0 copies a non-null list into the activity's city list and
 * refreshes its adapter. Other kinds treat the value as an add result and, when true, post
 * TaskRunnable and finish. Both paths set observer_city_changed.
 */
package app.weather.ui.activity

import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.CityBean

class CityManagerResultObserver(
    val activity: CityManagerActivity,
    val kind: Int,
) : androidx.lifecycle.Observer<Any?> {
    override fun onChanged(t: Any?) {
        when (kind) {
            0 -> {
                val city = t as MutableList<CityBean>?
                if (city != null) {
                    activity.cityList().clear()
                    activity.cityList().addAll(city)
                    activity.cityAdapter?.notifyDataSetChanged()
                    androidx.preference.PreferenceManager.getDefaultSharedPreferences(WeatherApp.context).edit()
                        .putBoolean("observer_city_changed", true).apply()
                }
            }
            else -> {
                val isAdd = t as Boolean
                if (isAdd) {
                    androidx.preference.PreferenceManager.getDefaultSharedPreferences(WeatherApp.context).edit()
                        .putBoolean("observer_city_changed", true).apply()
                    // The runnable is delayed by 0 ms when fastClose is set and by 500 ms
                    // otherwise; finish is called right after posting, so the runnable runs later.
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(TaskRunnable(activity, 0), if (activity.fastClose) 0L else 500L)
                    activity.finish()
                }
            }
        }
    }
}
