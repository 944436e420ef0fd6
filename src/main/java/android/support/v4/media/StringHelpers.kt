/*
 * Top-level helper functions that convert integer codes to names or values, do small arithmetic
 * and hashing, concatenate strings, and make thin calls into protobuf, logging, RecyclerView,
 * coroutine and weather-formatting code. Most of the lookup tables fall into two groups: those
 * that return the literal "null" for unknown codes and those that throw NullPointerException.
 * Callers must match that behavior when they add codes. No state is shared between functions.
 */
package android.support.v4.media

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import bz.zaa.weather.bean.Hourly
import bz.zaa.weather.bg.WeatherBgActivity
import bz.zaa.weather.bg.bean.WeatherBgItem
import app.weather.lib.utils.FormatUtils
import app.weather.lib.utils.WeatherCodeMapper
import com.applovin.impl.sdk.v
import com.explorestack.protobuf.Internal
import com.explorestack.protobuf.Struct
import com.google.android.gms.measurement.internal.zzge
import com.my.target.f0
import java.util.ArrayList
import java.util.Arrays
import java.util.Objects
import java.util.ServiceConfigurationError
import kotlin.math.sin
import kotlinx.coroutines.b0

fun toLayerTypeName(i: Int): String = when (i) {
    1 -> "PRE_COMP"
    2 -> "SOLID"
    3 -> "IMAGE"
    4 -> "NULL"
    5 -> "SHAPE"
    6 -> "TEXT"
    7 -> "UNKNOWN"
    else -> "null"
}

fun toResultName(i: Int): String = when (i) {
    1 -> "OK"
    2 -> "BAD_CONFIG"
    3 -> "AUTH_ERROR"
    else -> "null"
}

fun toTokenName(i: Int): String = when (i) {
    1 -> "BEGIN_ARRAY"
    2 -> "END_ARRAY"
    3 -> "BEGIN_OBJECT"
    4 -> "END_OBJECT"
    5 -> "NAME"
    6 -> "STRING"
    7 -> "NUMBER"
    8 -> "BOOLEAN"
    9 -> "NULL"
    10 -> "END_DOCUMENT"
    else -> "null"
}

fun toTimeUnitName(i: Int): String = when (i) {
    1 -> "TIME_UNIT_UNKNOWN"
    2 -> "DAY"
    3 -> "WEEK"
    4 -> "MONTH"
    5 -> "YEAR"
    else -> "null"
}

/**
 * requireNonNull runs first, so null fails with NullPointerException "Name is null" rather than
 * with the IllegalArgumentException used for unknown names. Example: "UNKNOWN" gives 2.
 */
fun parseState(value: String?): Int {
    Objects.requireNonNull(value, "Name is null")
    return when (value) {
        "WEB_PLAYER" -> 1
        "UNKNOWN" -> 2
        else -> throw IllegalArgumentException("No enum constant com.unity3d.services.banners.api.Banner.b.$value")
    }
}

/**
 * True only for 4 and 6.
 */
fun isSpecialLayer(i: Int): Boolean =
    i == 6 || i == 4

fun isEven(i: Int): Boolean =
    (i and 1) == 0

fun createDefaultArray(): IntArray =
    WeatherCodeMapper.ordinalArray(12)

fun toBillingMethodName(i: Int): String = when (i) {
    1 -> "supported"
    2 -> "purchases"
    3 -> "history"
    4 -> "skus"
    5 -> "purchase"
    6 -> "change"
    7 -> "consume"
    else -> throw NullPointerException()
}

/**
 * Codes 1 and 4 share one value, and 3, 5, 6 and 7 all give 0. Codes outside 1 to 7 throw
 * NullPointerException.
 */
fun getDurationMillis(i: Int): Long = when (i) {
    1 -> 86400000L
    2 -> 1200000L
    3 -> 0L
    4 -> 86400000L
    5 -> 0L
    6 -> 0L
    7 -> 0L
    else -> throw NullPointerException()
}

fun sinWave(angle: Double, amplitude: Double, frequency: Double): Double =
    sin(angle) * amplitude + frequency

fun hashLongMix(value: Long, seed: Int, m1: Int, add: Int, m2: Int): Int {
    // Internal.hashLong folds the long to an Int as the upper 32 bits XOR the lower 32 bits, so
    // value 0 with seed 1, m1 31, add 2 and m2 3 gives ((0 + 1) * 31 + 2) * 3 = 99.
    return ((Internal.hashLong(value) + seed) * m1 + add) * m2
}

fun mergeStructs(struct1: Struct, struct2: Struct): Struct {
    // Merging map fields lets struct2's entries replace struct1's entries with the same key, and
    // buildPartial skips the initialization check that build() would make.
    return Struct.newBuilder(struct1).mergeFrom(struct2).buildPartial()
}

fun appendExceptionLabel(view: RecyclerView, builder: StringBuilder): String = builder.append(view.exceptionLabel()).toString()

fun appendTemperature(hourly: Hourly, builder: StringBuilder, context: Context): String {
    return builder.append(FormatUtils.formatTemperature(hourly.temperature)).append(FormatUtils.getTemperatureUnit(context)).toString()
}

fun concatFour(a: String, b: String, c: String, d: String): String {
    return a + b + c + d
}

fun concatFive(a: String, b: String, c: String, d: String, e: String): String {
    return a + b + c + d + e
}

fun formatString(
    args: Array<out Any?>,
    offset: Int,
    format: String?,
    otherFormat: String?
): String {
    val extraArgs = args.copyOf(offset)
    // copyOf keeps the first offset elements and pads with nulls when offset is larger than the
    // array. For example, args ["a", "b", "c"] with offset 2 and "%s-%s" gives "a-b". A null
    // format throws NullPointerException, and a mismatched format throws IllegalFormatException.
    return String.format(format!!, *extraArgs)!!
}

fun newBuilderWithCapacity(capacity: Int, str1: String, str2: String, str3: String, str4: String): StringBuilder {
    return StringBuilder(capacity).append(str1).append(str2).append(str3).append(str4)
}

fun newBuilderOf(str1: String): StringBuilder {
    return StringBuilder().append(str1)
}

fun newBuilderWithInt(str1: String, int1: Int, str2: String): StringBuilder {
    return StringBuilder().append(str1).append(int1).append(str2)
}

fun newBuilderWithLong(str1: String, long1: Long, str2: String): StringBuilder {
    return StringBuilder().append(str1).append(long1).append(str2)
}

fun addItemAndGetList(id: Int, name: String, items: ArrayList<WeatherBgItem>, context: WeatherBgActivity): ArrayList<WeatherBgItem> {
    // The item is added to the list passed in, but the return value is whatever
    // context.getBgList() yields, not that list.
    items.add(WeatherBgItem(id, name))
    return context.getBgList()
}

fun loadDispatchers(): Iterator<b0> {
    // Wraps any failure while building the one-element list in ServiceConfigurationError, with the
    // original throwable kept as its cause. The list from Arrays.asList is fixed-size, so remove()
    // on the iterator throws.
    try {
        return Arrays.asList(*arrayOf<b0>(kotlinx.coroutines.android.b())).iterator()
    } catch (throwable: Throwable) {
        throw ServiceConfigurationError(throwable.message, throwable)
    }
}

fun logNotice(component: zzge, message: String) {
    component.zzay().zzj().zza(message)
}

fun logWarn(tag: String, count: Int, message: String) {
    // The count is appended straight after the message with no separator.
    Log.w(tag, message + count)
}

fun putConcatenated(prefix: String, suffix: String, data: v, key: String) {
    data.b(key, prefix + suffix)
}

fun appendStringCharString(builder: StringBuilder, str1: String, char: Char, str2: String) {
    builder.append(str1).append(char).append(str2)
}

fun logThrowable(throwable: Throwable, builder: StringBuilder) {
    // A null message is appended as the text "null". Unlike logException, which uses toString(),
    // only the message is added, without the class name, and the text goes to f0.a rather than
    // f0.b.
    builder.append(throwable.message)
    f0.a(builder.toString())
}

fun getBooleanOrThrow(binder: kotlin.reflect.jvm.internal.impl.metadata.deserialization.b.a, key: Int, field: String): Boolean {
    // The result comes only from binder.d(key); the string parameter is not used.
    return binder.d(key)
}

fun toHttpMethodName(i: Int): String = when (i) {
    // Codes 1 to 3 only; any other code throws NullPointerException.
    1 -> "POST"
    2 -> "GET"
    3 -> "HEAD"
    else -> throw NullPointerException()
}
