package bz.zaa.weather.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.weather.lib.utils.AppPrefs
import java.util.concurrent.TimeUnit

/**
 * Schedules the periodic [WidgetUpdater] work that refreshes the weather and redraws the widgets,
 * as the settings ask: on or off (`key_auto_update_weather`), every `key_auto_update_interval`
 * minutes, on Wi-Fi only (`key_auto_update_wifi_only`).
 */
object WorkScheduler {

    /** The unique work name; WeatherWidget cancels the work under this name. */
    const val WORK_NAME = "job::weatherm8_widget_update"

    @JvmStatic
    fun schedule(context: Context) = schedule(context, WORK_NAME)

    @JvmStatic
    fun schedule(context: Context, name: String) {
        val workManager = WorkManager.getInstance(context.applicationContext)
        // With auto-update off, the scheduled work is dropped; the widgets still redraw on demand.
        if (!AppPrefs.prefs.getBoolean("key_auto_update_weather", true)) {
            workManager.cancelUniqueWork(name)
            return
        }
        val wifiOnly = AppPrefs.prefs.getBoolean("key_auto_update_wifi_only", false)
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
            .build()
        // WorkManager runs periodic work at most every 15 minutes.
        val minutes = maxOf(AppPrefs.getString("key_auto_update_interval", "60").toLongOrNull() ?: 60L,
            PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS / 60000L)
        val request = PeriodicWorkRequest.Builder(WidgetUpdater::class.java, minutes, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()
        // UPDATE keeps the running period and applies a changed interval or constraint.
        workManager.enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.UPDATE, request)
    }
}
