package bz.zaa.weather.lib.net

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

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
            .build()
    }

    fun client(): OkHttpClient = client
}
