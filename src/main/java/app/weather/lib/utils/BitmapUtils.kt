package app.weather.lib.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.core.content.res.ResourcesCompat
import bz.zaa.weather.WeatherApp

/** Loading of drawable resources as bitmaps for the effects and the moon views. */
object BitmapUtils {

    /** The resource drawn into a bitmap of [width] x [height] pixels. */
    fun loadScaled(context: Context, resId: Int, width: Float, height: Float): Bitmap {
        val drawable = ResourcesCompat.getDrawable(context.resources, resId, null)!!
        val bitmap = Bitmap.createBitmap(width.toInt().coerceAtLeast(1), height.toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    /** [bitmap] when it is already loaded, else the resource decoded. */
    fun loadBitmap(bitmap: Bitmap?, resId: Int): Bitmap =
        bitmap ?: BitmapFactory.decodeResource(WeatherApp.context.resources, resId)
}
