package app.weather.lib.utils

/** Reads of the app settings for the formatters; the settings are held by [AppPrefs]. */
object PreferenceUtils {
    fun getString(key: String, defValue: String): String = AppPrefs.getString(key, defValue)
}
