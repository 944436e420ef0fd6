package app.weather.lib.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Device traits and system settings pages. */
object DeviceUtils {

    /** A screen of at least 600dp on its shorter side. */
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /** Opens the system page of this app, where its battery and background limits are set. */
    fun openSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
