/*
 * Hides ads when the ad-free preference is set, otherwise shows them in the ad container; a null
 * billing manager does nothing.
 */
package app.weather.ui.activity

import app.weather.lib.utils.AppPrefs

suspend fun initAds(activity: SettingsActivity2) {
    if (AppPrefs.isAdFree()) {
        activity.billingManager?.hideAds()
    } else {
        activity.billingManager?.showAds(activity.binding!!.adContainer)
    }
}
