package app.weather.lib.remoteconfig.network

import android.util.Log
import org.json.JSONObject
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class GetRequestTask(private val url: String) {
  fun run(): JSONObject? {
    return try {
      // A non-HTTPS URL fails this cast and returns null.
      val connection = URL(url).openConnection() as? HttpsURLConnection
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
