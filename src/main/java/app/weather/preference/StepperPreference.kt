/*
 * Keeps an int in value, loaded from the persisted setting and shown in the widget's text view.
 * Minus goes through step, which clamps the value, stores it and redraws it.
 */
package app.weather.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.weather.dialog.ActionButtonClickListener
import pro.caltalio.miweather8.R

/**
 * A number preference from 0 to 100 with minus and plus buttons beside its value; it is stored as
 * an int under the preference's key.
 */
class StepperPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Preference(context, attrs) {

    var value: Int = 0
    var valueView: TextView? = null

    init {
        widgetLayoutResource = R.layout.preference_stepper_widget
    }

    override fun onGetDefaultValue(a: android.content.res.TypedArray, index: Int): Any = a.getInt(index, 0)

    override fun onSetInitialValue(defaultValue: Any?) {
        value = getPersistedInt(defaultValue as? Int ?: 0)
    }

    /**
     * Made public so that code outside this class can persist the value.
     */
    public override fun persistInt(value: Int): Boolean = super.persistInt(value)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        valueView = holder.findViewById(R.id.stepper_value) as TextView
        valueView!!.text = value.toString()
        holder.findViewById(R.id.stepper_minus).setOnClickListener { step(-1) }
        holder.findViewById(R.id.stepper_plus).setOnClickListener(ActionButtonClickListener(this, 2))
    }

    private fun step(delta: Int) {
        // Clamps the value to the range 0 to 100, so 100 plus 1 stays 100 and 0 minus 1 stays 0.
        value = (value + delta).coerceIn(0, 100)
        persistInt(value)
        // valueView is set in onBindViewHolder, so step works only once the row is bound, which is
        // when its clicks can happen.
        valueView!!.text = value.toString()
    }
}
