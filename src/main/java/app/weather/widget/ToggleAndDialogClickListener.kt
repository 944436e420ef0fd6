/*
 * Handles more configuration-screen clicks by kind. It toggles two switches, opens the clock and
 * temperature app pickers, and opens the city name and forecast temperature font pickers. It can
 * also show a web page dialog whose action button opens device settings. Picker dialogs get
 * dismiss listeners with kinds that read the same WidgetPrefs key back into the labels.
 */
package app.weather.widget

import android.view.View

import app.weather.dialog.AppsListDialog
import app.weather.dialog.FontListDialog
import app.weather.dialog.WebViewDialog
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.DeviceUtils

import pro.caltalio.miweather8.R

class ToggleAndDialogClickListener(val activity: AppWidgetConfigActivity, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                activity.binding.optionSwitch.let { sw ->
                    sw.isChecked = !sw.isChecked
                }
            }

            1 -> {
                // Nothing is shown when no URL is stored, because the let block only runs on a
                // non-null value.
                AppPrefs.getDkmaUrl()?.let { url ->
                    WebViewDialog(activity, url, activity.context.getString(R.string.prefs_data_update_dkma_title)).apply {
                        binding.actionButton.let {
                            // The qualified reference picks the listener's activity, not a
                            // same-named member of the dialog in the apply scope; on tablets the
                            // settings button is hidden.
                            it.visibility = if (DeviceUtils.isTablet(this@ToggleAndDialogClickListener.activity)) View.GONE else View.VISIBLE
                            it.text = this@ToggleAndDialogClickListener.activity.resources.getString(R.string.menu_item_settings)
                            // The button reuses this class with kind 7, which falls to the else
                            // branch and opens device settings.
                            it.setOnClickListener(ToggleAndDialogClickListener(this@ToggleAndDialogClickListener.activity, 7))
                        }
                    }.show()
                }
            }

            2 -> {
                activity.binding.extraSwitch.let { sw ->
                    sw.isChecked = !sw.isChecked
                }
            }

            3 -> {
                val dialog = AppsListDialog(activity.context, "clock", activity.appWidgetId)
                // TextPreviewDismissListener kind 1 reads the "clock" click intent back into its
                // label.
                dialog.setOnDismissListener(TextPreviewDismissListener(activity, 1))
                dialog.show()
            }

            4 -> {
                val dialog = AppsListDialog(activity.context, "temp", activity.appWidgetId)
                dialog.setOnDismissListener(OtherPreviewDismissListener(activity, 2))
                dialog.show()
            }

            5 -> {
                val dialog = FontListDialog(activity.context, activity.appWidgetId, "city_name")
                dialog.setOnDismissListener(TextPreviewDismissListener(activity, 0))
                dialog.show()
            }

            6 -> {
                val dialog = FontListDialog(activity.context, activity.appWidgetId, "forecast_temp")
                dialog.setOnDismissListener(OtherPreviewDismissListener(activity, 3))
                dialog.show()
            }

            else -> {
                DeviceUtils.openSettings(activity)
            }
        }
    }
}
