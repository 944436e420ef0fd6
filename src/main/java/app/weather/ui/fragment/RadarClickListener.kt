package app.weather.ui.fragment

import android.view.View
import app.weather.dialog.RadarViewLegendDialog
import bz.zaa.weather.bean.Radar

/** Opens the radar map of the page's city with its frames. */
class RadarClickListener(
    private val fragment: WeatherFragment,
    private val radar: List<Radar>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        RadarViewLegendDialog(fragment.requireContext(), fragment.mCity, radar).show()
    }
}
