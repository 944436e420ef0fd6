/*
 * Routes one observer callback to one of three screens by [type]: 0 treats the value as
 * HomeActivity's saved city list, 1 as ThemeActivity's skin download state, and any other type as
 * WeatherFragment's refresh state. Each branch casts [target] and [value] without a check, so a
 * wrong pairing throws ClassCastException.
 */
package app.weather.ui.activity

import android.content.Intent
import androidx.lifecycle.Observer
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.lib.extension.showToast
import bz.zaa.weather.lib.net.NetState
import app.weather.ui.fragment.WeatherFragment
import bz.zaa.weather.ui.fragment.vm.WeatherViewModel
import pro.caltalio.miweather8.R

// Observes city lists and download states for the screen selected by [type].
class ActivityObserver2(val target: Any, val type: Int) : Observer<Any?> {

	override fun onChanged(value: Any?) {
		when (type) {
			0 -> {
				target as HomeActivity
				val data = value as List<CityBean>
				// With no cities left, the pager is emptied, the single-add icon is shown and the
				// city manager opens so a city can be added.
				when (data.isEmpty()) {
					true -> {
						target.cities.clear()
						target.binding.viewpager.adapter?.notifyDataSetChanged()
						target.binding.add.setImageResource(R.drawable.ic_add_city_one)
						target.startActivity(
							Intent(
								target,
								CityManagerActivity::class.java
							)
						)
					}
					false -> {
						target.binding.add.setImageResource(R.drawable.ic_add_city_more)
						target.cities.clear()
						target.cities.addAll(data)
						// Clamps the page after the list shrinks, for example from page 3 to 1
						// when only 2 cities remain, before the pager is told to refresh and
						// scrolled.
						if (target.currentPage > target.cities.size - 1) {
							target.currentPage = target.cities.size - 1
						}
						target.binding.viewpager.adapter?.notifyDataSetChanged()
						target.binding.viewpager.currentItem = target.currentPage
					}
				}
			}
			1 -> {
				target as ThemeActivity
				when (value as NetState?) {
					is NetState.Loading -> target.showDownloading(
						true,
						target.getString(R.string.downloading)
					)
					is NetState.Error -> {
						target.showToast(target.getString(R.string.download_failed))
						// A failed download falls back to the first built-in skin.
						target.selectSkin(target.builtInSkins[0])
					}
					NetState.Idle -> target.showDownloading(false, null)
					else -> {
					}
				}
			}
			else -> {
				target as WeatherFragment
				when (value as NetState?) {
					is NetState.Loading -> {
						target.binding.refreshLayout.isRefreshing = true
					}
					is NetState.Error -> {
						target.binding.refreshLayout.isRefreshing = false
					}
					is NetState.Idle -> {
						// Idle stops the spinner only when currentCameraType is 0; otherwise the
						// spinner is left running.
						if ((target.viewModel as WeatherViewModel).currentCameraType.get() == 0) {
							target.binding.refreshLayout.isRefreshing = false
						}
					}
					else -> {
					}
				}
			}
		}
	}
}
