package bz.zaa.weather.work.spiders.utils

import java.net.URLEncoder

/** Query strings for the spiders' URLs. */
object UrlParams {

    /** `k1=v1&k2=v2`, keys and values URL-encoded as UTF-8. */
    fun toQueryString(params: Map<String, Any?>): String =
        params.entries.joinToString("&") { (k, v) ->
            URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v.toString(), "UTF-8")
        }

    fun buildQuery(params: Map<String, Any?>): String = toQueryString(params)
}
