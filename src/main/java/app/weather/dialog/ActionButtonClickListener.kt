/*
 * Routes clicks from unrelated views through one listener: the type fixed at construction picks
 * which cast of target runs, so a mismatched pair throws ClassCastException when clicked. Types 2
 * and 3 step preference values up and persist them, type 4 builds a changelog dialog whose confirm
 * button reuses this class with type 5 to dismiss it, type 6 toggles the home menu popup, and type
 * 7 opens the moon screen for the fragment's city.
 */
package app.weather.dialog

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import bz.zaa.weather.bean.ChangelogMessage
import bz.zaa.weather.databinding.ActivityMainBinding
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.ChangelogType
import app.weather.preference.StepperPreference
import app.weather.preference.StepperPreferenceX
import app.weather.ui.activity.AboutActivity
import app.weather.ui.activity.HomeActivity
import app.weather.ui.activity.MoonInfoActivity
import app.weather.ui.fragment.WeatherFragment
import com.google.gson.Gson
import com.my.target.h7
import com.my.target.o0
import com.my.target.o4
import pro.caltalio.miweather8.R

// Click handler shared by several screens; [type] selects the action run on [target].
class ActionButtonClickListener(
    private val target: Any,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> (target as PrivacyPolicyDialog).dismiss()
            1 -> (target as WeatherAlertDialog).dismiss()
            2 -> (target as StepperPreference).apply {
                // The pre-increment writes value first and the cap applies after: at 100 it
                // becomes 101 and is clamped back to 100 before being persisted and shown.
                value = kotlin.math.min(100, ++value)
                persistInt(value)
                valueView!!.text = value.toString()
            }
            3 -> (target as StepperPreferenceX).apply {
                // Steps by 5 with a ceiling of 200, so 198 becomes 200; applyProgress receives the
                // clamped value and the label shows it as a percentage, e.g. 200%.
                progress = kotlin.math.min(200, progress + 5)
                applyProgress(progress)
                label.text = String.format("%s%%", progress)
            }
            4 -> {
                // The changelog is shown only when it belongs to this version.
                val version = "2.6.3"
                // A missing preference gives an empty string and a malformed one a caught
                // exception; both leave changelog null, so no dialog appears.
                val changelogJson = AppPrefs.getString("changelog", "")
                val changelog = if (changelogJson.isNotEmpty()) {
                    try { Gson().fromJson<ChangelogMessage>(changelogJson, ChangelogType().type) } catch (e: Exception) { null }
                } else null

                if (changelog != null && changelog.version == version) {
                    val view = (target as AboutActivity).layoutInflater.inflate(R.layout.dialog_changelog, null, false)
                    view.findViewById<TextView>(R.id.tv_title).text = (target as AboutActivity).resources.getString(R.string.dialog_changelog_title)
                    view.findViewById<TextView>(R.id.tvContent).text = changelog.changelog
                    val dialog = AlertDialog.Builder(target as AboutActivity, R.style.BaseDialogTheme)
                        .setView(view)
                        .create()
                    // The confirm button gets a new instance with type 5, which casts its target
                    // to AlertDialog and dismisses this dialog.
                    view.findViewById<Button>(R.id.btn_confirm)!!.setOnClickListener(ActionButtonClickListener(dialog, 5))
                    dialog.show()
                }
            }
            5 -> (target as AlertDialog).dismiss()
            6 -> (target as HomeActivity).run {
                with((target.mBinding as ActivityMainBinding).ivSetting) {
                    target.menuPopup?.isShowing()
                    // Acts as a toggle: an open popup is dismissed and the block exits; a closed
                    // one is anchored to the settings icon and shown. A null popup leaves the
                    // click with no effect.
                    if (if (target.menuPopup != null) target.menuPopup!!.isShowing else false) {
                        if (target.menuPopup != null) target.menuPopup!!.dismiss()
                        return@with
                    }
                    if (target.menuPopup != null) target.menuPopup!!.setAnchorView(this)
                    if (target.menuPopup != null) target.menuPopup!!.show()
                }
            }
            7 -> with(target as WeatherFragment) {
                val intent = Intent(this.context, MoonInfoActivity::class.java).apply {
                    putExtra("city", this@with.mCity)
                }
                startActivity(intent)
            }
            8 -> h7.c(target as h7, v)
            9 -> { o0.a(target as o0, v) }
            else -> { o4.b(target as o4, v) }
        }
    }
}
