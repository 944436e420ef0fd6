/*
 * Performs blocking GET requests through the client from HttpClientHolder.client() and returns the
 * body either as text or as an object parsed by Gson. Both methods append params as query
 * parameters and copy headers into the request before executing the call. A network failure, a
 * non-success status or a code other than 200 becomes null. fetchText can also bypass the HTTP
 * cache and set a per-call timeout.
 */
package bz.zaa.weather.lib.net

import com.google.gson.Gson
import java.lang.reflect.Type
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/**
 * [NetClient] is a simple http client helps you get data from network.
 */
object NetClient {

    @Suppress("UNUSED")
    fun fetchText(url: String,         //url string
                  params: HashMap<String, Any>? = null,     //hash map for query params
                  headers: HashMap<String, String>? = null, //hash map for headers
                  forceRefresh: Boolean = false,            //don't use client side cache
                  timeoutSeconds: Int = 0                   //whole-call timeout, 0 = the client's
    ): String? {
        // url must parse as an HTTP(S) URL; otherwise the !! throws here, outside the runCatching
        // below, so the caller gets the exception rather than null.
        val urlBuilder = url.toHttpUrlOrNull()!!
            .newBuilder()

        params?.let { p ->
            p.keys.forEach { k ->
                urlBuilder.addQueryParameter(k, p[k].toString())
            }
        }

        val builder = Request.Builder()
        builder.url(urlBuilder.build())
        builder.method("GET", null)
        headers?.let { h ->
            h.keys.forEach { k ->
                builder.header(k, h[k]?:"")
            }
        }
        if (forceRefresh) {
            // noCache makes the cache revalidate with the server, and noStore keeps this response
            // out of the cache.
            builder.cacheControl(
                CacheControl
                    .Builder()
                    .noCache()
                    .noStore()
                    .build()
            )
        }

        val resp = runCatching {
            HttpClientHolder.client()
                .let { if (timeoutSeconds > 0) it.newBuilder().callTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS).build() else it }
                .newCall(builder.build())
                .execute()
        }.getOrElse {
            return null
        }

        return runCatching {
            resp.use {
                // This return leaves fetchText with null, not just the use lambda, and use still
                // closes the response.
                if (!it.isSuccessful)
                    return null
                val respText = it.body?.string()
                val respCode = it.code
                // isSuccessful accepts any 2xx code, so a 204 passes the check above but still
                // yields null here.
                when (respCode) {
                    200 -> respText
                    else -> null
                }
            }
        }.getOrNull()
    }

    @Suppress("unused")
    fun fetchJson(url: String,         //url string
                  params: HashMap<String, Any>? = null,     //hash map for query params
                  type: Type,                               //target object type
                  headers: HashMap<String, String>? = null  //hash map for headers
    ): Any? {
        val urlBuilder = url.toHttpUrlOrNull()!!
            .newBuilder()

        params?.let { p ->
            p.keys.forEach { k ->
                urlBuilder.addQueryParameter(k, p[k].toString())
            }
        }

        val builder = Request.Builder()
        builder.url(urlBuilder.build())
        builder.method("GET", null)
        headers?.let { h ->
            h.keys.forEach { k ->
                builder.header(k, h[k]?:"")
            }
        }


        val resp = runCatching {
            HttpClientHolder.client()
                .newCall(builder.build())
                .execute()
        }.getOrElse {
            return null
        }

        return runCatching {
            resp.use {
                if (!it.isSuccessful)
                    return null
                // A missing body throws here, and the surrounding runCatching turns that into
                // null, as it does for a Gson parse error.
                val respText = it.body!!.string()
                val respCode = it.code
                when (respCode) {
                    200 -> Gson().fromJson(respText, type)
                    else -> null
                }
            }
        }.getOrNull()
    }

}
