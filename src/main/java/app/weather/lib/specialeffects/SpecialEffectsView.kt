package app.weather.lib.specialeffects

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/**
 * The animated weather background of the main screen (home's svEffect). It draws the drawable
 * that WeatherEffects builds for the weather code of the city shown, sized to the view.
 *
 * An effect cannot be restarted once stopped, and it seeds its particles when its bounds are set,
 * so each resume, size change or new weather code builds a fresh one; pause stops and drops it.
 */
class SpecialEffectsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The weather icon code (1–32 by day, 33–44 by night) whose effect is drawn; -1, the start
     * value, has no effect.
     */
    var weatherCode = -1
        private set

    /** The effect drawn now; null while paused, before layout, or for a code without effect. */
    var effect: Drawable? = null
        private set

    private var resumed = false

    /** Shows the effect of [code], in place of the one drawn. */
    fun setWeatherType(code: Int) {
        if (code == weatherCode) {
            return
        }
        weatherCode = code
        releaseEffect()
        createEffect()
    }

    fun onCreateOrResume() {
        resumed = true
        if (effect == null) {
            createEffect()
        }
    }

    fun onPause() {
        resumed = false
        releaseEffect()
    }

    private fun createEffect() {
        if (!resumed || width == 0 || height == 0) {
            return
        }
        effect = WeatherEffects.DEFAULT_FACTORY.createDrawable(context, weatherCode)?.also {
            it.callback = this
            it.setBounds(0, 0, width, height)
        }
        invalidate()
    }

    private fun releaseEffect() {
        effect?.let {
            it.callback = null
            (it as? Animatable)?.stop()
        }
        effect = null
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        releaseEffect()
        createEffect()
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        return who === effect || super.verifyDrawable(who)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        effect?.draw(canvas)
    }
}
