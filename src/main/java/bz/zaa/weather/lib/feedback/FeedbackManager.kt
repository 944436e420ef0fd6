package bz.zaa.weather.lib.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import bz.zaa.weather.billing.BillingConfig
import bz.zaa.weather.lib.extension.showToast
import pro.caltalio.miweather8.R

/**
 * Feedback by mail: the chosen topic opens the mail app with a message to the app's contact
 * address, its subject naming the topic.
 */
class FeedbackManager {

    /** One topic of the feedback list. */
    class Item(val id: Int, val titleRes: Int) {
        val title: Int
            get() = titleRes
    }

    /** The topics, in the order the list shows them. */
    open class FeedbackOptions {
        private val items = listOf(
            Item(1, R.string.feedback_bug),
            Item(2, R.string.feedback_data),
            Item(3, R.string.feedback_idea),
            Item(4, R.string.feedback_translation),
            Item(5, R.string.feedback_other)
        )

        val size: Int
            get() = items.size

        operator fun get(index: Int): Item = items[index]
    }

    /** The topics under the name the preferences screen uses. */
    class Options : FeedbackOptions()

    fun openFeedback(activity: Activity, title: String, id: Int) = handleMenuItem(activity, title, id)

    fun handleMenuItem(context: Context, title: String, id: Int) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + BillingConfig.CONTACT_ADDRESS))
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject, title, id))
        if (intent.resolveActivity(context.packageManager) != null) {
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            context.showToast(context.getString(R.string.feedback_no_mail_app))
        }
    }
}
