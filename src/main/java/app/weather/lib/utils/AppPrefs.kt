package app.weather.lib.utils

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.WeatherProvider

/**
 * The app's settings in the default preferences: typed reads and writes under the names the
 * screens use. Where callers use several names for one value, each name reads the same key.
 */
object AppPrefs {

    val prefs: SharedPreferences
        get() = getPrefs(WeatherApp.context)

    fun getPrefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun setBoolean(key: String, value: Boolean) = putBoolean(key, value)

    /** The ad-free flag, set by the purchase checks. */
    fun setAdFree(adFree: Boolean) = putBoolean("key_ad_free", adFree)

    fun isAdFree(): Boolean = prefs.getBoolean("key_ad_free", false)

    fun setPurchased(purchased: Boolean) = setAdFree(purchased)

    fun isPremium(): Boolean = isAdFree()

    /** Whether the app may read the device location. */
    fun isLocationGranted(): Boolean {
        val context = WeatherApp.context
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun isLocationEnabled(): Boolean = isLocationGranted()

    fun isAutoLocateEnabled(): Boolean = isLocationGranted()

    /** The "don't kill my app" page for this device, when the remote config gave one. */
    fun getDkmaUrl(): String? = prefs.getString("key_dkma_url", null)

    /** The widgets' city: a city id or "gps". */
    fun getLocation(): String = getString("key_location", "gps")

    fun getCurrentCityId(): String = getLocation()

    fun getIconsSkinId(): Int = prefs.getInt("icons_skin_id", 0)

    fun showFeelsLike(): Boolean = prefs.getBoolean("key_feelslike_as_main_temp", false)

    fun showAqiBadge(): Boolean = prefs.getBoolean("key_aqi_badge", true)

    /** The app language as a language tag ("en-US"); empty follows the system. */
    fun setAppLanguage(tag: String) = putString("key_app_language", tag)

    @JvmStatic
    fun getAppLanguage(): String = getString("key_app_language", "")

    /** The weather data source: a [WeatherProvider.providerKey]. */
    fun provider(): String = getString("key_data_source_weather", WeatherProvider.ACCUWEATHER.providerKey!!)

    /** Stores the default weather source when none is stored yet. */
    fun ensureDefaultProvider() {
        if (!prefs.contains("key_data_source_weather")) putString("key_data_source_weather", provider())
    }

    /** The stored weather source, checked by the settings against the sources they offer. */
    fun availableProviderValues(): String = provider()

    /** How long fetched data stays fresh in the cache, in minutes. */
    fun cacheMinutes(): Long = getString("key_cache_minutes", "30").toLongOrNull() ?: 30L
}
