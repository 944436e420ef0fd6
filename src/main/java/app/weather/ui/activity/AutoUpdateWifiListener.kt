/*
 * Saves the switch state as the Wi-Fi-only auto-update preference, then calls
 * WorkScheduler.schedule, so any rescheduling runs after the new value is stored.
 */
package app.weather.ui.activity

import android.widget.CompoundButton
import app.weather.lib.utils.AppPrefs
import bz.zaa.weather.work.WorkScheduler

class AutoUpdateWifiListener(private val settingsActivity: SettingsActivity2) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        AppPrefs.putBoolean("key_auto_update_wifi_only", isChecked)
        WorkScheduler.schedule(settingsActivity)
    }
}
