/*
 * Saves a checkbox state as a per-widget boolean preference and then rebuilds the preview.
 */
package app.weather.widget

import android.widget.CompoundButton

class PreferenceCheckChangeListener(val activity: AppWidgetConfigActivity, val kind: Int) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> {
                // The key embeds the widget id, so id 12 gives "wp_show_alarm_12" and each widget
                // keeps its own setting.
                WidgetPrefs.setBooleanPref("wp_show_alarm_${activity.appWidgetId}", isChecked)
                activity.refreshPreview()
            }

            else -> {
                WidgetPrefs.setBooleanPref("wp_use_background_${activity.appWidgetId}", isChecked)
                activity.refreshPreview()
            }
        }
    }
}
