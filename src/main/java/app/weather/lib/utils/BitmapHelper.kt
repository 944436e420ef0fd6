package app.weather.lib.utils

import android.content.Context
import android.graphics.Bitmap

/** [BitmapUtils] under the name MoonInfoActivity uses. */
object BitmapHelper {
    fun loadScaledBitmap(context: Context, resId: Int, width: Float, height: Float): Bitmap =
        BitmapUtils.loadScaled(context, resId, width, height)
}
