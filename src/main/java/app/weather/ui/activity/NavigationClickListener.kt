/*
 * Routes a settings row click by preference: 0 opens donations, 1 shows a bundled HTML page in a
 * web dialog, 2 opens themes, and any other value opens widgets.
 */
package app.weather.ui.activity

import android.content.Intent
import android.view.View
import app.weather.dialog.WebViewDialog
import pro.caltalio.miweather8.R

class NavigationClickListener(val activity: SettingsActivity2, val preference: Int)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        when (preference) {
            0 -> activity.startActivity(Intent(activity, DonateActivity::class.java))
            1 -> WebViewDialog(activity, "file:///android_asset/www/weather_providers_limitations.html" ,
                activity.context.resources.getString(R.string.dialog_information_title)).show()
            2 -> activity.startActivity(Intent(activity, ThemeActivity::class.java))
            else -> activity.startActivity(Intent(activity, WidgetsActivity::class.java))
        }
    }
}
