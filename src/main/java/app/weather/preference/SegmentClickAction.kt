/*
 * Binds a SegmentedButton to a two-argument callback, so a caller only supplies the radio button.
 */
package app.weather.preference

import android.widget.RadioButton

class SegmentClickAction(
    val block: (SegmentedButton, RadioButton) -> Unit,
    val button: SegmentedButton
) : (RadioButton) -> Unit {
    override fun invoke(radioButton: RadioButton) {
        block(button, radioButton)
    }

}
