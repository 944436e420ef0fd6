/*
 * Loads the cached config through configs.cacheHelper, converts it with JsonUtils.toHashMap and
 * installs the result as configs.configMap. A missing cache or a conversion error is logged and
 * rethrown.
 */
package bz.zaa.weather.lib.remoteconfig

import android.util.Log

class LocalConfigFetcher(val configs: BasicRemoteConfigs) {
  @Throws(Throwable::class)
  suspend fun fetch() {
    try {
      val config = requireNotNull(configs.cacheHelper.loadConfig())
      val version = config["version"] as? Int ?: -1
      val configHashMap = JsonUtils.toHashMap(config)
      if (version != -1 || version == -1) {
        configs.configMap = configHashMap
      }
    } catch (e: Throwable) {
      Log.e("BasicRemoteConfigs", "Failed to parse config json.", e)
      throw e
    }
  }
}
