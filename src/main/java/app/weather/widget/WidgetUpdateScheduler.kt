package app.weather.widget

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import bz.zaa.weather.work.WidgetUpdater
import bz.zaa.weather.work.WorkScheduler

/**
 * Widget update scheduler — enqueues [WidgetUpdater] work via WorkManager, passing
 * a "clockTick" flag as input data.
 */
object WidgetUpdateScheduler {

    /** Requests a widget update with the clock-tick flag off. */
    @JvmStatic
    fun requestUpdate(context: Context) = enqueueUpdate(context, false)

    /** Requests a widget update now, after new weather was loaded. */
    @JvmStatic
    fun scheduleWidgetUpdateNow(context: Context) = requestUpdate(context)

    /** Schedules the periodic widget update work as the settings ask. */
    @JvmStatic
    fun schedule(context: Context) = WorkScheduler.schedule(context)

    /** Enqueues a one-time widget update, passing [clockTick] as input data. */
    @JvmStatic
    fun enqueueUpdate(context: Context, clockTick: Boolean) {
        val data = Data.Builder().put("clockTick", clockTick).build()
        val request = OneTimeWorkRequest.Builder(WidgetUpdater::class.java)
            .setInputData(data).build()
        // The application context is used, so a short-lived context is not passed on. Each call
        // enqueues a new one-time request, so repeated calls queue repeated updates.
        WorkManager.getInstance(context.applicationContext).enqueue(request)
    }
}
