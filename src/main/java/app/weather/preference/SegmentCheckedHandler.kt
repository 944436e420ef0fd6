/*
 * Maps a checked radio button back to a units value by looking up its text in units.labels and
 * saving the value at the same index with setValue.
 */
package app.weather.preference

import android.widget.RadioButton
import java.util.Objects

class SegmentCheckedHandler(val units: UnitsPreference) : (SegmentedButton, RadioButton) -> Unit {
    override fun invoke(segmentedButton: SegmentedButton, radioButton: RadioButton) {

        val radioButtonLabel = radioButton.text
        val index = units.labels.indexOf(radioButtonLabel)
        val value = units.values.toList()[index]
        Objects.toString(value)
        Objects.toString(units.values[index])
        units.setValue(value.toString())
    }
}
