/*
 * Handles clicks on the widget configuration screen, with the integer kind picking the action. One
 * branch flips a switch and one confirms the setup and closes the screen. The rest open a font or
 * app picker for one widget element, passing WidgetPrefs keys such as "date" or "wicon". Each
 * picker gets a dismiss listener whose kind matches that key, so the matching label and preview
 * refresh when it closes.
 */
package app.weather.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View

import app.weather.dialog.AppsListDialog
import app.weather.dialog.FontListDialog
import bz.zaa.weather.service.WidgetUpdateService

class ConfigClickListener(val activity: AppWidgetConfigActivity, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                activity.binding.toggleSwitch.let { sw ->
                    sw.isChecked = !sw.isChecked
                }
            }

            1 -> {
                // The result carries the widget id so the host knows which widget was configured;
                // it must be set before finish() for the host to receive it.
                val resultValue = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId)
                activity.setResult(Activity.RESULT_OK, resultValue)
                WidgetUpdateService.update(activity.context)
                // The widget is redrawn now and a further update is also requested, before the
                // screen closes.
                WidgetUpdateScheduler.requestUpdate(activity.context)
                activity.finish()
            }

            2 -> {
                val dialog = AppsListDialog(activity.context, "wicon", activity.appWidgetId)
                // TextPreviewDismissListener kind 2 falls to its else branch, which reads the
                // "wicon" click intent.
                dialog.setOnDismissListener(TextPreviewDismissListener(activity, 2))
                dialog.show()
            }

            3 -> {
                val dialog = FontListDialog(activity.context, activity.appWidgetId, "date")
                dialog.setOnDismissListener(ClockDatePreviewDismissListener(activity, 3))
                dialog.show()
            }

            4 -> {
                val dialog = FontListDialog(activity.context, activity.appWidgetId, "weather_description")
                dialog.setOnDismissListener(OtherPreviewDismissListener(activity, 4))
                dialog.show()
            }

            else -> {
                val dialog = FontListDialog(activity.context, activity.appWidgetId, "other_data")
                dialog.setOnDismissListener(OtherPreviewDismissListener(activity, 0))
                dialog.show()
            }
        }
    }
}
