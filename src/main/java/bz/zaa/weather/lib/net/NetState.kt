/*
 * Models a network request's state: idle, loading with a message, or failed with an error message.
 */
package bz.zaa.weather.lib.net

import bz.zaa.weather.WeatherApp
import pro.caltalio.miweather8.R

sealed class NetState {
    object Idle : NetState()
    class Loading(var message: String = WeatherApp.context.resources.getString(R.string.wait)) :
        NetState()

    class Error(val message: String) : NetState()
}
