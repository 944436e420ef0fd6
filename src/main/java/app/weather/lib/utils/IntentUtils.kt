package app.weather.lib.utils

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo

/** Intents built from the package manager's answers. */
object IntentUtils {
    /** The intent that starts the launcher activity [info] describes; null when it is no activity. */
    fun getLaunchIntent(info: ResolveInfo): Intent? {
        val activity = info.activityInfo ?: return null
        return Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(ComponentName(activity.packageName, activity.name))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
