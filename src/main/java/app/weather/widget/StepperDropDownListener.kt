/*
 * Receives stepper and drop-down change callbacks from the preference widgets and rebuilds the
 * configuration preview. Every branch of onStepChanged makes the same call, so kind does not
 * change the result.
 */
package app.weather.widget

import app.weather.preference.DropDownPreferenceX
import app.weather.preference.StepperPreferenceX

class StepperDropDownListener(val activity: AppWidgetConfigActivity, val kind: Int) : StepperPreferenceX.StepperChangeListener,
    DropDownPreferenceX.DropDownChangeListener {

    override fun onStepChanged() {
        when (kind) {
            0 -> {
                activity.refreshPreview()
            }
            2 -> {
                activity.refreshPreview()
            }
            else -> {
                activity.refreshPreview()
            }
        }
    }

    /**
     * The changed key is not used; any option change triggers a full preview refresh.
     */
    override fun onOptionChanged(key: String?) {
        activity.refreshPreview()
    }
}
