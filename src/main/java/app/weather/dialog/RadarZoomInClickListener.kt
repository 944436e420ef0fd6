/*
 * Raises the shared zoom by one level and, once the map exists, recenters on the point and redraws
 * the current radar frame at that zoom.
 */
package app.weather.dialog

import android.view.View
import com.google.android.gms.maps.model.LatLng
import kotlin.jvm.internal.Ref

class RadarZoomInClickListener(
    private val zoom: Ref.FloatRef,
    private val dialog: RadarViewLegendDialog,
    private val point: LatLng,
    private val radar: List<*>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        zoom.element += 1.0f
        dialog.googleMap?.let {
            dialog.moveCamera(it, point, zoom.element)
            dialog.showRadarFrame(dialog.index, radar, zoom.element)
        }
    }
}
