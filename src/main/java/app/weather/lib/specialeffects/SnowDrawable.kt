/*
 * Draws snowflake particles that fall, sway and spin, fading out as they descend. The
 * constructor's type sets particle count and speed range and builds an endlessly repeating
 * animator. Its EffectUpdateListener moves the particles on each frame. onBoundsChange sizes the
 * area, seeds the particles and starts that animator, and draw renders each flake with its own
 * alpha and rotation.
 */
package app.weather.lib.specialeffects

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.AccelerateInterpolator
import androidx.preference.PreferenceManager
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.lib.specialeffects.entity.Particle
import java.util.ArrayList
import java.util.Random
import kotlin.math.min

class SnowDrawable(type: Int, val drawables: Array<Drawable>) : Drawable(), Animatable {

    var width = 0
    var height = 0
    var count = 160

    var speedRange = 4
    val random = Random()
    var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
    }

    val particles = ArrayList<Particle>()

    /**
     * Fixed per instance, in [0, 2π). EffectUpdateListener uses it to offset the sway and scale
     * the drift of flakes.
     */
    var phase = Math.PI * random.nextFloat() * 2

    var animator: ValueAnimator? = null

    init {
        // Types 0, 1 and 2 give 200, 250 and 300 flakes with speedRange 4, 6 and 8. Any other type
        // keeps 160 and 4.
        when (type) {
            0 -> {
                count = 200
                speedRange = 4
            }

            1 -> {
                count = 250
                speedRange = 6
            }

            2 -> {
                count = 300
                speedRange = 8
            }
        }

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            interpolator = AccelerateInterpolator()
            addUpdateListener(EffectUpdateListener(this@SnowDrawable, 0))
        }
    }

    override fun draw(canvas: Canvas) {
        particles.forEach { particle ->
            val drawable = drawables[particle.drawableIndex]
            drawable.setBounds(
                (particle.x - drawable.intrinsicWidth / 2).toInt(),
                (particle.y - drawable.intrinsicHeight).toInt(),
                (particle.x + drawable.intrinsicWidth / 2).toInt(),
                particle.y.toInt()
            )
            // Flakes are opaque at the top and transparent from height down. With height 1000, y =
            // 500 gives 255 − 127 = 128, and any y of 1000 or more gives 0.
            val alpha = 255 - min((particle.y / height * 255).toInt(), 255)
            drawable.alpha = alpha
            canvas.save()
            // angle grows by 8 per frame and is divided by 2π to get degrees, so angle 80 turns a
            // flake about 12.7 degrees around its own centre. save and restore confine each
            // rotation to one flake.
            canvas.rotate(
                (particle.angle / (Math.PI * 2)).toFloat(),
                drawable.bounds.centerX().toFloat(),
                drawable.bounds.centerY().toFloat()
            )
            drawable.draw(canvas)
            canvas.restore()
        }

    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun start() {
    }

    override fun stop() {
        animator?.removeAllListeners()
        animator?.cancel()
    }

    override fun isRunning(): Boolean {
        return animator?.isRunning ?: false
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        width = bounds.right - bounds.left

        val pref = PreferenceManager.getDefaultSharedPreferences(WeatherApp.context)
        // Height comes from the stored preference, not from the bounds. A stored 1500 gives 1000,
        // and a missing value gives 0.
        height = (pref.getInt("observer_visible_height", 0) / 1.5).toInt()

        particles.clear()
        for (i in 0 until count) {
            // random.nextInt needs positive bounds, so width must be non-zero and the stored
            // height value at least 2.
            val x = random.nextInt(width)
            val y = random.nextInt(height)
            val speed = speedRange + random.nextInt(speedRange + 1)
            val drawableIndex = random.nextInt(drawables.size)
            particles.add(Particle(x, y, speed, drawableIndex))
        }
        animator?.start()
    }
}
