/*
 * Draws falling raindrop particles and, at random intervals, a short lightning flash over the
 * upper part of its bounds. onBoundsChange seeds the particles and starts both animators.
 * flashAnimator repeats every 2 s. fadeAnimator plays a 300 ms flash, which DelayedRestartListener
 * restarts after 1 to 4 s, while EffectUpdateListener invalidates on each fade frame. stop removes
 * the listeners before cancelling, which ends that restart chain.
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
import bz.zaa.weather.lib.specialeffects.entity.Particle
import app.weather.lib.utils.DimenUtils
import java.util.ArrayList
import java.util.Random

class RainThunderDrawable(val drawables: Array<Drawable>, val thunderDrawable: Drawable) :
    Drawable(), Animatable {
    /**
     * Set by onBoundsChange. draw needs it non-null before it can place the thunder image.
     */
    var lastBounds: Rect? = null
    var areaWidth = 0
    var areaHeight = 0
    var count = 100
    var speedRange = 14
    val random = Random()
    var paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    val particles = ArrayList<Particle>()
    var flashAnimator: ValueAnimator? = null
    var fadeAnimator: ValueAnimator? = null

    init {
        // Overrides the field defaults, so every instance has 200 particles with speeds from 20 to
        // 40.
        count = 200
        speedRange = 20

        flashAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            interpolator = AccelerateInterpolator()
            addUpdateListener(RainUpdateListener(this@RainThunderDrawable, 2))
        }

        fadeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            // The first flash waits 1000 or 2000 ms: 1 plus a fraction of 2.0, truncated to whole
            // seconds.
            startDelay = (1 + random.nextFloat() * 2.0).toLong() * 1000
            duration = 300
            addListener(DelayedRestartListener(this@RainThunderDrawable))
            addUpdateListener(EffectUpdateListener(this@RainThunderDrawable, 1))
        }
    }

    override fun draw(canvas: Canvas) {
        particles.forEach { particle ->
            val drawable = drawables[particle.drawableIndex]
            // The particle image is centred horizontally on x, and its bottom edge sits on y.
            drawable.setBounds(
                (particle.x - drawable.intrinsicWidth / 2).toInt(),
                (particle.y - drawable.intrinsicHeight).toInt(),
                (particle.x + drawable.intrinsicWidth / 2).toInt(),
                particle.y.toInt()
            )
            drawable.draw(canvas)
        }

        // ValueAnimator.isRunning is false during a start delay. So the thunder image is drawn
        // only inside each 300 ms flash.
        fadeAnimator.takeIf { it?.isRunning == true }?.also {
            val bounds = lastBounds
            if (bounds != null) {
                // 闪电在 300 毫秒内先变亮再淡出
                val time = (it.animatedValue as Float * 300).toLong()
                // Traced alpha: time 0 gives 255, 50 gives 191 and 100 gives 127. Time 101 gives
                // 253, 200 gives 127 and 299 gives 1. At exactly 300 neither branch runs, so the
                // previous alpha is kept.
                if (time <= 100L) {
                    thunderDrawable.alpha = ((1 - (time / 100f) * 0.5) * 255).toInt()
                }
                if (time in 101..299) {
                    thunderDrawable.alpha = (255 * (300 - time) / 200).toInt()
                }
                // The image spans the full width, from the top of the bounds down to one third of
                // bounds.bottom.
                thunderDrawable.bounds = Rect(bounds.left, bounds.top, bounds.right, bounds.bottom / 3)
                thunderDrawable.draw(canvas)
            }
        }
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        areaWidth = bounds.right - bounds.left
        // The particle area is at least the screen height tall, even when the bounds are shorter.
        areaHeight = (bounds.bottom - bounds.top).coerceAtLeast(DimenUtils.getScreenHeight())
        particles.clear()
        for (i in 0 until count) {
            // random.nextInt needs a positive bound, so this requires a non-zero width and a
            // non-empty drawables array.
            val x = random.nextInt(areaWidth)
            val y = random.nextInt(areaHeight)
            val speed = speedRange + random.nextInt(speedRange + 1)
            val index = random.nextInt(drawables.size)
            particles.add(Particle(x, y, speed, index))
        }

        flashAnimator?.start()
        // Assigned before fadeAnimator starts, so draw already has the rectangle when the first
        // flash runs.
        lastBounds = bounds
        fadeAnimator?.start()
    }

    override fun start() {
    }

    override fun stop() {
        // Listeners are removed before cancel. So the end callback that cancel fires cannot reach
        // DelayedRestartListener and restart the fade.
        flashAnimator?.removeAllListeners()
        flashAnimator?.cancel()
        fadeAnimator?.removeAllListeners()
        fadeAnimator?.cancel()
    }

    override fun isRunning(): Boolean {
        // True only when both animators run. For fadeAnimator that means inside a flash window.
        return flashAnimator?.isRunning == true && fadeAnimator?.isRunning == true
    }
}
