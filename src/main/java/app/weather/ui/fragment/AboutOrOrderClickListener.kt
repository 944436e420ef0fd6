/*
 * Starts one of two activities when a settings entry is tapped: type 0 opens the about screen and
 * any other type opens the data-order screen. Each is launched through the settings fragment,
 * using the context of the preference passed to the constructor.
 */
package app.weather.ui.fragment

import android.content.Intent
import androidx.preference.Preference
import app.weather.ui.activity.AboutActivity
import app.weather.ui.activity.WeatherDataOrderActivity

class AboutOrOrderClickListener(
    private val fragment: SettingsFragment,
    private val preference: Preference,
    private val type: Int
) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (type) {
            0 -> {
                fragment.apply {
                    startActivity(Intent(this@AboutOrOrderClickListener.preference.context, AboutActivity::class.java))
                }
            }
            else -> fragment.apply {
                startActivity(Intent(this@AboutOrOrderClickListener.preference.context, WeatherDataOrderActivity::class.java))
            }
        }
        // Returning true tells the preference the click is handled.
        return true
    }
}
