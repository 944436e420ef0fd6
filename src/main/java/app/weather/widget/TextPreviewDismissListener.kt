/*
 * Refreshes a label after a picker dialog closes: kind 0 shows the city name font, kind 1 the
 * clock click app and other kinds the weather icon click app. Only the font branch rebuilds the
 * preview, because click targets do not change how it looks.
 */
package app.weather.widget

import android.content.DialogInterface

class TextPreviewDismissListener(val activity: AppWidgetConfigActivity, val kind: Int) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                val tv = activity.binding.cityNameFont
                val pref = WidgetPrefs.getStringPref("city_name", activity.appWidgetId)
                tv.text = pref

                activity.refreshPreview()
            }

            1 -> {
                val tv = activity.binding.clockClickApp
                // The package name of the saved "clock" click intent is shown, falling back to "-"
                // when none is stored.
                val pref = WidgetPrefs.getWidgetClickIntent("clock", activity.appWidgetId)?.component?.packageName ?: "-"
                tv.text = pref
            }

            else -> {
                val tv = activity.binding.weatherIconClickApp
                val pref = WidgetPrefs.getWidgetClickIntent("wicon", activity.appWidgetId)?.component?.packageName ?: "-"
                tv.text = pref
            }
        }
    }
}
