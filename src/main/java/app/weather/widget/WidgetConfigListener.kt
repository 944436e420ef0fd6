package app.weather.widget

import app.weather.preference.DropDownPreferenceX
import app.weather.preference.StepperPreferenceX

/** Refreshes the widget preview whenever a drop-down or stepper setting changes. */
class WidgetConfigListener(@JvmField val activity: AppWidgetConfigActivity, @JvmField val kind: Int) :
    DropDownPreferenceX.DropDownChangeListener, StepperPreferenceX.StepperChangeListener {

    /**
     * The new value and kind are not used. Any drop-down or stepper change triggers a full preview
     * refresh.
     */
    override fun onValueChanged(value: String) {
        activity.refreshPreview()
    }

    override fun onStepChanged() {
        activity.refreshPreview()
    }
}
