/*
 * Starts the city manager screen for type 0, or the donate screen for any other type, when its
 * settings entry is tapped. Each is launched through the settings fragment.
 */
package app.weather.ui.fragment

import android.content.Intent
import androidx.preference.Preference
import app.weather.ui.activity.CityManagerActivity
import app.weather.ui.activity.DonateActivity

class CityOrDonateClickListener(
    private val fragment: SettingsFragment,
    private val preference: Preference,
    private val type: Int
) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (type) {
            0 -> {
                fragment.startActivity(Intent(this@CityOrDonateClickListener.preference.context, CityManagerActivity::class.java))
            }
            else -> {
                fragment.startActivity(Intent(this@CityOrDonateClickListener.preference.context, DonateActivity::class.java))
            }
        }
        // Returning true reports the click as handled.
        return true
    }
}
