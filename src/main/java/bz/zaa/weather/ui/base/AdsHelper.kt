package bz.zaa.weather.ui.base

import android.view.View
import android.view.ViewGroup

/** The banner slot of a screen: shown while the user has not bought ad-free, else hidden. */
class AdsHelper {
    private var container: ViewGroup? = null

    fun showAds(container: ViewGroup) {
        this.container = container
        container.visibility = View.VISIBLE
    }

    fun hideAds() {
        container?.visibility = View.GONE
    }

    fun showBanner(container: ViewGroup) = showAds(container)

    fun removeAds() = hideAds()
}
