/*
 * Responds to a drop-down change without reading the chosen value. Index 0 reschedules background
 * work, and any other index re-applies settings.
 */
package app.weather.ui.activity

import app.weather.preference.DropDownPreferenceX
import bz.zaa.weather.work.WorkScheduler

class SettingsIntListener(val activity: SettingsActivity2, val preference: Int)
    : DropDownPreferenceX.DropDownChangeListener {
    override fun onValueChanged(value: String) {
        when (preference) {
            0 -> activity.apply {
                WorkScheduler.schedule(this)
            }
            1 -> activity.applyPreferenceChanges()
            else -> activity.applyPreferenceChanges()
        }
    }
}
