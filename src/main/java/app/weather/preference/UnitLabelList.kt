/*
 * Gives a segmented button its labels by converting each units.labels entry to a String in the
 * same order, which SegmentCheckedHandler relies on when it matches text back to values.
 */
package app.weather.preference

import java.util.ArrayList

class UnitLabelList(val units: UnitsPreference): (SegmentedButton) -> ArrayList<String> {
    override fun invoke(segmentedButton: SegmentedButton): ArrayList<String> {
        return units.labels.map { it.toString() }.toMutableList() as ArrayList<String>
    }

}
