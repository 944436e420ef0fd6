/*
 * Handles clicks on settings rows by preference index: 0 opens a feedback chooser, 1 opens the
 * data order screen, and any other value opens the app's system settings page.
 */
package app.weather.ui.activity

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import bz.zaa.weather.lib.feedback.FeedbackAdapter
import bz.zaa.weather.lib.feedback.FeedbackManager
import app.weather.lib.utils.UiUtils
import pro.caltalio.miweather8.R

class SettingsOptionClickListener(val activity: SettingsActivity2, val preference: Int)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        when (preference) {
            0 -> {
                val manager = FeedbackManager()
                val items = FeedbackManager.FeedbackOptions()
                val builder = AlertDialog.Builder(activity, R.style.BaseDialogTheme)
                builder.setTitle(R.string.prefs_feedback)
                // The adapter and the click listener share one options instance. That lets the row
                // index passed to the listener find the same option the adapter drew.
                builder.setAdapter(FeedbackAdapter(activity, items),
                    FeedbackItemClickListener(items, activity, manager))
                builder.create().show()
            }
            1 -> activity.startActivity(Intent(activity, WeatherDataOrderActivity::class.java))
            else -> {
                // DataUpdateClickListener uses this branch, passing preference 2, for its dialog
                // button.
                UiUtils.openAppSettings(activity)
            }
        }
    }
}
