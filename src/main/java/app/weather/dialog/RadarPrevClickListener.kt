/*
 * Steps the radar frame back with wraparound, e.g. with three frames index 0 becomes -1, resets to
 * 2, then redraws at the shared zoom.
 */
package app.weather.dialog

import android.view.View
import kotlin.jvm.internal.Ref

class RadarPrevClickListener(
    private val dialog: RadarViewLegendDialog,
    private val radar: List<*>,
    private val zoom: Ref.FloatRef
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (--dialog.index < 0) dialog.index = radar.size - 1
        dialog.showRadarFrame(dialog.index, radar, zoom.element)
    }
}
