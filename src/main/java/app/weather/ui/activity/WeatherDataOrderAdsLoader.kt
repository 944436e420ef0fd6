/*
 * Chooses between hiding ads and showing them in the ad container, and skips both while billing is
 * null.
 */
package app.weather.ui.activity

import app.weather.lib.utils.AppPrefs

class WeatherDataOrderAdsLoader(private val activity: WeatherDataOrderActivity) {

    suspend fun load() {
        if (AppPrefs.isPremium()) {
            activity.billing?.hideAds()
        } else {
            activity.billing?.showAds(activity.binding.adContainer)
        }
    }
}
