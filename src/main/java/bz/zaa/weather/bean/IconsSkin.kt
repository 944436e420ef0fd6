package bz.zaa.weather.bean

import android.content.Context
import android.graphics.Color
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.AstroUtils
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.work.spiders.utils.WeatherIconMapper
import org.json.JSONObject
import pro.caltalio.miweather8.R
import java.io.File
import java.io.Serializable
import java.util.zip.ZipFile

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

    companion object {
        /**
         * The icon colour of the skin applied in themes: a downloaded skin's zip holds skin.json
         * with the hue of its icons. Null while the built-in icons are in use or the file is not
         * downloaded yet.
         */
        @JvmStatic
        fun appliedColor(): Int? {
            val file = File(AppPrefs.getString("icons_skin_path", ""))
            if (AppPrefs.getIconsSkinId() < 100 || !file.isFile || file.length() == 0L) return null
            val json = ZipFile(file).use { zip -> zip.getEntry("skin.json")?.let { zip.getInputStream(it).reader().readText() } }
                ?: return null
            return Color.HSVToColor(floatArrayOf(JSONObject(json).getDouble("hue").toFloat(), 0.6f, 0.9f))
        }

        /** The weather icon of an icon code (1–44): the drawable of its weather type, by day or night. */
        @JvmStatic
        fun iconOf(context: Context, icon: String): Int {
            val type = WeatherIconMapper.miuiWeatherType(icon)
            val night = !AstroUtils.isDay(icon.toIntOrNull() ?: 1)
            val res = context.resources
            val nightId = if (night) res.getIdentifier("weather_icon_${type}_night", "drawable", context.packageName) else 0
            return if (nightId != 0) nightId else res.getIdentifier("weather_icon_$type", "drawable", context.packageName)
                .takeIf { it != 0 } ?: R.drawable.weather_icon_99
        }
    }
}
