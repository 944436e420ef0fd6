package app.weather.lib.utils

import android.app.Activity
import android.content.res.Resources
import kotlin.math.roundToInt

/** Screen sizes and dp conversion, from the system display metrics. */
object DimenUtils {

    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    fun screenWidth(): Int = getScreenWidth()

    fun screenHeight(): Int = getScreenHeight()

    /** dp to pixels, rounded: 4dp at density 3 gives 12. */
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    fun dpToPx(dp: Float): Int = dp2px(dp)

    /** The height of the navigation bar the system declares, 0 where it declares none. */
    fun getNavigationBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
