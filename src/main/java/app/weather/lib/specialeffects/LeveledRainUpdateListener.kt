/*
 * In mode 0, advances LeveledRainDrawable's drops on each animator frame. In any other mode, sets
 * a SpinningDrawable's alphaValue from the animated value. The target is cast without a check, so
 * its type must match the mode.
 */
package app.weather.lib.specialeffects

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable

class LeveledRainUpdateListener(
    private val target: Drawable,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                val drawable = target as LeveledRainDrawable
                for (drop in drawable.drops) {
                    // Speed is in pixels per frame, so how fast drops move depends on the frame
                    // rate rather than on elapsed time.
                    drop.y += drop.speed.toFloat()
                    // Recycle drops that fell below the visible area
                    if (drop.y > drawable.visibleHeight + drawable.drawables[drop.drawableIndex].intrinsicHeight) {
                        // Setting y to 0 puts the sprite's bottom at the top edge, so the drop
                        // re-enters from above with a new sprite and a fresh speed between speed
                        // and 2 × speed.
                        drop.y = 0.0f
                        drop.speed = drawable.speed + drawable.random.nextInt(drawable.speed + 1)
                        drop.drawableIndex = drawable.random.nextInt(drawable.drawables.size)
                    }
                }
                drawable.invalidateSelf()
            }

            else -> {
                (target as SpinningDrawable).alphaValue = animation.animatedValue as Int
            }
        }
    }
}
