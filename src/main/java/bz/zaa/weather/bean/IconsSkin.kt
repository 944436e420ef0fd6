package bz.zaa.weather.bean

import bz.zaa.weather.WeatherApp
import java.io.File
import java.io.Serializable

/** A weather-icon skin: built in (id below 100) or downloaded from [skinFile] to [skinPath]. */
data class IconsSkin(
    val id: Int,
    val skinName: String,
    val previewUrl: String,
    val skinFile: String,
    val author: String
) : Serializable {
    val skinPath: File
        get() = File(File(WeatherApp.context.filesDir, "skins"), "$id.zip")
}
