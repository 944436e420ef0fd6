package app.weather.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * A row of radio buttons, one per label. A checked button goes to [onChecked], the one it replaces
 * to [onUnchecked], and a tap on the button already checked to [onRechecked].
 */
class SegmentedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RadioGroup(context, attrs) {

    var onChecked: ((RadioButton) -> Unit)? = null
    var onUnchecked: ((RadioButton) -> Unit)? = null
    var onRechecked: ((RadioButton) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    /** Lays out one button per label with [checkedLabel] checked; the callbacks hear no change. */
    fun setLabels(labels: List<String>, checkedLabel: String?) {
        removeAllViews()
        for (label in labels) {
            val button = RadioButton(context)
            button.id = View.generateViewId()
            button.text = label
            button.isChecked = label == checkedLabel
            button.setOnClickListener {
                // A tap on the checked button reaches here with the state unchanged.
                if (tag == button.id) onRechecked?.invoke(button)
                tag = button.id
            }
            button.setOnCheckedChangeListener { _, checked ->
                if (checked) onChecked?.invoke(button) else onUnchecked?.invoke(button)
            }
            if (button.isChecked) tag = button.id
            addView(button, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
