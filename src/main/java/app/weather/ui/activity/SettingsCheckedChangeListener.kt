/*
 * Saves a switch's new state to the preference chosen by the preference index, then refreshes
 * whatever depends on it. Indexes 0 and 2 re-apply settings, and 1 reschedules background work.
 * Any other index stores a per-widget date flag and redraws the widget preview.
 */
package app.weather.ui.activity

import android.widget.CompoundButton
import app.weather.lib.utils.AppPrefs
import bz.zaa.weather.ui.base.BaseActivity
import app.weather.widget.AppWidgetConfigActivity
import app.weather.widget.WidgetPrefs
import bz.zaa.weather.work.WorkScheduler

class SettingsCheckedChangeListener(val activity: BaseActivity<*>, val preference: Int)
    : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
        when (preference) {
            0 -> activity.apply {
                AppPrefs.setBoolean("key_notification", checked)
                (this as SettingsActivity2).applyPreferenceChanges()
            }
            1 -> activity.apply {
                AppPrefs.setBoolean("key_auto_update_weather", checked)
                WorkScheduler.schedule(this)
            }
            2 -> activity.apply {
                AppPrefs.setBoolean("key_feelslike_as_main_temp", checked)
                (this as SettingsActivity2).applyPreferenceChanges()
            }
            else -> activity.apply {
                // The key includes the widget id, so id 12 gives "wp_show_date_12". The activity
                // must be an AppWidgetConfigActivity here.
                WidgetPrefs.setBooleanPref("wp_show_date_" + (this as AppWidgetConfigActivity).appWidgetId, checked)
                this.refreshPreview()
            }
        }
    }
}
