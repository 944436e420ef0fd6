/*
 * Sets isIdle and calls proceed once when its queue idles; returning false removes the handler.
 */
package app.weather.ui.activity

import android.os.MessageQueue

class SplashIdleHandler(val activity: SplashActivity) : MessageQueue.IdleHandler {
    override fun queueIdle(): Boolean {
        activity.isIdle = true
        activity.proceed()
        return false
    }
}
