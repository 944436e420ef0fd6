/*
 * Saves the tapped font name for one widget under a key built from the adapter's fontItem and the
 * dialog's widget id, checks that row's radio button and closes the dialog.
 */
package app.weather.dialog

import android.view.View
import app.weather.widget.WidgetPrefs

class FontItemClickListener(
    private val adapter: FontListDialog.FontListAdapter,
    private val dialog: FontListDialog,
    private val item: String,
    private val position: Int,
    private val holder: FontListDialog.FontListAdapter.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        WidgetPrefs.setStringPref("wp_font_${adapter.fontItem}_${dialog.widgetId}", item)
        adapter.selectedPosition = position
        holder.binding.radioButton.isChecked = true
        dialog.dismiss()
    }
}
