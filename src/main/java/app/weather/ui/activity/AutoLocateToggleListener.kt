/*
 * Clicking flips the switch's checked state; every preference value takes the same path.
 */
package app.weather.ui.activity

import android.view.View
import androidx.appcompat.widget.SwitchCompat

class AutoLocateToggleListener(val toggle: SwitchCompat, val preference: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when (preference) {
            0 -> toggle.also { it.isChecked = !toggle.isChecked }
            else ->  toggle.also { it.isChecked = !toggle.isChecked }
        }
    }
}
