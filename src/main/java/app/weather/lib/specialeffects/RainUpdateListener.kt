/*
 * Per-frame animator callback shared by three drawables, chosen by mode. Mode 0 moves both rain
 * layers of DualRainDrawable, mode 1 spins a SpinningDrawable, and any other value moves a
 * RainThunderDrawable's particles. It works directly on the drawable's public lists and fields,
 * and the rain cases end by invalidating so draw runs with the new positions. The target is cast
 * without a check, so the mode must match its type.
 */
package app.weather.lib.specialeffects

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import kotlin.math.sin

class RainUpdateListener(
    private val target: Drawable,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                val drawable = target as DualRainDrawable
                for (drop in drawable.drops) {
                    // In the straight layer, each drop falls by its speed in pixels and goes back
                    // to the top once its sprite has fully passed visibleHeight.
                    drop.y += drop.speed.toFloat()
                    // Recycle drops that fell below the visible area
                    if (drop.y > drawable.visibleHeight + drawable.drawablesA[drop.drawableIndex].intrinsicHeight) {
                        drop.y = 0.0f
                        drop.speed = drawable.maxSpeed + drawable.random.nextInt(drawable.maxSpeed + 1)
                        drop.drawableIndex = drawable.random.nextInt(drawable.drawablesA.size)
                    }
                }
                for ((index, drop) in drawable.altDrops.withIndex()) {
                    drop.y += drop.speed.toFloat()
                    // Even-indexed drops sway sideways by at most 1.2 pixels per frame, following
                    // a sine of the clock shifted by phase, with a period of about 1.9 s.
                    // Odd-indexed drops drift only rightward, by a random amount below phase, up
                    // to about 6.3 pixels.
                    if (index % 2 == 0) drop.x += sin(
                        ((System.currentTimeMillis() % Int.MAX_VALUE) / 300f) + drawable.phase
                    ).toFloat() * 1.2f else drop.x += (drawable.phase * drawable.random.nextFloat()).toFloat()
                    // A drop that drifts past the right edge plus one sprite width wraps to x 0.
                    if (drop.x > drawable.width + drawable.drawablesB[drop.drawableIndex].intrinsicWidth) {
                        drop.x = 0.0f
                    }
                    if (drop.y > drawable.visibleHeight + drawable.drawablesB[drop.drawableIndex].intrinsicHeight) {
                        drop.y = 0.0f
                        drop.speed = drawable.maxSpeed + drawable.random.nextInt(drawable.maxSpeed + 1)
                        drop.drawableIndex = drawable.random.nextInt(drawable.drawablesB.size)
                    }
                }
                drawable.invalidateSelf()
            }

            1 -> {
                val spinningDraw = target as SpinningDrawable
                // Mode 1 uses the animated value directly as the rotation.
                spinningDraw.rotation = (animation.animatedValue as Float)
                spinningDraw.invalidateSelf()
            }

            else -> {
                val drawable = target as RainThunderDrawable
                for (drop in drawable.particles) {
                    drop.y += drop.speed.toFloat()
                    // Other modes recycle particles as mode 0 does, but use areaHeight and
                    // speedRange from the thunder drawable, so new speeds fall between speedRange
                    // and 2 × speedRange.
                    if (drop.y > drawable.areaHeight + drawable.drawables[drop.drawableIndex].intrinsicHeight) {
                        drop.y = 0.0f
                        drop.speed =
                            drawable.speedRange + drawable.random.nextInt(drawable.speedRange + 1)
                        drop.drawableIndex = drawable.random.nextInt(drawable.drawables.size)
                    }
                }
                drawable.invalidateSelf()
            }
        }
    }
}
