/*
 * On a click, shows a dialog listing the feedback topics. The list's adapter and its item-click
 * listener share one Options object, so a tapped item maps to the topic that was shown.
 */
package app.weather.ui.fragment

import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import bz.zaa.weather.lib.feedback.FeedbackAdapter
import bz.zaa.weather.lib.feedback.FeedbackManager
import pro.caltalio.miweather8.R

/**
 * The feedback preference's click: the list of feedback topics.
 */
class FeedbackPreferenceClickListener(private val pref: Preference) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val manager = FeedbackManager()
        val options = FeedbackManager.Options()
        // The dialog uses the context of the preference given to the constructor, not the clicked
        // preference.
        val builder = AlertDialog.Builder(pref.context, R.style.BaseDialogTheme)
        builder.setTitle(R.string.prefs_feedback)
        builder.setAdapter(
            FeedbackAdapter(pref.context, options),
            FeedbackDialogClickListener(options, pref, manager)
        )
        builder.create().show()
        // Returning true marks the click as handled.
        return true
    }
}
