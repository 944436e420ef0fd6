/*
 * Per-frame update listener for SnowDrawable and RainThunderDrawable. For type 0 it moves every
 * snow particle and wraps it back when it leaves the area. For any other type it only invalidates
 * the owner, so draw runs again. It reads and writes the owner's particles, phase, random, width
 * and height directly.
 */
package app.weather.lib.specialeffects

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import kotlin.math.sin

// 雪花与雷雨可绘制对象共用的动画更新监听器
class EffectUpdateListener(
    val owner: Drawable,
    val type: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Type 0 expects owner to be a SnowDrawable. Every other type casts owner to
        // RainThunderDrawable.
        when (type) {
            0 -> {
                // 雪动画逻辑
                val snowDrawable = owner as SnowDrawable
                snowDrawable.particles.forEachIndexed { index, particle ->
                    if (index % 2 == 0) {
                        // Even-index flakes sway. Time modulo Int.MAX_VALUE over 300 gives a sine
                        // period of about 1885 ms, offset by phase, so x moves at most 1.2 px
                        // either way per frame.
                        particle.x += sin(System.currentTimeMillis() % Int.MAX_VALUE / 300f + snowDrawable.phase).toFloat() * 1.2f;
                    } else {
                        // Odd-index flakes drift right by phase times a fresh random fraction.
                        // Since phase lies in [0, 2π), that is under about 6.3 px per frame.
                        particle.x += (snowDrawable.phase * snowDrawable.random.nextFloat()).toFloat()
                    }
                    particle.y += particle.speed
                    particle.angle += 8
                    val drawable = snowDrawable.drawables[particle.drawableIndex]
                    if (particle.x > snowDrawable.width + drawable.intrinsicWidth) {
                        particle.x = 0f
                    }

                    if (particle.y > snowDrawable.height + drawable.intrinsicHeight) {
                        particle.y = 0f
                        // A recycled flake gets a speed in [speedRange, 2 × speedRange], for
                        // example 4 to 8 when speedRange is 4.
                        particle.speed =
                            snowDrawable.speedRange + snowDrawable.random.nextInt(
                                snowDrawable.speedRange + 1
                            )
                        particle.drawableIndex =
                            snowDrawable.random.nextInt(snowDrawable.drawables.size)
                        particle.angle = 0
                    }
                }
                snowDrawable.invalidateSelf() // 触发重绘
            }

            else -> {
                // 雷暴动画逻辑
                val thunderDrawable = owner as RainThunderDrawable
                thunderDrawable.invalidateSelf() // 触发重绘
            }
        }
    }
}
