package bz.zaa.weather.lib.net

import app.weather.lib.utils.AppPrefs
import bz.zaa.weather.WeatherApp
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import pro.caltalio.miweather8.R

/** The one OkHttp client of the Kotlin part; it names the app in every request. */
object HttpClientHolder {

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                // Some weather services refuse requests that do not say who sends them.
                chain.proceed(
                    if (request.header("User-Agent") != null) request
                    else request.newBuilder().header("User-Agent", "pro.caltalio.miweather8/1.0").build()
                )
            }
            .addInterceptor { chain ->
                val request = chain.request()
                val url = request.url.toString()
                val target = redirect(url)
                chain.proceed(if (target == url) request else request.newBuilder().url(target).build())
            }
            .build()
    }

    /**
     * The base URL that every request is sent to instead of its own host: the `key_net_base_url`
     * setting, else the `net_base_url` resource; empty sends requests to their own hosts.
     */
    fun baseUrl(): String =
        AppPrefs.getString("key_net_base_url", WeatherApp.context.getString(R.string.net_base_url))

    /** Where [url] is asked: http(s)://HOST/PATH?QUERY becomes BASE/HOST/PATH?QUERY. */
    fun redirect(url: String): String {
        val base = baseUrl()
        return if (base.isEmpty() || url.startsWith(base)) url else base.trimEnd('/') + "/" + url.substringAfter("://")
    }

    fun client(): OkHttpClient = client
}
