/*
 * Hides ads for premium users and otherwise shows them in the activity's ad container; while
 * billing is null, neither call is made.
 */
package app.weather.ui.activity

import app.weather.lib.utils.AppPrefs

class MoonInfoAdsLoader(private val activity: MoonInfoActivity) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {

    /** Runs [load] when launched as a coroutine block. */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = load()


    suspend fun load() {
        if (AppPrefs.isPremium()) {
            activity.billing?.hideAds()
        } else {
            activity.billing?.showAds(activity.binding.adContainer)
        }
    }
}
