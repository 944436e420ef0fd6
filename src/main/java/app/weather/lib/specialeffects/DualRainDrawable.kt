/*
 * Draws two layers of falling rain sprites over the same area: a layer that falls straight, drawn
 * with drawablesA, and a layer that sways sideways, drawn with drawablesB. A bounds change reads
 * the visible height from shared preferences, scatters equal numbers of drops into both lists and
 * starts an animator that repeats forever. Each animator frame goes to RainUpdateListener, which
 * moves the drops in the public lists and invalidates, and draw then positions and fades each
 * sprite. The listener reads width, visibleHeight, maxSpeed, random and phase directly, so these
 * fields are state shared with it.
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
import java.util.Random
import kotlin.math.min

class DualRainDrawable(
    val drawablesA: Array<Drawable>,
    val drawablesB: Array<Drawable>
) : Drawable(), Animatable {
    var width = 0
    var visibleHeight = 0
    val random: Random = Random()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val drops = ArrayList<Particle>()
    val altDrops = ArrayList<Particle>()
    private var dropCount = 120
    var maxSpeed = 12
    private var animator: ValueAnimator? = null
    /**
     * Fixed offset in [0, 2π). The listener adds it to the sine sway of even-indexed alternate
     * drops and uses it to scale the random drift of odd-indexed ones.
     */
    val phase = random.nextFloat() * Math.PI * 2

    init {
        paint.color = Color.WHITE
        dropCount = 120
        maxSpeed = 12
        // Initiate animator
        animator = ValueAnimator.ofFloat(0f, 1f)
        // Runs from 0 to 1 over two seconds, forever. Mode 0 of the listener ignores the animated
        // value, so the animator only serves as a frame clock.
        animator?.setDuration(2000L)
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.interpolator = AccelerateInterpolator()
        animator?.addUpdateListener(RainUpdateListener(this, mode = 0))
    }

    override fun draw(canvas: Canvas) {
        for (drop in drops) {
            // The sprite's bottom edge sits at drop.y and the sprite is centred horizontally on
            // drop.x, so y marks the leading tip of the drop.
            drawablesA[drop.drawableIndex].setBounds(
                (drop.x - drawablesA[drop.drawableIndex].intrinsicWidth / 2).toInt(),
                (drop.y - drawablesA[drop.drawableIndex].intrinsicHeight).toInt(),
                (drop.x + drawablesA[drop.drawableIndex].intrinsicWidth / 2).toInt(),
                drop.y.toInt()
            )
            // Fade out as the drop falls
            drawablesA[drop.drawableIndex].alpha = 255 - (min(
                (drop.y / visibleHeight * 255).toInt(),
                255
            ))
            drawablesA[drop.drawableIndex].draw(canvas)
        }
        for (drop in altDrops) {
            drawablesB[drop.drawableIndex].setBounds(
                (drop.x - drawablesB[drop.drawableIndex].intrinsicWidth / 2).toInt(),
                (drop.y - drawablesB[drop.drawableIndex].intrinsicHeight).toInt(),
                (drop.x + drawablesB[drop.drawableIndex].intrinsicWidth / 2).toInt(),
                drop.y.toInt()
            )
            // Alpha falls linearly with depth. With visibleHeight 800, a drop at y 400 gets 255 -
            // 127 = 128, and a drop at or beyond 800 is fully transparent.
            drawablesB[drop.drawableIndex].alpha = 255 - (min(
                (drop.y / visibleHeight * 255).toInt(),
                255
            ))
            drawablesB[drop.drawableIndex].draw(canvas)
        }
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun isRunning() = animator?.isRunning?: false

    override fun start() {
    }

    /**
     * Listeners are removed before cancelling, so the listener no longer moves drops. start() does
     * nothing, so the animator is only started from onBoundsChange.
     */
    override fun stop() {
        animator?.removeAllListeners()
        animator?.cancel()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        width = bounds.right - bounds.left
        val preferences = PreferenceManager.getDefaultSharedPreferences(WeatherApp.instance.context())
        // The stored height is divided by 1.5, so 1200 becomes 800. This height bounds the
        // starting rows, the fade and the point where drops are recycled.
        visibleHeight = (preferences.getInt("observer_visible_height", 0) / 1.5 ).toInt()
        drops.clear()
        altDrops.clear()
        for (i: Int in 0 until dropCount) {
            // width and visibleHeight must both be positive here, because Random.nextInt rejects a
            // bound of zero or less.
            val nextInt = random.nextInt(width)
            val nextInt2 = random.nextInt(visibleHeight)
            // Speed is maxSpeed plus 0..maxSpeed, so 12 to 24 pixels per frame with the default of
            // 12.
            drops.add(
                Particle(
                    nextInt.toFloat(),
                    nextInt2.toFloat(),
                    random.nextInt(maxSpeed + 1) + maxSpeed,
                    random.nextInt(drawablesA.size)
                )
            )
            // Each alternate drop starts at the same point as its partner in drops, but gets its
            // own speed and sprite index.
            altDrops.add(
                Particle(
                    nextInt.toFloat(),
                    nextInt2.toFloat(),
                    random.nextInt(maxSpeed + 1) + maxSpeed,
                    random.nextInt(drawablesB.size)
                )
            )
        }
        animator?.start()
    }
}
