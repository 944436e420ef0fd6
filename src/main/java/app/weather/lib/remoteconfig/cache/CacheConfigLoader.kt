/*
 * Loads the cache file given by CacheHelper as UTF-8 text into a JSONObject, and returns null when
 * that file does not exist.
 */
package app.weather.lib.remoteconfig.cache

import android.util.Log
import org.json.JSONObject
import java.io.FileInputStream

class CacheConfigLoader(private val cacheHelper: CacheHelper) {
  fun load(): JSONObject? {
    val cacheFile = cacheHelper.cacheFile()
    if (!cacheFile.exists()) {
      return null
    }
    return try {
      val inputStream = FileInputStream(cacheFile)
      JSONObject(inputStream.use { String(it.readBytes(), Charsets.UTF_8) })
    } catch (e: Throwable) {
      Log.e("BasicRemoteConfigs", "Error when reading from cache", e)
      // Read or parse errors are logged and still reach the caller.
      throw e
    }
  }
}
