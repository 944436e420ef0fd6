package app.weather.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.weather.dialog.ActionButtonClickListener
import pro.caltalio.miweather8.R

/**
 * A size row of the widget settings: a percentage stepped by minus and plus buttons, stored as an
 * int under its key in the "appwidgets" preferences.
 */
class StepperPreferenceX @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface StepperChangeListener {
        fun onStepChanged()
    }

    var progress: Int = 100
    private var key: String? = null
    private var listener: StepperChangeListener? = null

    val label: TextView
        get() = findViewById(R.id.stepper_value)

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<View>(R.id.stepper_minus)?.setOnClickListener { step(-5) }
        findViewById<View>(R.id.stepper_plus)?.setOnClickListener(ActionButtonClickListener(this, 3))
    }

    // The same limits as the steppers of the dialogs: 0 to 200, in steps of 5.
    private fun step(delta: Int) {
        progress = (progress + delta).coerceIn(0, 200)
        applyProgress(progress)
        label.text = String.format("%s%%", progress)
    }

    fun setKey(key: String) {
        this.key = key
        progress = context.getSharedPreferences("appwidgets", Context.MODE_PRIVATE).getInt(key, 100)
        label.text = String.format("%s%%", progress)
    }

    /** Stores [value] and tells the listener. */
    fun applyProgress(value: Int) {
        progress = value
        key?.let { context.getSharedPreferences("appwidgets", Context.MODE_PRIVATE).edit().putInt(it, value).apply() }
        listener?.onStepChanged()
    }

    fun setOnValueChangeListener(listener: StepperChangeListener?) {
        this.listener = listener
    }
}
