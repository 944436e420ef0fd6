/*
 * Runs the usual premium check for the moon phases screen, hiding ads or showing them in its
 * container; the top-level function creates a fresh loader per call.
 */
package app.weather.ui.activity

import app.weather.lib.utils.AppPrefs

class MoonPhasesAdsLoader(private val activity: MoonPhasesActivity) {

    suspend fun load() {
        if (AppPrefs.isPremium()) {
            activity.billing?.hideAds()
        } else {
            activity.billing?.showAds(activity.binding.adContainer)
        }
    }
}

/** The ad step that MoonPhasesActivity starts once resumed. */
suspend fun loadMoonPhasesAds(activity: MoonPhasesActivity) = MoonPhasesAdsLoader(activity).load()
