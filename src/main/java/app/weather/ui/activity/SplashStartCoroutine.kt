package app.weather.ui.activity

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Opens the city manager when no city is saved yet, otherwise the home screen.
internal suspend fun SplashActivity.startIntent() {

	var count = 0
	// The callback sets count inside the IO block, before withContext returns.
	withContext(Dispatchers.IO) {
		updateVisibleHeight { count = it }
	}
	if (count == 0) {
		val intent = Intent(this@startIntent, CityManagerActivity::class.java)
		intent.putExtra("fromSplash", true)
		startActivity(intent)
	} else {
		startActivity(Intent(this@startIntent, HomeActivity::class.java))
	}
	// Runs in both branches, so Back never returns to the splash.
	finish()

}

/**
 * The splash's start step, launched once the permission callback fires: runs [startIntent]. The
 * second argument is the continuation slot of the compiled form; it is not used.
 */
class SplashStartCoroutine(
	private val activity: SplashActivity,
	@Suppress("UNUSED_PARAMETER") completion: Any?
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) = activity.startIntent()
}
