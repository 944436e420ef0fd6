package app.weather.ui.activity

import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.weather.lib.utils.AppPrefs
import bz.zaa.weather.lib.remoteconfig.BasicRemoteConfigs
import bz.zaa.weather.lib.remoteconfig.LocalConfigFetcher
import bz.zaa.weather.lib.remoteconfig.RemoteConfigFetcher
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import pro.caltalio.miweather8.R

/**
 * Start screen of the Kotlin part: fetches the remote config (falling back to its cached copy)
 * while the first frame settles, then goes on to the city manager when no city is saved, else to
 * home.
 */
class SplashActivity : AppCompatActivity() {

    /** Set once the main thread has drawn the splash and gone idle. */
    var isIdle = false
    private var configLoaded = false
    private var started = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            textSize = 28f
            setText(R.string.app_name)
        })
        Looper.myQueue().addIdleHandler(SplashIdleHandler(this))
        lifecycleScope.launch {
            val configs = BasicRemoteConfigs(this@SplashActivity)
            try {
                RemoteConfigFetcher(configs).fetch()
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                try {
                    LocalConfigFetcher(configs).fetch()
                } catch (ignored: Throwable) {
                }
            }
            // The config's messages are what the weather pages offer to show.
            configs.configMap["messages"]?.let { AppPrefs.putString("remote_messages", Gson().toJson(it)) }
            // Its changelog is what About shows for this version.
            configs.configMap["changelog"]?.let { AppPrefs.putString("changelog", Gson().toJson(it)) }
            configLoaded = true
            proceed()
        }
    }

    /** Starts the next screen once both the config is loaded and the main thread is idle. */
    fun proceed() {
        if (isIdle && configLoaded && !started) {
            started = true
            CallbackAdapter(this, 1).onTriggered()
        }
    }
}
