/*
 * Opens either the about screen or a web dialog for the data update page, depending on the
 * preference passed in. For any preference other than 0, the dialog shows the URL stored in
 * AppPrefs, titled with the data update string. The dialog's binding button is relabelled as a
 * settings entry before the dialog is shown.
 */
package app.weather.ui.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import bz.zaa.weather.databinding.DialogWebviewBinding
import app.weather.dialog.WebViewDialog
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.UiUtils
import pro.caltalio.miweather8.R

class DataUpdateClickListener(val activity: SettingsActivity2, val preference: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when (preference) {
            0 -> activity.startActivity(Intent(activity, AboutActivity::class.java))
            else -> {
                // If no URL is stored, the click does nothing and no dialog is created.
                val url: String = AppPrefs.getDkmaUrl() ?: return
                val dialog = WebViewDialog(
                    activity, url,
                    activity.context.getString(R.string.prefs_data_update_dkma_title)
                )
                val bind: DialogWebviewBinding = dialog.binding
                val button: Button = bind.button
                // The button is hidden on tablets; elsewhere it opens the app's settings page
                // through SettingsOptionClickListener with preference 2.
                button.visibility = when (UiUtils.isTablet(activity)) {
                    true -> View.GONE
                    false -> View.VISIBLE
                }
                button.text = activity.resources.getString(R.string.menu_item_settings)
                button.setOnClickListener(SettingsOptionClickListener(activity, 2))
                dialog.show()
            }
        }
    }
}
