/*
 * Handles picking an app in the apps list dialog by recording that app's launch intent for a
 * widget, marking the row selected and closing the dialog.
 */
package app.weather.dialog

import android.content.pm.ResolveInfo
import android.view.View
import app.weather.lib.utils.IntentUtils
import app.weather.widget.WidgetPrefs

class AppItemClickListener(
    private val resolveInfo: ResolveInfo,
    private val adapter: AppsListDialog.AppsListAdapter,
    private val position: Int,
    private val holder: AppsListDialog.AppsListAdapter.ViewHolder,
    private val dialog: AppsListDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Without a launch intent nothing is stored; the key includes region and widget id, so
        // each widget region keeps its own intent.
        IntentUtils.getLaunchIntent(resolveInfo)?.let { intent -> WidgetPrefs.setStringPref("wp_click_intent_${dialog.region}_${dialog.widgetId}", intent.toUri(0)) }

        adapter.selectedPosition = position
        holder.binding.radioButton.isChecked = true

        dialog.dismiss()
    }
}
