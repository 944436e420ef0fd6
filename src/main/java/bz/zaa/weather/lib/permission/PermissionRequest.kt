package bz.zaa.weather.lib.permission

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * Asks for [permissions] and runs [onGranted] when all are held, else [onDenied]. It is made
 * while the activity is created, because the result launcher has to be registered before it starts.
 */
class PermissionRequest(private val activity: ComponentActivity) {
    var permissions: Array<String> = emptyArray()
    var onGranted: () -> Unit = {}
    var onDenied: () -> Unit = {}

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.all { it }) onGranted() else onDenied()
    }

    fun request() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) onGranted() else launcher.launch(missing.toTypedArray())
    }
}
