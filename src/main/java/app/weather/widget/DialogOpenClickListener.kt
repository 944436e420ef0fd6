/*
 * Another click handler for the configuration screen, branching on kind. Kind 0 just closes the
 * screen without setting a result. The other branches open the date app picker or the clock,
 * temperature or forecast-time font pickers. Each is paired with a dismiss listener whose kind
 * reads back the same key.
 */
package app.weather.widget

import android.view.View

import app.weather.dialog.AppsListDialog
import app.weather.dialog.FontListDialog

class DialogOpenClickListener(val activity: AppWidgetConfigActivity, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                activity.finish()
            }

            1 -> {
                val dialog = AppsListDialog(activity.context, "date", activity.appWidgetId)
                // ClockDatePreviewDismissListener kind 2 shows the package chosen for the "date"
                // click.
                dialog.setOnDismissListener(ClockDatePreviewDismissListener(activity, 2))
                dialog.show()
            }

            2 -> {
                val dialog = FontListDialog(activity.context, activity.appWidgetId, "clock")
                dialog.setOnDismissListener(ClockDatePreviewDismissListener(activity, 1))
                dialog.show()
            }

            3 -> {
                val dialog = FontListDialog(activity.context, activity.appWidgetId, "temp")
                dialog.setOnDismissListener(ClockDatePreviewDismissListener(activity, 0))
                dialog.show()
            }

            else -> {
                val dialog = FontListDialog(activity.context, activity.appWidgetId, "forecast_time")
                dialog.setOnDismissListener(OtherPreviewDismissListener(activity, 1))
                dialog.show()
            }
        }
    }
}
