/*
 * Maps a failed request's exception to a message string; the order of the cases matters, because
 * unknown-host and timeout exceptions are IOExceptions too and must match before the general I/O
 * case.
 */
package bz.zaa.weather.lib.net.exception

import bz.zaa.weather.WeatherApp
import pro.caltalio.miweather8.R
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** The text shown for a failed request. */
object NetworkErrorMessages {
    fun messageOf(throwable: Throwable): String = WeatherApp.context.getString(
        when (throwable) {
            is UnknownHostException -> R.string.network_error_no_connection
            is SocketTimeoutException -> R.string.network_error_timeout
            is IOException -> R.string.network_error_io
            else -> R.string.network_error_unknown
        }
    )
}
