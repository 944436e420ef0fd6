/*
 * Small helpers for uppercasing a string's first letter, taking the fractional part of a double,
 * rounding to a number of decimals, and showing a long toast. The receiver-form wrappers at the
 * bottom forward to these functions.
 */
package bz.zaa.weather.lib.extension

import android.content.Context
import android.widget.Toast
import java.util.Locale

fun String.capitalize(): String {
    if (this.isEmpty()) return this
    return this.substring(0, 1).uppercase(Locale.ROOT) + this.substring(1)
}

fun fractionalPart(x: Double): Double {
    var a: Double
    // Subtracting the floor keeps the result in [0, 1) for negative inputs too: -1.25 - (-2) gives
    // 0.75.
    a = x - x.let(Math::floor)
    if (a < 0) a += 1
    return a
}

fun roundTo(value: Double, decimalPoints: Int): Double {
    var p = 1.0
    for (i in 0 until decimalPoints) p *= 10
    // rint rounds halves to even, so 0.25 with one decimal gives rint(2.5) / 10 = 0.2.
    return Math.rint(value * p) / p
}

fun showToast(context: Context, content: String) {
    Toast.makeText(context, content, Toast.LENGTH_LONG).show()
}

/** [roundTo] in the receiver form most callers use: `2.345.roundTo(1)` gives 2.3. */
@JvmName("roundToExt")
fun Double.roundTo(decimalPoints: Int): Double = roundTo(this, decimalPoints)

/** [showToast] in the receiver form: `context.showToast(text)`. */
@JvmName("showToastExt")
fun Context.showToast(content: String) = showToast(this, content)
