/*
 * For premium users the settings screen's ads are hidden; otherwise they go into its ad container.
 */
package app.weather.ui.activity

import app.weather.lib.utils.AppPrefs

class SettingsAdsLoader(private val activity: SettingsActivity2) {

    suspend fun load() {
        if (AppPrefs.isPremium()) {
            activity.billing?.hideAds()
        } else {
            activity.billing?.showAds(activity.binding.adContainer)
        }
    }
}
