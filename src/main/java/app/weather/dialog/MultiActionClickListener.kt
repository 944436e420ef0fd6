/*
 * Dispatches clicks by the type fixed at construction, casting target to that case's class. Types
 * 2 and 3 are the decrement counterparts of ActionButtonClickListener's same-numbered steps, type
 * 7 runs a function passed as target, and the rest dismiss dialogs or open dialogs and screens.
 */
package app.weather.dialog

import android.content.Intent
import android.view.View
import app.weather.preference.StepperPreference
import app.weather.preference.StepperPreferenceX
import app.weather.ui.activity.AboutActivity
import app.weather.ui.activity.SunInfoActivity
import app.weather.ui.activity.WidgetsActivity
import app.weather.ui.fragment.WeatherFragment
import com.my.target.h7
import com.my.target.j7
import com.my.target.o7
import pro.caltalio.miweather8.R

// Click handler shared by several screens; [type] selects the action run on [target].
class MultiActionClickListener(private val target: Any, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> { (target as AppsListDialog).dismiss() }
            1 -> { (target as TranslatorsDialog).dismiss() }
            2 -> { (target as StepperPreference).run {
                // Floored at 0: at 0 the pre-decrement gives -1, which is clamped back to 0 before
                // persisting.
                value = kotlin.math.max(0, --value)
                persistInt(value)
                valueView!!.text = value.toString()
            } }
            3 -> { (target as StepperPreferenceX).run {
                // Steps down by 5 with a floor of 0, so 3 becomes 0 and the label shows 0%.
                progress = kotlin.math.max(0, progress - 5)
                applyProgress(progress)
                label.text = String.format("%s%%", progress)
            } }
            4 -> { TranslatorsDialog(target as AboutActivity).show() }
            5 -> { WebViewDialog(target as WidgetsActivity, "file:///android_asset/www/miui_widgets.html", (target as WidgetsActivity).mContext.resources.getString(R.string.prefs_widgets_miui)).show() }
            6 -> {
                target as WeatherFragment
                val intent = Intent(target.context, SunInfoActivity::class.java).apply { putExtra("city", target.mCity) }
                target.startActivity(intent)
            }
            // The cast expects a no-argument function returning Unit.
            7 -> { (target as () -> Unit).invoke() }
            8 -> { h7.d(target as h7, v) }
            9 -> { j7.a(target as j7, v) }
            else -> { o7.a(target as o7, v) }
        }
    }
}
