/*
 * Each time the watched animation ends, gives the owner's fadeAnimator a new start delay of 1000
 * to 4000 ms and restarts it. The delay is 1 plus up to π seconds, cut to whole seconds.
 */
package app.weather.lib.specialeffects

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class DelayedRestartListener(val owner: RainThunderDrawable) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        owner.fadeAnimator?.apply {
            // 随机延迟整数秒后再次播放
            startDelay = (1 + owner.random.nextFloat() * Math.PI).toLong() * 1000
        }
        owner.fadeAnimator?.start()
    }

}
