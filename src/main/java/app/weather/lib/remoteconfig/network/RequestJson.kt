package app.weather.lib.remoteconfig.network

import bz.zaa.weather.lib.remoteconfig.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The JSON object at [url] as a map, fetched off the main thread; null when nothing came. */
suspend fun requestJson(url: String): Map<String, Any?>? = withContext(Dispatchers.IO) {
    GetRequestTask(url).run()?.let { JsonUtils.toHashMap(it) }
}
