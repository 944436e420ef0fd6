package bz.zaa.weather.lib.remoteconfig

import android.content.Context
import app.weather.lib.remoteconfig.cache.CacheHelper

/** The remote config: its values, and their copy on disk. */
class BasicRemoteConfigs(context: Context) {

    val cacheHelper = CacheHelper(context)

    var configMap: HashMap<String, Any?> = HashMap()
}
