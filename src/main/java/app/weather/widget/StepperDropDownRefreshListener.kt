/*
 * Listens to stepper and drop-down preference changes and rebuilds the widget configuration
 * preview. All four branches of onStepChanged call refreshPreview, so behaviour is the same for
 * every kind.
 */
package app.weather.widget

import app.weather.preference.DropDownPreferenceX
import app.weather.preference.StepperPreferenceX

class StepperDropDownRefreshListener(val activity: AppWidgetConfigActivity, val kind: Int) : StepperPreferenceX.StepperChangeListener,
    DropDownPreferenceX.DropDownChangeListener {

    override fun onStepChanged() {
        when (kind) {
            0 -> {
                activity.refreshPreview()
            }
            2 -> {
                activity.refreshPreview()
            }
            3 -> {
                activity.refreshPreview()
            }
            else -> {
                activity.refreshPreview()
            }
        }
    }

    /**
     * The key argument is ignored, so any drop-down change refreshes the whole preview.
     */
    override fun onOptionChanged(key: String?) {
        activity.refreshPreview()
    }
}
