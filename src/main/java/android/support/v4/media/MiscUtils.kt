/*
 * More stateless helpers in the same style as the other files: code-to-name tables, integer
 * arithmetic, string concatenation shortcuts and thin wrappers over protobuf, Gson, display
 * metrics and weather formatting. The class also implements two single-method callbacks. One of
 * them builds its result from a container lookup plus a lazily created object stored in a static
 * field, which is the only shared state here. All companion members can be called in any order.
 */
package android.support.v4.media

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Daily
import bz.zaa.weather.lib.extension.capitalize
import app.weather.lib.utils.FormatUtils
import com.explorestack.protobuf.GeneratedMessageV3
import com.explorestack.protobuf.LazyStringList
import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.gms.measurement.internal.zzge
import com.google.firebase.components.e
import com.google.firebase.components.u
import com.google.firebase.platforminfo.d
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.yandex.mobile.ads.impl.ky0
import com.yandex.mobile.ads.impl.ly0
import java.util.Date
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

class MiscUtils : Bundleable.Creator<Bundleable>, e {
    override fun a(container: com.google.firebase.components.c): Any {
        // Casts the container to u, so any other container type fails here with ClassCastException
        // before the registrar is looked at.
        val set = (container as u).c(d::class.java)
        // Lazily creates the shared registrar instance.
        var registrar: com.google.firebase.platforminfo.c? = com.google.firebase.platforminfo.c.b
        // Double-checked pattern: the first null test skips the lock once the static field is set,
        // and the second test inside the lock stops two threads from both creating and storing an
        // instance.
        if (registrar == null) {
            synchronized(com.google.firebase.platforminfo.c::class.java) {
                registrar = com.google.firebase.platforminfo.c.b
                if (registrar == null) {
                    registrar = com.google.firebase.platforminfo.c(0)
                    com.google.firebase.platforminfo.c.b = registrar
                }
            }
        }
        // Combines the looked-up set with the single shared instance, so every call reuses the
        // same registrar object.
        return com.google.firebase.platforminfo.b(set, registrar)
    }

    override fun fromBundle(bundle: Bundle): Bundleable =
        TrackSelectionParameters.a(bundle)

    companion object {
        @JvmField
        val PRIMARY_INSTANCE: MiscUtils = MiscUtils()

        @JvmField
        val SECONDARY_INSTANCE: MiscUtils = MiscUtils()

        @JvmStatic
        fun toFormatName(i: Int): String = when (i) {
            1 -> "INLINE"
            2 -> "INTERSTITIAL"
            else -> throw NullPointerException()
        }

        @JvmStatic
        fun toOpenTargetName(i: Int): String = when (i) {
            1 -> "EXTERNAL"
            2 -> "INTERNAL"
            else -> throw NullPointerException()
        }

        @JvmStatic
        fun toEventFieldName(i: Int): String = when (i) {
            1 -> "PLACEMENT_ID"
            2 -> "TIMESTAMP"
            3 -> "SUCCESS"
            4 -> "EVENT_ID"
            5 -> "ORIENTATION"
            6 -> "VIDEO_CACHED"
            7 -> "USED"
            8 -> "URL"
            9 -> "MUTED"
            10 -> "ENABLED"
            11 -> "REASON"
            else -> throw NullPointerException()
        }

        @JvmStatic
        fun toJsonTokenName(i: Int): String = when (i) {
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

        @JvmStatic
        fun toEventFieldKey(i: Int): String = toEventFieldName(i).lowercase(Locale.ROOT)

        @JvmStatic
        fun scaleAndOffset(value: Int, factor: Int, divisor: Int, offset: Int): Int =
            value * factor / divisor + offset

        @JvmStatic
        fun dimensionToPixels(context: Context, unit: Int, value: Float): Int =
            Math.round(
                TypedValue.applyDimension(
                    unit,
                    value,
                    context.resources.displayMetrics
                )
            )

        @JvmStatic
        fun computeStringFieldSize(list: LazyStringList, index: Int, baseSize: Int): Int =
            GeneratedMessageV3.computeStringSizeNoTag(list.getRaw(index)) + baseSize

        @JvmStatic
        fun hashCombine(s: String, i: Int, i2: Int): Int = (s.hashCode() + i) * i2

        @JvmStatic
        fun getAdapter(gson: Gson, clazz: Class<*>): TypeAdapter<*> =
            gson.getAdapter(com.google.gson.reflect.TypeToken.get(clazz))

        @JvmStatic
        fun concatWithInts(capacity: Int, str: String, value: Int): String =
            StringBuilder(capacity).append(str).append(value).toString()

        @JvmStatic
        fun concatWithIntsAndStrings(
            capacity: Int,
            p1: String,
            p2: Int,
            p3: String,
            p4: Int
        ): String =
            StringBuilder(capacity).append(p1).append(p2).append(p3).append(p4).toString()

        @JvmStatic
        fun formatDailyDate(daily: Daily): String =
            FormatUtils.formatDayOfWeek(daily.timeLocal).capitalize()

        @JvmStatic
        fun concatWithInt(str: String, value: Int): String = str + value

        @JvmStatic
        fun concatWithIntAndString(str: String, value: Int, suffix: String): String = str + value + suffix

        @JvmStatic
        fun concatWithTwoInts(str: String, value: Int, middle: String, value2: Int): String =
            str + value + middle + value2

        @JvmStatic
        fun concatWithLong(str: String, value: Long, suffix: String): String = str + value + suffix

        @JvmStatic
        fun concat(first: String, second: String): String = first + second

        @JvmStatic
        fun appendThree(builder: StringBuilder, s1: String, s2: String, s3: String): String =
            builder.apply {
                append(s1)
                append(s2)
                append(s3)
            }.toString()

        @JvmStatic
        fun appendFour(
            builder: StringBuilder,
            s1: String,
            s2: String,
            s3: String,
            s4: String
        ): String =
            builder.apply {
                append(s1)
                append(s2)
                append(s3)
                append(s4)
            }.toString()

        @JvmStatic
        fun formatTimeInZone(date: Date, city: CityBean, now: Date): String =
            FormatUtils.formatIsoWithZone(now, city.timeZone)

        @JvmStatic
        fun newBuilderOfThree(s1: String, s2: String, s3: String): StringBuilder =
            StringBuilder().append(s1).append(s2).append(s3)

        @JvmStatic
        fun newBuilderOfFive(
            s1: String,
            s2: String,
            s3: String,
            s4: String,
            s5: String
        ): StringBuilder =
            StringBuilder().append(s1).append(s2).append(s3).append(s4).append(s5)

        @JvmStatic
        fun singletonMap(key: String, value: String): HashMap<String, String> =
            hashMapOf(key to value)

        @JvmStatic
        fun buildAdRequestCallback(
            value: String,
            valueName: String,
            json: JSONObject,
            jsonName: String,
            target: ly0,
            targetName: String
        ): Function1<Any?, Any?> = ky0.d()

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
            map.put(k1, v0)
            map.put(k2, v1)
            map.put(k3, v2)
            map.put(k4, v3)
        }

        @JvmStatic
        fun logInfo(component: zzge, message: String) {
            component.zzay().zzd().zza(message)
        }

        @JvmStatic
        fun appendAll(builder: StringBuilder, s1: String, s2: String, s3: String, s4: String) {
            builder.apply {
                append(s1)
                append(s2)
                append(s3)
                append(s4)
            }
        }

        @JvmStatic
        fun toLogLevelName(i: Int): String = when (i) {
            1 -> "FATAL"
            2 -> "ERROR"
            3 -> "INFO"
            4 -> "WARN"
            5 -> "DEBUG"
            else -> throw NullPointerException()
        }
    }
}
