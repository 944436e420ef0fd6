/*
 * Lowers the shared zoom by one level, never below 1 (1.5 becomes 1.0), and with a loaded map
 * recenters and redraws the current radar frame.
 */
package app.weather.dialog

import android.view.View
import com.google.android.gms.maps.model.LatLng
import kotlin.jvm.internal.Ref

class RadarZoomOutClickListener(
    private val zoom: Ref.FloatRef,
    private val dialog: RadarViewLegendDialog,
    private val point: LatLng,
    private val radar: List<*>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        zoom.element -= 1.0f
        if (zoom.element < 1.0f) zoom.element = 1.0f
        dialog.googleMap?.let {
            dialog.moveCamera(it, point, zoom.element)
            dialog.showRadarFrame(dialog.index, radar, zoom.element)
        }
    }
}
