package app.weather.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import pro.caltalio.miweather8.R

/**
 * A unit setting shown as a [SegmentedButton]: one segment per entry; checking one stores its
 * entry value (SegmentCheckedHandler).
 */
class UnitsPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ListPreference(context, attrs) {

    /** The entries, as the segments show them. */
    val labels: Array<CharSequence>
        get() = entries ?: emptyArray()

    /** The entry values, index by index with [labels]. */
    val values: Array<CharSequence>
        get() = entryValues ?: emptyArray()

    init {
        layoutResource = R.layout.preference_units
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val segments = holder.findViewById(R.id.segmented_button) as SegmentedButton
        // The callbacks are set after the buttons, so showing the stored value stores nothing.
        segments.onChecked = null
        segments.onUnchecked = null
        segments.onRechecked = null
        segments.setLabels(UnitLabelList(this).invoke(segments), entry?.toString())
        segments.onChecked = SegmentClickAction(SegmentCheckedHandler(this), segments)
        segments.onRechecked = SegmentPickAction(SegmentRecheckedHandler, segments)
        segments.onUnchecked = SegmentSelectAction(SegmentUncheckedHandler, segments)
    }

    /** The segments choose the value; no list dialog opens. */
    override fun onClick() {}
}
