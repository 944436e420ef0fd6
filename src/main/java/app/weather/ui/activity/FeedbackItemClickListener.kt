/*
 * Handles a tap on a row of the feedback chooser dialog. It looks up the chosen option by row
 * index and opens feedback for it with the option's id and resolved title.
 */
package app.weather.ui.activity

import android.content.DialogInterface
import bz.zaa.weather.lib.feedback.FeedbackManager

class FeedbackItemClickListener(val items: FeedbackManager.FeedbackOptions, val activity: SettingsActivity2, val manager: FeedbackManager):
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The `!!` throws if the options hold nothing at the tapped index.
        val menuItem = items[which]!!
        val feedbackId = menuItem.id
        val title = activity.resources.getString(menuItem.titleRes)
        manager.openFeedback(activity, title, feedbackId)
    }
}
