/*
 * Routes LiveData values to one of four screens; kind fixes both the type of target and the type
 * of the value, so a mismatched pair throws ClassCastException at the first emission. Kind 0
 * drives the city manager's loading state, kind 1 the home tab bar, kind 2 a download toast, and
 * every other kind the fragment's remote-message line.
 */
package app.weather.ui.activity

import android.view.View
import androidx.lifecycle.Observer
import bz.zaa.weather.bean.IconsSkin
import bz.zaa.weather.lib.extension.showToast
import bz.zaa.weather.lib.net.NetState
import app.weather.lib.utils.AstroUtils
import app.weather.ui.fragment.WeatherFragment
import pro.caltalio.miweather8.R

/**
 * Observer shared by CityManagerActivity, HomeActivity, ThemeActivity and WeatherFragment;
 * [kind] selects the target and how the value is handled.
 */
class ActivityObserver(
    val target: Any,
    val kind: Int,
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when (kind) {
            0 -> {
                val activity = target as CityManagerActivity
                val state = t as NetState?
                when {
                    state is NetState.Loading -> activity.showLoading(true, state.message)
                    state is NetState.Error -> activity.showToast(state.message)
                    // Idle hides the loading view only when the pending counter is zero, so one
                    // finished request among several keeps it shown; Error only toasts and leaves
                    // the loading view as it is.
                    state is NetState.Idle && activity.viewModel.pendingCount.get() == 0 ->
                        activity.showLoading(false, null)
                }
            }
            1 -> {
                val activity = target as HomeActivity
                val cityId = t as String
                // Repeats of the current id are ignored; the id is stored first so that later
                // equal values stop here.
                if (activity.pendingCityId != cityId) {
                    activity.pendingCityId = cityId
                    activity.binding!!.let {
                        // Looks up the page fragment by tag, "f" and the current page's item id.
                        val fragment = activity.supportFragmentManager.findFragmentByTag(
                            "f" + it.viewPager.adapter?.getItemId(it.viewPager.currentItem)) as? WeatherFragment
                        // Use the current page's fragment when present, refreshing its value from its city.
                        val showAstro = if (fragment != null) {
                            // A fragment without a city id keeps its earlier showAstro; ids are
                            // parsed with toInt, so a non-numeric id throws NumberFormatException.
                            fragment.cityId?.let { fragment.showAstro = AstroUtils.shouldShowAstro(it.toInt()) }
                            fragment.showAstro
                        } else {
                            AstroUtils.shouldShowAstro(cityId.toInt())
                        }
                        it.tabBar.update(cityId.toInt(), !showAstro)
                        if (it.tabBar.alpha < 1) {
                            it.tabBar.alpha = 1f
                        }
                    }
                }
            }
            2 -> {
                val activity = target as ThemeActivity
                val result = t as IconsSkin
                activity.showToast(activity.resources.getString(R.string.download_succeeded))
            }
            else -> {
                val fragment = target as WeatherFragment
                val msgs = t as Collection<*>
                // An empty collection hides the line with GONE so it takes no layout space, and
                // any element shows it.
                fragment.binding!!.tvRemoteMsg.visibility = if (msgs.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }
}
