/*
 * Configures the radar legend's map once it loads: stores it on the dialog, disables every gesture
 * so the view moves only through moveCamera, marks the point and centers on it at the shared zoom.
 */
package app.weather.dialog

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.jvm.internal.Ref

class RadarMapReadyCallback(
    private val dialog: RadarViewLegendDialog,
    private val point: LatLng,
    private val zoom: Ref.FloatRef
) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        // The zoom listeners move the camera only once this field is set.
        dialog.googleMap = googleMap
        googleMap.apply {
            mapType = GoogleMap.MAP_TYPE_NORMAL
            uiSettings.isScrollGesturesEnabled = false
            uiSettings.isZoomGesturesEnabled = false
            uiSettings.isRotateGesturesEnabled = false
            uiSettings.isTiltGesturesEnabled = false
            addMarker(MarkerOptions().position(point))
        }
        dialog.moveCamera(googleMap, point, zoom.element)
    }
}
