package app.weather.widget

import bz.zaa.weather.preference.colorpicker.ColorPickerDialog
import bz.zaa.weather.preference.colorpicker.ColorPickerPreference

/**
 * The colour row of the city name: the picker has stored the colour under the row's key; the row shows
 * it as hex and the widget is redrawn with it.
 */
class CityNameColorPickListener(val activity: AppWidgetConfigActivity) : ColorPickerPreference.ColorPickerListener {
    override fun onColorChanged(color: Int) {
        activity.mBinding.colorpickerCityName.summary.text = ColorPickerDialog.colorToHex(color)
        activity.requestWidgetUpdate()
    }

    override fun onAlphaChanged(enabled: Boolean) {
    }
}
