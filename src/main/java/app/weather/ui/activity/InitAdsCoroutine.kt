package app.weather.ui.activity

import app.weather.lib.utils.AppPrefs

/**
 * Hides the ads when the app is ad-free, else loads them into the container
 */
suspend fun initAdsCoroutine(activity: AboutActivity) {
    // If billing is null, neither branch does anything.
    if (AppPrefs.isAdFree()) {
        activity.billing?.hideAds()
    } else {
        activity.billing?.showAds(activity.binding.container)
    }
}
