package app.weather.ui.activity

import bz.zaa.weather.databinding.ActivityThemeBinding
import app.weather.lib.utils.AppPrefs

// Drops the ads for ad-free users, otherwise shows the banner in the ad container.
internal suspend fun ThemeActivity.initAds() {
	// With billing null, neither branch does anything.
	if (AppPrefs.isAdFree()) {
		billing?.removeAds()
	} else {
		billing?.showBanner((binding as ActivityThemeBinding).adContainer)
	}
}
