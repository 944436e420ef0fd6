/*
 * Segment callback that reads the radio button's text through Objects.toString and returns Unit.
 */
package app.weather.preference

import android.widget.RadioButton
import java.util.Objects

object SegmentRecheckedHandler : (SegmentedButton, RadioButton) -> Unit {
    override fun invoke(segmentedButton: SegmentedButton, radioButton: RadioButton) {
        Objects.toString(radioButton.text)
    }
}
