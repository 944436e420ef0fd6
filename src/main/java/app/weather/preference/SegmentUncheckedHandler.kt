/*
 * Stateless segment callback, shared as one object, that reads the radio button's text through
 * Objects.toString.
 */
package app.weather.preference

import android.widget.RadioButton
import java.util.Objects

object SegmentUncheckedHandler : (SegmentedButton, RadioButton) -> Unit {
    override fun invoke(segmentedButton: SegmentedButton, radioButton: RadioButton) {
        Objects.toString(radioButton.text)
    }
}
