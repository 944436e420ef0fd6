/*
 * Clicking flips the switch's checked state; all three branches do the same thing, whatever the
 * preference.
 */
package app.weather.ui.activity

import android.view.View
import androidx.appcompat.widget.SwitchCompat

class NotificationToggleListener(val toggle: SwitchCompat, val preference: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when (preference) {
            0 -> toggle.also { it.isChecked = !toggle.isChecked }
            1 -> toggle.also { it.isChecked = !toggle.isChecked }
            else ->  toggle.also { it.isChecked = !toggle.isChecked }
        }
    }
}
