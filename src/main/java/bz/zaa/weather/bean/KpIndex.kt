package bz.zaa.weather.bean

import java.io.Serializable

/** Kp value of the three-hour window that ends at [endTime] (epoch milliseconds). */
data class KpIndex(val kp: Int, val endTime: Long) : Serializable {
    val isExpired: Boolean
        get() = endTime <= System.currentTimeMillis()
}
