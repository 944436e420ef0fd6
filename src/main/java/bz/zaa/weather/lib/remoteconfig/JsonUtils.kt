package bz.zaa.weather.lib.remoteconfig

import bz.zaa.weather.lib.extension.roundTo
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import kotlin.math.roundToInt

/** JSON reading and the number rounding of the parsers. */
object JsonUtils {

    /** The object's members as a map; nested objects and arrays become maps and lists. */
    fun toHashMap(json: JSONObject): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        json.keys().forEach { key -> map[key] = unwrap(json.get(key)) }
        return map
    }

    /** A copy of a config map that is already unwrapped. */
    fun toHashMap(map: Map<String, Any?>): HashMap<String, Any?> = HashMap(map)

    private fun unwrap(value: Any?): Any? = when (value) {
        is JSONObject -> toHashMap(value)
        is JSONArray -> (0 until value.length()).map { unwrap(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    /** A [JSONObject], [JSONArray] or plain value, as the text holds. */
    fun parseJson(text: String): Any = JSONTokener(text).nextValue()

    /** Rounded to the nearest whole number: 21.5 gives 22, -3.5 gives -3. */
    fun toInt(value: Double): Int = value.roundToInt()

    fun roundToInt(value: Float): Int = value.roundToInt()

    /** A distance in kilometres, to one decimal. */
    fun convertDistance(km: Double): Double = km.roundTo(1)
}

/** Rounded to the nearest whole number, as [JsonUtils.toInt]. */
fun Double.toRoundedInt(): Int = JsonUtils.toInt(this)
