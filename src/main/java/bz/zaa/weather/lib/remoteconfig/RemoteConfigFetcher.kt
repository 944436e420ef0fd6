/*
 * Downloads the config for the device language with requestJson, saves the raw result through
 * configs.cacheHelper, then installs its JsonUtils.toHashMap form as configs.configMap.
 * LocalConfigFetcher reads this same cache back.
 */
package bz.zaa.weather.lib.remoteconfig

import android.util.Log
import app.weather.lib.remoteconfig.network.requestJson
import java.util.Locale

class RemoteConfigFetcher(val configs: BasicRemoteConfigs) {

    @Throws(Throwable::class)
    suspend fun fetch() {
        try {
            val url = "https://config.example/apps/weather/?query=config&lang=" + Locale.getDefault().language
            // The conversion runs before the save. A null response or a failed conversion is
            // therefore logged and rethrown, with nothing saved and configMap unchanged.
            val config = requireNotNull(requestJson(url))
            val version = config["version"] as? Int ?: -1
            val configHashMap = JsonUtils.toHashMap(config)
            //save config file to storage
            if (version != -1 || version == -1) {
                configs.cacheHelper.saveConfig(config)
            }
            configs.configMap = configHashMap
        } catch (e: Throwable) {
            Log.e("BasicRemoteConfigs", "Failed to parse config json.", e)
            throw e
        }
    }
}
