/*
 * Advances the radar frame with wraparound, e.g. with three frames index 2 becomes 3, resets to 0,
 * then redraws at the shared zoom.
 */
package app.weather.dialog

import android.view.View
import kotlin.jvm.internal.Ref

class RadarNextClickListener(
    private val dialog: RadarViewLegendDialog,
    private val radar: List<*>,
    private val zoom: Ref.FloatRef
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (++dialog.index >= radar.size) dialog.index = 0
        dialog.showRadarFrame(dialog.index, radar, zoom.element)
    }
}
