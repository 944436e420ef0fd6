/*
 * Passes a tapped feedback dialog item on to the feedback manager, together with the preference's
 * context.
 */
package app.weather.ui.fragment

import android.content.DialogInterface
import androidx.preference.Preference
import bz.zaa.weather.lib.feedback.FeedbackManager

class FeedbackDialogClickListener(
    private val feedbackOptions: FeedbackManager.FeedbackOptions,
    private val preference: Preference,
    private val manager: FeedbackManager
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // which is the tapped item's index, and the option at that index supplies the title
        // resource and the id.
        feedbackOptions[which].run {
            manager.handleMenuItem(preference.context, preference.context.getString(this.title), this.id)
        }
    }
}
