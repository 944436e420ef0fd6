package app.weather.lib.utils

import android.content.Context

/** [DeviceUtils] under the names the settings screens use. */
object UiUtils {
    fun isTablet(context: Context): Boolean = DeviceUtils.isTablet(context)

    fun openAppSettings(context: Context) = DeviceUtils.openSettings(context)
}
