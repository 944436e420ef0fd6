package bz.zaa.weather.utils

import androidx.preference.PreferenceManager
import bz.zaa.weather.WeatherApp

/**
 * Raises (true) or clears (false) the "observer_units_changed" flag: while it is up, the weather
 * page's next update of a located city also redraws the widgets, then clears it.
 */
class DelayedRefresh(private val unitsChanged: Boolean) : Runnable {
    override fun run() {
        PreferenceManager.getDefaultSharedPreferences(WeatherApp.appContext()).edit()
            .putBoolean("observer_units_changed", unitsChanged).apply()
    }
}
