package bz.zaa.weather.bean

import java.io.Serializable

/** A message from the remote config, shown between [startTime] and [endTime] (epoch seconds, 0 = open). */
data class RemoteMessage(
    val title: String? = null,
    val message: String? = null,
    val startTime: Long = 0,
    val endTime: Long = 0
) : Serializable {
    fun isValid(): Boolean {
        val now = System.currentTimeMillis() / 1000
        return !message.isNullOrBlank() && (startTime == 0L || startTime <= now) && (endTime == 0L || now < endTime)
    }
}
