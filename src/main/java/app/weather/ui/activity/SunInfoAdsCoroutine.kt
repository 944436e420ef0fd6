package app.weather.ui.activity

import bz.zaa.weather.databinding.ActivitySunInfoBinding
import app.weather.lib.utils.AppPrefs

// Drops the ads for ad-free users, otherwise shows the banner in the ad container.
internal suspend fun SunInfoActivity.initAds() {
	// With billing null, neither branch does anything.
	if (AppPrefs.isAdFree()) {
		billing?.removeAds()
	} else {
		billing?.showBanner((binding as ActivitySunInfoBinding).adContainer)
	}
}

/** The ad step that SunInfoActivity starts once resumed: runs [initAds]. */
class SunInfoAdsCoroutine(private val activity: SunInfoActivity) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
	override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = activity.initAds()
}
