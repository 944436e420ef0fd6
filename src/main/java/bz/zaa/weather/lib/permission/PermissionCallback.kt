package bz.zaa.weather.lib.permission

/** Called once the permissions asked for were answered. */
interface PermissionCallback {
    fun onTriggered()
}
