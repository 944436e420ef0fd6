package app.weather.widget

import bz.zaa.weather.preference.colorpicker.ColorPickerDialog
import bz.zaa.weather.preference.colorpicker.ColorPickerPreference

/**
 * The colour row of the clock: the picker has stored the colour under the row's key; the row shows
 * it as hex and the widget is redrawn with it.
 */
class ClockColorPickListener(val activity: AppWidgetConfigActivity) : ColorPickerPreference.ColorPickerListener {
    override fun onColorChanged(color: Int) {
        activity.mBinding.colorpickerClock.summary.text = ColorPickerDialog.colorToHex(color)
        activity.requestWidgetUpdate()
    }

    override fun onAlphaChanged(enabled: Boolean) {
    }
}
