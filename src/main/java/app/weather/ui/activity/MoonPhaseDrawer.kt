/*
 * Renders one row of the moon phase list. It draws the moon image at partial alpha into a square
 * bitmap and shades one band per pixel row of the disc, with the band's width set by the
 * illuminated fraction. Then, on the main thread, it sets the bitmap, rotates it and writes the
 * day and year. The drawing runs on the caller's dispatcher, and updateMoonDetails builds a fresh
 * drawer for each call.
 */
package app.weather.ui.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.widget.ImageView
import bz.zaa.weather.WeatherApp
import app.weather.lib.utils.BitmapUtils
import app.weather.ui.activity.MoonPhasesActivity.MoonPhasesAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.cos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pro.caltalio.miweather8.R

class MoonPhaseDrawer(
    private val moonPosition: org.shredzone.commons.suncalc.MoonIllumination,
    private val adapter: MoonPhasesAdapter,
    private val holder: MoonPhasesAdapter.ViewHolder,
    private val observer: org.shredzone.commons.suncalc.MoonPosition,
    private val date: Calendar
) {
    suspend fun draw() {
        val fraction = moonPosition.fraction
        val phase = moonPosition.closestPhase.ordinal
        val southernHemisphere = adapter.city.latitude.toDouble() < 0.0
        val widget: ImageView = holder.binding.moonImage
        // The bitmap's side is the drawable's intrinsic width, so the widget must already hold a
        // drawable.
        val size = widget.drawable.intrinsicWidth
        val moon = BitmapUtils.loadScaled(WeatherApp.appContext(), R.drawable.moon_img, size.toFloat(), size.toFloat())
        val moonMask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(moonMask)
        val paint = Paint()
        // TRANSPARENT is black with zero alpha, so alpha 180 draws the moon translucent and makes
        // each shading rect translucent black.
        paint.color = Color.TRANSPARENT
        paint.alpha = 180
        val bounds = Rect(0, 0, size, size)
        canvas.drawBitmap(moon, bounds, bounds, paint)

        fun rect(x0: Int, y0: Int, x1: Int, y1: Int) {
            canvas.drawRect(x0.toFloat(), y0.toFloat(), x1.toFloat(), y1.toFloat(), paint)
        }

        val angle = moonPosition.phase - observer.parallacticAngle
        val r = size / 2
        val r0 = size / 2
        val pi = Math.PI
        // This reduces to fraction times pi, from 0 to pi. phi is 0 below fraction 0.5, 1 from 0.5
        // up to just under 1, and 2 at exactly 1. u = cos(theta) is 1, 0 and -1 at fractions 0,
        // 0.5 and 1.
        var theta = pi - (pi - fraction * pi)

        if (theta < 0) theta += 2 * pi
        val phi = ((theta * 2 / pi).toInt() + 4) % 4
        val u = cos(theta)
        val r_sq = (r*r).toDouble()
        // Shades the disc line by line; the shaded side is mirrored by phase and hemisphere
        for (i in 0..r) {
            // i is the row distance from the centre and k is the circle's half-chord there. v is k
            // rounded and w is k scaled by u, so the band starts at x and is l pixels wide.
            val j = i*i
            val k = Math.sqrt(r_sq - j)
            val v = (k + 0.5).toInt()
            val w = (k * u).toInt()
            val x = r - (if (phi < 2) v else w)
            // Take size 100 (r = 50), i = 0 and fraction 0.5: k = 50, v = 50, w = 0, x = 0 and l =
            // 51, so the band covers half the disc. At fraction 0, w = 50 and l = 101, which
            // covers the whole chord.
            val l = v + w + 1

            when (i) {
                // Phase ordinals 0 to 4 place the band at x in the north; 2r - l - x to 2r - x
                // mirrors it about the centre column.
                0 -> if (phase <= 4) {
                    if (southernHemisphere) {
                        rect(2 * r - l - x, r0 - 1, 2 * r - x, r0) // row just above the centre
                    } else {
                        rect(x, r0 - 1, l + x, r0) // row just above the centre
                    }
                } else {
                    if (southernHemisphere) {
                        rect(x, r0 - 1, l + x, r0) // row just above the centre
                    } else {
                        rect(2 * r - l - x, r0 - 1, 2 * r - x, r0) // row just above the centre
                    }
                }
                1 -> {
                    // row r0 - 1 is already drawn for i == 0
                }
                else -> if (phase <= 4) {
                    if (southernHemisphere) {
                        rect(2 * r - l - x, r0 - i, 2 * r - x, r0 + 1 - i) // upper half
                    } else {
                        rect(x, r0 - i, l + x, r0 + 1 - i) // upper half
                    }
                } else {
                    if (southernHemisphere) {
                        rect(x, r0 - i, l + x, r0 + 1 - i) // upper half
                    } else {
                        rect(2 * r - l - x, r0 - i, 2 * r - x, r0 + 1 - i) // upper half
                    }
                }
            }

            if (phase <= 4) {
                if (southernHemisphere) {
                    rect(2 * r - l - x, r0 + i, 2 * r - x, r0 + 1 + i) // lower half
                } else {
                    rect(x, r0 + i, l + x, r0 + 1 + i) // lower half
                }
            } else {
                if (southernHemisphere) {
                    rect(x, r0 + i, l + x, r0 + 1 + i) // lower half
                } else {
                    rect(2 * r - l - x, r0 + i, 2 * r - x, r0 + 1 + i) // lower half
                }
            }
        }

        // View and text changes must happen on the main thread.
        withContext(Dispatchers.Main) {
            holder.binding.moonImage.setImageBitmap(moonMask)
            holder.binding.moonImage.rotation = (if (southernHemisphere) 180 else -180).toFloat() + angle.toFloat()

            // Each format takes the calendar's time zone, so the day and year match the date's
            // zone rather than the device's.
            var format: SimpleDateFormat = SimpleDateFormat("d MMMM", Locale.getDefault())
            format.timeZone = date.timeZone
            holder.binding.dateText.text  = format.format(date.time)
            format = SimpleDateFormat("yyyy", Locale.getDefault())
            format.timeZone = date.timeZone
            holder.binding.yearText.text = format.format(date.time)
        }
    } // draw(...)
}

/** Draws a list row's moon disc and date: the name MoonPhasesAdapter calls [MoonPhaseDrawer.draw] by. */
suspend fun updateMoonDetails(
    moonPhase: org.shredzone.commons.suncalc.MoonIllumination,
    adapter: MoonPhasesAdapter,
    holder: MoonPhasesAdapter.ViewHolder,
    moonPosition: org.shredzone.commons.suncalc.MoonPosition,
    date: Calendar
) = MoonPhaseDrawer(moonPhase, adapter, holder, moonPosition, date).draw()
