package app.weather.lib.remoteconfig.cache

import android.content.Context
import bz.zaa.weather.lib.remoteconfig.JsonUtils
import org.json.JSONObject
import java.io.File

/** The remote config's copy on disk, read back when the server cannot be reached. */
class CacheHelper(private val context: Context) {

    fun cacheFile(): File = File(context.filesDir, "remote_config.json")

    fun loadConfig(): Map<String, Any?>? = CacheConfigLoader(this).load()?.let { JsonUtils.toHashMap(it) }

    fun saveConfig(config: Map<String, Any?>) = cacheFile().writeText(JSONObject(config).toString(), Charsets.UTF_8)
}
