/*
 * Shows one city's radar frames as images over a map centred on the city, with each frame's time
 * and a colour legend below. onCreate builds the views and starts the MapView. It passes the same
 * point, frame list and zoom holder to the map callback and to all four button listeners, so they
 * share one zoom value, and then draws the newest frame. The dialog passes its start and stop on
 * to the map.
 */
package app.weather.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.weather.lib.utils.FormatUtils
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Radar
import bz.zaa.weather.databinding.ItemRadarViewLegendBinding
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.squareup.picasso.Picasso
import kotlin.jvm.internal.Ref
import pro.caltalio.miweather8.R

/**
 * The radar of a city on a map: the frames drawn over the map around the city, stepped with
 * previous and next, zoomed with the buttons, with the colour legend below.
 */
class RadarViewLegendDialog(
    context: Context,
    private val city: CityBean,
    private val radar: List<Radar>
) : Dialog(context) {

    var googleMap: GoogleMap? = null
    /**
     * Starts at the last frame of the list. With an empty list this is -1, and showRadarFrame then
     * draws nothing.
     */
    var index = radar.size - 1
    private lateinit var mapView: MapView
    private lateinit var frameView: ImageView
    private lateinit var timeView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_radar_view_legend)
        mapView = findViewById(R.id.radar_map)
        frameView = findViewById(R.id.iv_radar_frame)
        timeView = findViewById(R.id.tv_radar_frame_time)
        val point = LatLng(city.latitude.toDouble(), city.longitude.toDouble())
        // The "gps" city starts closer, as on the page's thumbnail.
        val zoom = Ref.FloatRef().apply { element = if (city.id == "gps") 12f else 10f }
        // The MapView must get onCreate before getMapAsync, and before the onResume that onStart
        // calls.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(RadarMapReadyCallback(this, point, zoom))
        // The listeners get the zoom holder itself rather than its current value, so a zoom stored
        // in it reaches every listener and the next frame drawn.
        findViewById<View>(R.id.btn_radar_prev).setOnClickListener(RadarPrevClickListener(this, radar, zoom))
        findViewById<View>(R.id.btn_radar_next).setOnClickListener(RadarNextClickListener(this, radar, zoom))
        findViewById<View>(R.id.btn_radar_zoom_in).setOnClickListener(RadarZoomInClickListener(zoom, this, point, radar))
        findViewById<View>(R.id.btn_radar_zoom_out).setOnClickListener(RadarZoomOutClickListener(zoom, this, point, radar))
        findViewById<View>(R.id.btn_close).setOnClickListener(DialogButtonClickListener(this, 1))
        val legend = findViewById<LinearLayout>(R.id.layout_radar_legend)
        val labels = context.resources.getStringArray(R.array.radar_legend_labels)
        // Read alongside labels: label i takes colors[i], so this array needs at least as many
        // items, each one a colour string Color.parseColor accepts.
        val colors = context.resources.getStringArray(R.array.radar_legend_colors)
        labels.forEachIndexed { i, label ->
            val item = ItemRadarViewLegendBinding.bind(
                LayoutInflater.from(context).inflate(R.layout.item_radar_view_legend, legend, false)
            )
            item.previewView.setBackgroundColor(Color.parseColor(colors[i]))
            item.titleView.text = label
            legend.addView(item.root)
        }
        showRadarFrame(index, radar, zoom.element)
    }

    override fun onStart() {
        super.onStart()
        // The map is resumed while the dialog is started and paused when it stops.
        mapView.onResume()
    }

    override fun onStop() {
        mapView.onPause()
        super.onStop()
    }

    fun moveCamera(map: GoogleMap, point: LatLng, zoom: Float) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoom))
    }

    /** Draws frame [i] of [frames] at [zoom] with its time. */
    fun showRadarFrame(i: Int, frames: List<*>, zoom: Float) {
        // When the index is missing or the item is not a Radar, the image and time stay as they
        // were.
        val frame = frames.getOrNull(i) as? Radar ?: return
        // The zoom is rounded to the nearest whole level, so 10.4 gives "10" and 12.5 gives "13".
        // The size is always 512.
        val url = frame.image.replace("{{mapsize}}", "512").replace("{{mapzoom}}", Math.round(zoom).toString())
        Picasso.get().load(url).into(frameView, null)
        timeView.text = FormatUtils.formatAlertDate(frame.time)
    }
}
