package app.weather.widget

import bz.zaa.weather.preference.colorpicker.ColorPickerDialog
import bz.zaa.weather.preference.colorpicker.ColorPickerPreference

/**
 * The colour row of the current temperature: the picker has stored the colour under the row's key; the row shows
 * it as hex and the widget is redrawn with it.
 */
class TempColorPickListener(val activity: AppWidgetConfigActivity) : ColorPickerPreference.ColorPickerListener {
    override fun onColorChanged(color: Int) {
        activity.mBinding.colorpickerTempCurrent.summary.text = ColorPickerDialog.colorToHex(color)
        activity.requestWidgetUpdate()
    }

    override fun onAlphaChanged(enabled: Boolean) {
    }
}
