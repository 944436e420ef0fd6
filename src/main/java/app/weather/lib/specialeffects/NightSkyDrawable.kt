/*
 * Paints a static night sky of randomly placed star bitmaps and a meteor, then a foreground
 * drawable placed relative to the bounds. Construction loads three bitmaps, creates the star lists
 * and picks every position once, from screen dimensions rather than from bounds. onBoundsChange
 * only sets where the foreground is drawn and how large it is. draw renders the stars through the
 * shared starMatrix and starPaint, then the meteor, and finally the foreground inside a canvas
 * translation that is saved and restored. start, stop, setAlpha and setColorFilter do nothing.
 */
package app.weather.lib.specialeffects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Handler
import app.weather.lib.utils.BitmapUtils
import app.weather.lib.utils.DimenUtils
import pro.caltalio.miweather8.R

class NightSkyDrawable(
    private val foreground: Drawable
) : Drawable(), Animatable {

    private val translation = PointF()
    private var drawSize: Int = 0
    private val starPaint = Paint()
    private val starMatrix = Matrix()
    private val baseAlpha: Float = 1.0f
    /**
     * Multiplies every star's alpha when drawn. At 0, draw skips all stars and the meteor and
     * paints only the foreground.
     */
    private var alphaFactor: Float = 0.8f
    private var sunnyStarBitmap: Bitmap? = null
    /**
     * Bright and dim stars are both drawn with sunnyStarBitmap; twinkle stars use twinkleBitmap.
     */
    private var stars = ArrayList<Star>()
    private var dimStars = ArrayList<Star>()
    private var meteorBitmap: Bitmap? = null
    private var meteorWidth: Float = 0.toFloat()
    private var meteorHeight: Float = 0.toFloat()
    private val meteorMatrix = Matrix()
    private val meteorPaint = Paint()
    private var twinkleBitmap: Bitmap? = null
    private var twinkleStars = ArrayList<Star>()
    private var meteor: MeteorPosition? = null
    private var twinkleWidth: Float = 0.toFloat()
    private var twinkleHeight: Float = 0.toFloat()

    /**
     * A star's scale and alpha are chosen at random from the two flags when it is built. The
     * caller or randomizePosition assigns its position afterwards.
     */
    class Star(
        bright: Boolean,
        twinkle: Boolean
    ) {
        var posX: Float = 0.toFloat()
        var posY: Float = 0.toFloat()
        var alpha: Float = 1.0f
        var scale: Float = 0.toFloat()
        // Places the star with x in [10, screen width) and y in [10, 30% of screen height), both
        // floored to whole pixels.
        fun randomizePosition() {
            posX = Math.floor(
                Math.random() * (DimenUtils.screenWidth() - 10) + 10
            ).toFloat()
            posY = Math.floor(
                Math.random() * (DimenUtils.screenHeight() * 0.3f - 10) + 10
            ).toFloat()
        }

        init {
            if (!bright) {
                // Dim stars get a scale of 0.0 to 0.4 and an alpha of 0.0 to 0.6, in steps of 0.1,
                // so some come out invisible.
                scale = (Math.floor(Math.random() * 5) / 10.0).toFloat()
                alpha = (Math.floor(Math.random() * 7) / 10.0).toFloat()
            } else if (!twinkle) {
                // Bright steady stars get a scale of 0.5 or 0.6 and an alpha of 0.3 to 0.9.
                scale = (Math.floor(Math.random() * 2 + 5) / 10.0).toFloat()
                alpha = (Math.floor(Math.random() * 7 + 3) / 10.0).toFloat()
            } else {
                // Twinkle stars get a scale of 0.5 or 0.6 and an alpha of 0.8 or 0.9, the
                // brightest set.
                scale = (Math.floor(Math.random() * 2 + 5) / 10.0).toFloat()
                alpha = (Math.floor(Math.random() * 2 + 8) / 10.0).toFloat()
            }
        }
    }

    class MeteorPosition {

        var posX: Float = 0F

        var posY: Float = 0F
    }

    init {
        Handler()

        if (sunnyStarBitmap == null || sunnyStarBitmap!!.isRecycled) {
            sunnyStarBitmap = BitmapUtils.loadBitmap(sunnyStarBitmap, R.drawable.night_sunny_star)
            if (sunnyStarBitmap != null) {
                @Suppress("UNUSED_VARIABLE") val w = sunnyStarBitmap!!.width
                @Suppress("UNUSED_VARIABLE") val h = sunnyStarBitmap!!.height
            }
        }
        // The meteor and twinkle sizes are kept for the meteor's placement and the twinkle draw
        // offsets. They stay 0 if loading gives null.
        if (meteorBitmap == null || meteorBitmap!!.isRecycled) {
            meteorBitmap = BitmapUtils.loadBitmap(meteorBitmap, R.drawable.meteor)
            if (meteorBitmap != null) {
                meteorWidth = meteorBitmap!!.width.toFloat()
                meteorHeight = meteorBitmap!!.height.toFloat()
            }
        }
        if (twinkleBitmap == null || twinkleBitmap!!.isRecycled) {
            twinkleBitmap = BitmapUtils.loadBitmap(twinkleBitmap, R.drawable.night_sunny_twink_star)
            if (twinkleBitmap != null) {
                twinkleWidth = twinkleBitmap!!.width.toFloat()
                twinkleHeight = twinkleBitmap!!.height.toFloat()
            }
        }

        // 38 bright, 38 dim and 24 twinkle stars, 100 in all.
        repeat(38) {
            stars.add(Star(bright = true, twinkle = false))
        }
        repeat(38) {
            dimStars.add(Star(bright = false, twinkle = false))
        }
        repeat(24) {
            twinkleStars.add(Star(bright = true, twinkle = true))
        }
        meteor = MeteorPosition()
        for (item in stars) {
            item.randomizePosition()
        }

        for (item in dimStars) {
            // Dim stars reach lower than the others, down to 40% of the screen height.
            item.posX = Math.floor(Math.random() * (DimenUtils.screenWidth() - 10) + 10).toFloat()
            item.posY =
                Math.floor(Math.random() * ((DimenUtils.screenHeight() * 0.4f) - 10) + 10).toFloat()
        }

        for (item in twinkleStars) {
            item.randomizePosition()
        }
        if (meteor != null) {
            val mh = meteorHeight
            val mw = meteorWidth
            val sw = DimenUtils.screenWidth().toDouble()
            // The meteor starts just off the right edge, between the screen width and the screen
            // width plus its own width. Its y is random within the top fifth of the screen,
            // shifted up by its own height.
            meteor!!.posX = (Math.random() * mw + sw).toFloat()
            meteor!!.posY = (Math.random() * DimenUtils.screenHeight() / 5.0).toFloat() - mh
        }
    }

    fun drawStar(star: Star, canvas: Canvas) {
        sunnyStarBitmap?.let {
            // Centres the bitmap on the star's point, then scales around that point, so a smaller
            // scale shrinks the star in place.
            starMatrix.setTranslate(
                star.posX - it.width / 2.0f,
                star.posY - it.height / 2.0f
            )
            starMatrix.postScale(star.scale, star.scale, star.posX, star.posY)
            // Paint alpha is star alpha × 255 × baseAlpha × alphaFactor, so a 0.9 star gives 0.9 ×
            // 255 × 0.8 ≈ 183.
            starPaint.alpha =
                ((star.alpha * 255f * baseAlpha * alphaFactor) * 1.0f).toInt()
            canvas.drawBitmap(it, starMatrix, starPaint)
        }
    }

    override fun draw(canvas: Canvas) {
        if (alphaFactor != 0.0f) {
            for (star: Star in stars) {
                drawStar(star, canvas)
            }
            for (star: Star in dimStars) {
                drawStar(star, canvas)
            }

            for (item in twinkleStars) {
                twinkleBitmap?.let {
                    // Twinkle bitmaps are centred horizontally but lifted to twice their height
                    // above the star's point, then scaled about that point.
                    starMatrix.setTranslate(
                        item.posX - twinkleWidth / 2.0f,
                        item.posY - twinkleHeight * 2.0f
                    )
                    starMatrix.postScale(item.scale, item.scale, item.posX, item.posY)
                    starPaint.alpha =
                        ((item.alpha * 255f * baseAlpha * alphaFactor) * 1.0f).toInt()
                    canvas.drawBitmap(it, starMatrix, starPaint)
                }
            }

            // The meteor is drawn unscaled, with its top-left corner at its stored position.
            meteorBitmap?.let { bitmap ->
                meteorMatrix.setTranslate(
                    meteor!!.posX,
                    meteor!!.posY
                )
                canvas.drawBitmap(bitmap, meteorMatrix, meteorPaint)
            }
        }
        // Saving and restoring keeps the translation from affecting later drawing on the same
        // canvas.
        val saveCount = canvas.save()
        canvas.translate(translation.x, translation.y)
        // The foreground is a square of side 2 × drawSize centred on the translation point.
        foreground.setBounds(-drawSize, -drawSize, drawSize, drawSize)
        foreground.draw(canvas)
        canvas.restoreToCount(saveCount)
    }


    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun isRunning() = true

    override fun start() {
    }

    override fun stop() {
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        val width = bounds.right - bounds.left
        // For a width of 1080, the centre lands at (900, 337.5) and drawSize is 216. The
        // foreground then spans x 684 to 1116 and y 121.5 to 553.5, running partly past the right
        // edge.
        translation.set(
            (width * 5).toFloat() / 6.0f,
            (width * 5).toFloat() / 16.0f
        )
        drawSize = width / 5
    }
}
