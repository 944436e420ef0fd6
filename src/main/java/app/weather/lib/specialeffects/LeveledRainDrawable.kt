/*
 * Draws one layer of falling rain sprites whose density and speed depend on a level chosen at
 * construction. A bounds change seeds the drops and starts an animator that repeats forever. The
 * animator's frames go to LeveledRainUpdateListener in mode 0. That listener moves and recycles
 * the drops using speed, random and visibleHeight read from here, then invalidates, so draw
 * repositions and fades each sprite.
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

class LeveledRainDrawable(
    level: Int,
    val drawables: Array<Drawable>
) : Drawable(), Animatable {
    private var width = 0
    var visibleHeight = 0
    val random = Random()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val drops = ArrayList<Particle>()
    private var count = 120
    var speed = 12
    private var animator: ValueAnimator? = null

    init {
        paint.color = Color.WHITE
        // Levels 0, 1 and 2 raise the drop count and the base speed together. Any other level
        // keeps the defaults of 120 drops at speed 12.
        when (level) {
            0 -> {
                count = 120
                speed = 12
            }

            1 -> {
                count = 160
                speed = 16
            }

            2 -> {
                count = 200
                speed = 20
            }
        }
        // Initiate animator
        animator = ValueAnimator.ofFloat(0f, 1f)
        // A two-second animator that repeats forever and acts as a frame clock. Mode 0 of the
        // listener ignores its value.
        animator?.setDuration(2000L)
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.interpolator = AccelerateInterpolator()
        animator?.addUpdateListener(LeveledRainUpdateListener(this, mode = 0))
    }

    override fun draw(canvas: Canvas) {
        for (drop in drops) {
            // The sprite's bottom edge is at drop.y and it is centred horizontally on drop.x.
            drawables[drop.drawableIndex].setBounds(
                (drop.x - drawables[drop.drawableIndex].intrinsicWidth / 2).toInt(),
                (drop.y - drawables[drop.drawableIndex].intrinsicHeight).toInt(),
                (drop.x + drawables[drop.drawableIndex].intrinsicWidth / 2).toInt(),
                drop.y.toInt()
            )
            // Fade out as the drop falls
            drawables[drop.drawableIndex].alpha = 255 - (min(
                (drop.y / visibleHeight * 255).toInt(),
                255
            ))
            // At level 2, drops move 20 to 40 pixels per frame. With a visible height of 800, a
            // drop fades out over roughly 20 to 40 frames.
            drawables[drop.drawableIndex].draw(canvas)
        }
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun isRunning(): Boolean {
        return animator?.isRunning?: false
    }

    override fun start() {
    }

    /**
     * Listeners are removed before cancelling, so the listener stops moving drops.
     */
    override fun stop() {
        animator?.removeAllListeners()
        animator?.cancel()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        width = bounds.right - bounds.left
        val preferences = PreferenceManager.getDefaultSharedPreferences(WeatherApp.instance.context())
        // The height from preferences is divided by 1.5. A stored 0 leaves visibleHeight at 0,
        // which Random.nextInt below rejects as a bound.
        visibleHeight = (preferences.getInt("observer_visible_height", 0) / 1.5 ).toInt()
        drops.clear()
        // Drops are rebuilt from scratch on every bounds change, at random positions inside width
        // by visibleHeight.
        for (i: Int in 0 until count) {
            val nextInt = random.nextInt(width)
            val nextInt2 = random.nextInt(visibleHeight)
            drops.add(
                Particle(
                    nextInt.toFloat(),
                    nextInt2.toFloat(),
                    random.nextInt(speed + 1) + speed,
                    random.nextInt(drawables.size)
                )
            )
        }
        // The animator starts here rather than in start(), which does nothing.
        animator?.start()
    }
}
