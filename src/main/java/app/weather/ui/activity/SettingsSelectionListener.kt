/*
 * Responds to drop-down changes by preference index. Index 0 either asks for location permission
 * or requests a widget update. Index 1 queues a delayed refresh and requests a widget update.
 * Other indexes re-apply settings.
 */
package app.weather.ui.activity

import android.os.Handler
import android.os.Looper
import app.weather.lib.utils.AppPrefs
import app.weather.preference.DropDownPreferenceX
import bz.zaa.weather.utils.DelayedRefresh
import bz.zaa.weather.utils.LocationPermissionHelper
import app.weather.widget.WidgetUpdateScheduler

class SettingsSelectionListener(val activity: SettingsActivity2, val preference: Int)
    : DropDownPreferenceX.DropDownChangeListener {
    override fun onValueChanged(value: String) {
        when (preference) {
            0 -> activity.apply {
                // The widget update is requested only when auto-locate is already enabled;
                // otherwise the permission request is made instead.
                if (!AppPrefs.isAutoLocateEnabled()) LocationPermissionHelper.requestPermission(this)
                else WidgetUpdateScheduler.requestUpdate(this)
            }
            1 -> activity.apply {
                // The refresh runs 200 ms later on the main thread, while the widget update on the
                // next line is requested straight away.
                Handler(Looper.getMainLooper()).postDelayed(DelayedRefresh(true),200)
                WidgetUpdateScheduler.requestUpdate(this)
            }
            2 -> activity.applyPreferenceChanges()
            else -> activity.applyPreferenceChanges()
        }
    }
}
