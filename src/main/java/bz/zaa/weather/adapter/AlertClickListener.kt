package bz.zaa.weather.adapter

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.weather.ui.fragment.WeatherFragment
import bz.zaa.weather.bean.Alert
import pro.caltalio.miweather8.R

/** Shows every alert of the page's city with its text; [kind] 2 is the alerts ticker. */
class AlertClickListener(
    private val fragment: WeatherFragment,
    private val alerts: List<Alert>,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.weather_alerts)
            .setMessage(alerts.joinToString("\n\n") { it.title + "\n" + it.description })
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
