/*
 * Opens the widgets screen when its settings entry is tapped. It launches through the settings
 * fragment with the constructor preference's context and reports the click as handled.
 */
package app.weather.ui.fragment

import android.content.Intent
import androidx.preference.Preference
import app.weather.ui.activity.WidgetsActivity

class WidgetSettingsCallback(
    private val fragment: SettingsFragment,
    private val preference: Preference
) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        fragment.startActivity(Intent(this@WidgetSettingsCallback.preference.context, WidgetsActivity::class.java))
        return true
    }
}
