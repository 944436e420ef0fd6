package app.weather.ui.activity

import android.content.Intent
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
