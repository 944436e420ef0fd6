package app.weather.ui.activity

import app.weather.lib.utils.AppPrefs
import app.weather.preference.DropDownPreferenceX
import bz.zaa.weather.utils.LocationPermissionHelper
import app.weather.widget.WidgetUpdateScheduler

/**
 * Value-change listener for the drop-down preferences of [SettingsActivity2].
 * Kind 0 applies the preference changes; any other kind handles the widget location.
 */
class ValueChangeListener(
    val activity: SettingsActivity2,
    val kind: Int,
) : DropDownPreferenceX.DropDownChangeListener {
    /**
     * The changed key is ignored; only kind decides what happens.
     */
    override fun onValueChanged(key: String) {
        when (kind) {
            0 -> {
                activity.applyPreferenceChanges()
            }
            else -> {
                // Permission is requested first; a widget update is requested only when location
                // access is already granted.
                if (!AppPrefs.isLocationGranted()) {
                    LocationPermissionHelper.request(activity)
                } else {
                    WidgetUpdateScheduler.requestUpdate(activity)
                }
            }
        }
    }
}
