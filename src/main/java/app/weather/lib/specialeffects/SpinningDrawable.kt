/*
 * Draws one image around a point near the top-right, turned by rotation and faded by alphaValue.
 * Its AnimatorSet starts as soon as the object is built, before any bounds exist. The set runs a
 * 50 s 0 to 360 animator and a 20 s 30 to 255 animator that reverses, both linear through the
 * set's interpolator. onBoundsChange fixes the centre and radius that draw uses.
 */
package app.weather.lib.specialeffects

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

/**
 * A drawable that draws an image near the top-right corner, slowly rotating it while its alpha pulses
 */
class SpinningDrawable(val image: Drawable) :
    Drawable(), Animatable {
    var rotation = 0f
    var radius = 0
    var alphaValue = 0
    val center = PointF()

    val animatorSet = AnimatorSet().apply {
        playTogether(
            ValueAnimator.ofFloat(0f, 360f).apply {
                repeatCount = ValueAnimator.INFINITE
                duration = 50000
                addUpdateListener(RainUpdateListener(this@SpinningDrawable, 1))
            },
            ValueAnimator.ofInt(30, 255).apply {
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
                duration = 20000
                addUpdateListener(LeveledRainUpdateListener(this@SpinningDrawable, 1))
            }
        )

        interpolator = LinearInterpolator()
        start()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        val width = bounds.right - bounds.left
        // With width 1080, the centre is (945, 202.5) and the radius is 945. The image square is
        // then 1890 px wide and reaches past the right and top edges.
        center[7 * width / 8f] = 3 * width / 16f
        radius = 7 * width / 8
    }

    override fun draw(canvas: Canvas) {
        val saveCount = canvas.save()
        canvas.translate(center.x, center.y)
        canvas.rotate(rotation)
        // mutate keeps this alpha change from reaching other drawables that share the image's
        // constant state.
        image.mutate().alpha = alphaValue
        image.setBounds(-radius, -radius, radius, radius)
        image.draw(canvas)
        canvas.restoreToCount(saveCount)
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
        animatorSet.cancel()
    }

    override fun isRunning(): Boolean {
        return animatorSet.isRunning
    }
}
