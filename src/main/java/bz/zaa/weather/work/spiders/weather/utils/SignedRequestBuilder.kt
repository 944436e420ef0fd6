package bz.zaa.weather.work.spiders.weather.utils

import app.weather.lib.utils.Secrets
import bz.zaa.weather.work.spiders.utils.UrlParams
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * URLs of the signed current-weather source. Location id 0 asks for the locations nearest to the
 * "g" coordinates; any other id asks for that location's current conditions. Each URL carries
 * the time ("ts", epoch seconds) and "sig", the HMAC-SHA256 (hex) of the path and the
 * key-sorted query, keyed with the service's API key.
 */
class SignedRequestBuilder(private val locationId: Int) {

    private val params = sortedMapOf<String, String>()

    fun addParam(key: String, value: String) {
        params[key] = value
    }

    fun build(): String {
        val path = if (locationId == 0) "/locations/nearby" else "/current/$locationId"
        params["ts"] = (System.currentTimeMillis() / 1000).toString()
        val query = UrlParams.toQueryString(params)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(Secrets().getApiKey("bz.zaa.miweather8").toByteArray(), "HmacSHA256"))
        val sig = mac.doFinal("$path?$query".toByteArray()).joinToString("") { "%02x".format(it) }
        return "https://$HOST$path?$query&sig=$sig"
    }

    companion object {
        const val HOST = "weathernow.example"
    }
}
