/*
 * Refreshes the widget configuration screen after a font or app-picker dialog closes, choosing the
 * branch by the integer kind fixed at construction. Each branch rereads the saved choice from
 * WidgetPrefs for the activity's widget id and shows it in a label. Font branches then rebuild the
 * preview, and the clock and date branches also push a live widget update.
 */
package app.weather.widget

import android.content.DialogInterface

import bz.zaa.weather.service.WidgetUpdateService

class ClockDatePreviewDismissListener(val activity: AppWidgetConfigActivity, val kind: Int) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                val tv = activity.binding.tempFont
                val pref = WidgetPrefs.getStringPref("temp", activity.appWidgetId)
                tv.text = pref

                activity.refreshPreview()
            }

            1 -> {
                val clockPref = WidgetPrefs.getStringPref("clock", activity.appWidgetId)
                activity.binding.clockFont.text = clockPref

                activity.refreshPreview()

                WidgetUpdateService.update(activity.context)
            }

            2 -> {
                val tv = activity.binding.dateClickApp
                // Shows the package name of the saved click intent's component, or "-" when no
                // intent or component is stored; this branch does not rebuild the preview.
                val pref = WidgetPrefs.getWidgetClickIntent("date", activity.appWidgetId)?.component?.packageName ?: "-"
                tv.text = pref
            }

            else -> {
                val datePref = WidgetPrefs.getStringPref("date", activity.appWidgetId)
                activity.binding.dateFont.text = datePref

                activity.refreshPreview()

                WidgetUpdateService.update(activity.context)
            }
        }
    }
}
