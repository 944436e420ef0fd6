package app.weather.lib.remoteconfig.network

import android.util.Log
import bz.zaa.weather.lib.net.HttpClientHolder
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class GetRequestTask(private val url: String) {
  fun run(): JSONObject? {
    return try {
      // Asked of the base URL, as every request of the app; a non-HTTP URL fails this cast and returns null.
      val connection = URL(HttpClientHolder.redirect(url)).openConnection() as? HttpURLConnection
      if (null == connection) {
        return null
      }
      connection.connect()
      val inputStream = connection.inputStream
      if (null == inputStream) {
        return null
      }
      JSONObject(inputStream.bufferedReader(Charsets.UTF_8).use {
        it.readText()
      })
    } catch (e: Throwable) {
      // Any failure yields an empty JSONObject rather than null.
      Log.e("BasicRemoteConfigs", "Error when executing get request", e)
      JSONObject()
    }
  }
}
