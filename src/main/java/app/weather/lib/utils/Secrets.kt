package app.weather.lib.utils

import bz.zaa.weather.WeatherApp
import pro.caltalio.miweather8.R

/**
 * The API keys of the weather and city services. This code holds no key: each getter returns the
 * `key_net_api_key` setting, else the `net_api_key` resource (the stand-in server's key). The
 * package name argument is not used.
 */
class Secrets {

    fun getApiKey(packageName: String): String =
        AppPrefs.getString("key_net_api_key", WeatherApp.context.getString(R.string.net_api_key))

    fun getCityApiSecretAccuweather(packageName: String): String = getApiKey(packageName)

    fun getApiSecretOpenWeatherMap(packageName: String): String = getApiKey(packageName)

    fun getApiSecret1TheWeatherChannel(packageName: String): String = getApiKey(packageName)

    fun getApiSecret2TheWeatherChannel(packageName: String): String = getApiKey(packageName)
}
