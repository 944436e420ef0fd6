/*
 * Measures the full display height, decides whether a navigation bar is shown, and saves the
 * height minus that bar and 45dp as observer_visible_height. It then schedules widget updates,
 * waits 100 ms and passes the saved city count, read before any measuring, to [callback].
 * SplashActivity.startIntent runs it on Dispatchers.IO and opens the city manager when the count
 * is 0.
 */
package app.weather.ui.activity

import android.graphics.Point
import android.os.Build
import android.provider.Settings
import androidx.preference.PreferenceManager
import app.weather.db.WeatherCache.CityRepository
import app.weather.lib.utils.DimenUtils
import app.weather.widget.WidgetUpdateScheduler
import bz.zaa.weather.WeatherApp
import kotlinx.coroutines.delay

// Stores the screen height left after the navigation bar and a 45dp bar, then reports the saved city count.
internal suspend fun SplashActivity.updateVisibleHeight(callback: (count: Int) -> Unit) {
	val size = CityRepository.getInstance().getAllCities().size

	val activity: SplashActivity = this@updateVisibleHeight
	val point = Point()
	// getRealSize gives the full display size with no window decor subtracted.
	activity.windowManager.defaultDisplay.getRealSize(point)
	val height = point.y
	val resources = activity.resources
	val identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android")
	// A missing config_showNavigationBar resource, identifier 0, means there is no bar.
	var hasNavigationBar = if (identifier > 0) resources.getBoolean(identifier) else false
	try {
		val systemPropertiesClass = Class.forName("android.os.SystemProperties")
		// qemu.hw.mainkeys overrides the resource: "1" forces no bar and "0" forces one. Any other
		// value, or a failed reflective call, keeps the resource value.
		val systemProperties =
			systemPropertiesClass.getMethod("get", String::class.java).invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String?
		when ("1" == systemProperties) {
			true -> hasNavigationBar = false
			false -> if ("0" == systemProperties) hasNavigationBar = true
		}
	} catch (ignored: Exception) {
	}
	var navigationBarShown = 0
	if (hasNavigationBar) {
		// The brand picks which global setting to read. A value of 0, which is also the default
		// when the setting is absent, counts as the bar being shown.
		navigationBarShown = if (Settings.Global.getInt(
				activity.contentResolver,
				when {
					Build.BRAND.equals("HUAWEI", ignoreCase = true) -> "navigationbar_is_min"
					Build.BRAND.equals("XIAOMI", ignoreCase = true) -> "force_fsg_nav_bar"
					Build.BRAND.equals("VIVO", ignoreCase = true) -> "navigation_gesture_on"
					Build.BRAND.equals("OPPO", ignoreCase = true) -> "navigation_gesture_on"
					else -> "navigationbar_is_min"
				}, 0
			) == 0
		) 1 else 0
	}
	val navigationBarHeight: Int
	// Only a shown bar's measured height is subtracted; a hidden bar counts as 0.
	if (navigationBarShown != 0) {
		navigationBarHeight = DimenUtils.getNavigationBarHeight(activity)
	} else {
		navigationBarHeight = 0
	}
	val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(WeatherApp.getAppContext())
	val edit = defaultSharedPreferences.edit()
	// For example, with a 2340px display, a shown 126px bar and dp2px(45F) returning 135, the
	// stored value is 2340 - 126 - 135 = 2079.
	val visibleHeight = height - navigationBarHeight - DimenUtils.dp2px(45F)
	// apply() updates the preferences in memory at once and writes them to disk in the background.
	edit.putInt("observer_visible_height", visibleHeight).apply()

	WidgetUpdateScheduler.schedule(activity)
	delay(100)

	// The count reported here is the size read on entry.
	callback.invoke(size)
}
