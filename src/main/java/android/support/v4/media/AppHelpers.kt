/*
 * Stateless helpers exposed to Java through @JvmStatic and @JvmField. They cover
 * integer-code-to-name and code-to-value tables, small integer hash steps, StringBuilder append
 * shortcuts, and thin wrappers over protobuf, billing, resource and Parcel calls. The class also
 * implements two single-method callbacks by forwarding each one to a single static call. Nothing
 * is kept between calls; the only things changed are the builders, maps, views or parcels that
 * callers pass in.
 */
package android.support.v4.media

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.Daily
import app.weather.lib.utils.FormatUtils
import android.app.Activity
import com.android.billingclient.api.BillingResult
import com.explorestack.protobuf.CodedOutputStream
import com.explorestack.protobuf.DescriptorProtos
import com.explorestack.protobuf.GeneratedMessageV3
import com.explorestack.protobuf.LazyStringList
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.util.Log
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.measurement.internal.zzge
import com.google.firebase.abt.component.AbtRegistrar
import com.google.firebase.components.e
import com.my.target.f0
import java.io.IOException
import java.util.HashMap

/**
 * Has no fields, so every instance behaves the same; each override just forwards to one static
 * call.
 */
class AppHelpers : TrackSelector.InvalidationListener, e {
    /**
     * Implements the single method of interface e by handing the container straight to
     * AbtRegistrar.a and returning its result unchanged.
     */
    override fun a(container: com.google.firebase.components.c): Any {
        return AbtRegistrar.a(container)
    }

    override fun onTrackSelectionsInvalidated() {
        DownloadHelper.d()
    }

    /**
     * The two instances are separate objects but carry no state, so callers may pass either one
     * wherever this type is expected.
     */
    companion object {
        @JvmField
        val PRIMARY_INSTANCE: AppHelpers = AppHelpers()

        @JvmField
        val SECONDARY_INSTANCE: AppHelpers = AppHelpers()

        @JvmStatic
        fun logException(ex: Throwable, builder: StringBuilder) {
            builder.append(ex.toString())
            f0.b(builder.toString())
        }

        @JvmStatic
        fun toLogTypeName(i: Int): String = when (i) {
            1 -> "EXCEPTION"
            2 -> "LOG"
            else -> throw NullPointerException()
        }

        @JvmStatic
        fun toAlignmentName(i: Int): String = when (i) {
            1 -> "TopLeft"
            2 -> "TopCenter"
            3 -> "TopRight"
            4 -> "Center"
            5 -> "BottomLeft"
            6 -> "BottomCenter"
            7 -> "BottomRight"
            else -> "null"
        }

        @JvmStatic
        fun toStatusName(i: Int): String = when (i) {
            1 -> "OK"
            2 -> "BAD_CONFIG"
            else -> "null"
        }

        @JvmStatic
        fun toGravityValue(i: Int): Int = when (i) {
            1 -> 51
            2 -> 49
            3 -> 53
            4 -> 17
            5 -> 83
            6 -> 81
            7 -> 85
            else -> throw NullPointerException()
        }

        @JvmStatic
        fun toModeValue(i: Int): Int = when (i) {
            1 -> 1
            2 -> 2
            else -> throw NullPointerException()
        }

        @JvmStatic
        fun hashFloat(value: Float, seed: Int, mul: Int): Int =
            (java.lang.Float.floatToIntBits(value) + seed) * mul

        @JvmStatic
        fun hashFiveInts(a: Int, b: Int, c: Int, d: Int, e: Int): Int =
            ((a + b) * c + d) * e

        @JvmStatic
        @Throws(IOException::class)
        fun writeStringFieldAndSum(list: LazyStringList, index: Int, output: CodedOutputStream, fieldNumber: Int, size: Int, add: Int): Int {
            // getRaw returns the element without converting it, and writeString accepts either a
            // String or a ByteString. The returned size + add is pure arithmetic and does not
            // reflect the bytes just written.
            GeneratedMessageV3.writeString(output, fieldNumber, list.getRaw(index))
            return size + add
        }

        @JvmStatic
        fun stringLengthPlus(str: String?, offset: Int): Int = str.toString().length + offset

        @JvmStatic
        fun getDrawableOrThrow(context: Context, id: Int, theme: Resources.Theme?): Drawable {
            // The !! turns a null result from ResourcesCompat into a NullPointerException at this
            // call, so callers never receive null.
            return ResourcesCompat.getDrawable(context.resources, id, theme)!!
        }

        @JvmStatic
        fun buildBillingResult(responseCode: Int, message: String): BillingResult {
            return BillingResult.newBuilder().apply {
                setResponseCode(responseCode)
                setDebugMessage(message)
            }.build()
        }

        @JvmStatic
        fun readBinderWrapper(parcel: Parcel): IObjectWrapper {
            // The binder must be read before recycle(). After this call the parcel has been
            // returned to the pool, so the caller must not touch it again.
            val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
            parcel.recycle()
            return wrapper
        }

        @JvmStatic
        fun getMessageType(index: Int): Any {
            // Indexes the descriptor's list of message types, so an index outside that list throws
            // IndexOutOfBoundsException.
            return DescriptorProtos.getDescriptor().messageTypes[index]
        }

        @JvmStatic
        fun getStringResource(component: WeatherApp.AppComponents, resId: Int, value: String): String =
            component.getContext().getString(resId)

        @JvmStatic
        fun appendTemperatureHigh(daily: Daily, builder: StringBuilder, context: Context): String {
            // Appends to the caller's builder, so the returned string also includes anything the
            // builder held before, and the builder stays changed afterwards.
            return builder.append(FormatUtils.formatTemperature(daily.temperatureHigh))
                .append(FormatUtils.getTemperatureUnit(context)).toString()
        }

        @JvmStatic
        fun appendIntAndChar(builder: StringBuilder, intValue: Int, charValue: Char): String {
            return builder.append(intValue).append(charValue).toString()
        }

        @JvmStatic
        fun appendIntAndString(builder: StringBuilder, intValue: Int, stringValue: String): String {
            return builder.append(intValue).append(stringValue).toString()
        }

        @JvmStatic
        fun appendLongAndChar(builder: StringBuilder, longValue: Long, charValue: Char): String {
            return builder.append(longValue).append(charValue).toString()
        }

        @JvmStatic
        fun appendStringAndChar(builder: StringBuilder, firstValue: String, secondValue: Char): String {
            return builder.append(firstValue).append(secondValue).toString()
        }

        @JvmStatic
        fun appendTwoStrings(builder: StringBuilder, str1: String, str2: String): String {
            return builder.append(str1).append(str2).toString()
        }

        @JvmStatic
        fun appendListAndChar(builder: StringBuilder, list: List<*>, char: Char): String =
            builder.append(list).append(char).toString()

        @JvmStatic
        fun appendBooleanAndChar(builder: StringBuilder, boolean: Boolean, char: Char): String =
            builder.append(boolean).append(char).toString()

        @JvmStatic
        fun newBuilderWithFields(
            str1: String,
            int1: Int,
            str2: String,
            int2: Int,
            str3: String
        ): StringBuilder = StringBuilder().append(str1).append(int1).append(str2).append(int2)
            .append(str3)

        @JvmStatic
        fun newBuilderOfTwo(str1: String, str2: String): StringBuilder =
            StringBuilder().append(str1).append(str2)

        @JvmStatic
        fun logWarning(capacity: Int, message: String, number: Int, tag: String) {
            // The capacity only sizes the builder up front; it neither limits nor pads the text.
            // The number follows the message with no separator.
            Log.w(tag, StringBuilder(capacity).append(message).append(number).toString())
        }

        @JvmStatic
        fun putFourEntries(
            v0: Int,
            map: HashMap<String, Int>,
            k1: String,
            v1: Int,
            k2: String,
            v2: Int,
            k3: String,
            v3: Int,
            k4: String
        ) {
            // Each value is stored under the key that follows it in the argument list: v0 under
            // k1, v1 under k2, v2 under k3 and v3 under k4. Repeated keys keep the later value.
            map.put(k1, v0)
            map.put(k2, v1)
            map.put(k3, v2)
            map.put(k4, v3)
        }

        @JvmStatic
        fun setTextFromResource(
            activity: Activity,
            resId: Int,
            textView: TextView
        ) {
            // Looks the string up through the activity's resources and replaces any text the view
            // already shows.
            textView.text = activity.resources.getString(resId)
        }

        @JvmStatic
        fun logWarnMessage(component: zzge, message: String) {
            // Uses the same zzay() chain as logInfo and logNotice in the sibling files; only the
            // middle accessor differs (zzk here).
            component.zzay().zzk().zza(message)
        }
    }
}
