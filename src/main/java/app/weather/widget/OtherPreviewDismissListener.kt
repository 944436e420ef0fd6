/*
 * Updates the configuration screen after a font or app picker closes, for the other-data,
 * forecast-time, forecast-temperature and weather-description fonts and the temperature click app.
 * The branch is chosen by kind, reads the matching WidgetPrefs value for the activity's widget id,
 * and writes it into a label. Font branches then call refreshPreview.
 */
package app.weather.widget

import android.content.DialogInterface

class OtherPreviewDismissListener(val activity: AppWidgetConfigActivity, val kind: Int) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                val tv = activity.binding.otherDataFont
                val pref = WidgetPrefs.getStringPref("other_data", activity.appWidgetId)
                tv.text = pref

                activity.refreshPreview()
            }

            1 -> {
                val tv = activity.binding.forecastTimeFont
                val pref = WidgetPrefs.getStringPref("forecast_time", activity.appWidgetId)
                tv.text = pref

                activity.refreshPreview()
            }

            2 -> {
                val tv = activity.binding.tempClickApp
                // If no click intent or component is saved for "temp", the label shows "-"; the
                // preview is left untouched.
                val pref = WidgetPrefs.getWidgetClickIntent("temp", activity.appWidgetId)?.component?.packageName ?: "-"
                tv.text = pref
            }

            3 -> {
                val tv = activity.binding.forecastTempFont
                val pref = WidgetPrefs.getStringPref("forecast_temp", activity.appWidgetId)
                tv.text = pref

                activity.refreshPreview()
            }

            else -> {
                val tv = activity.binding.weatherDescriptionFont
                val pref = WidgetPrefs.getStringPref("weather_description", activity.appWidgetId)
                tv.text = pref

                activity.refreshPreview()
            }
        }
    }
}
