/*
 * Handles taps in the home screen's popup menu, where the row id picks the screen to open. The
 * popup is dismissed after every tap, including taps on ids that match no branch.
 */
package app.weather.ui.activity

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import bz.zaa.weather.bg.WeatherBgActivity
import pro.caltalio.miweather8.R

class HomeMenuItemClickListener(val activity: HomeActivity) :
	AdapterView.OnItemClickListener {

	override fun onItemClick(
		adapterView: AdapterView<*>?,
		view: View?,
		position: Int,
		id: Long
	) {
		// The branches compare the id with menu resource ids, so the adapter's getItemId must
		// return them.
		when (id.toInt()) {
			R.id.menu_item_settings -> activity.startActivity(
				Intent(
					activity,
					SettingsActivity2::class.java
				)
			)
			R.id.menu_item_bg -> activity.startActivity(Intent(activity, WeatherBgActivity::class.java))
			R.id.menu_item_widgets -> activity.startActivity(Intent(activity, WidgetsActivity::class.java))
			// The sun and moon screens get the city on the current page, and the bounds check
			// skips the tap when there are no cities or currentPage is past the end.
			R.id.menu_item_sun_info -> if (activity.cities.isNotEmpty() && activity.currentPage < activity.cities.size) {
				val intent = Intent(activity.context, SunInfoActivity::class.java)
				intent.putExtra("city", activity.cities[activity.currentPage])
				activity.startActivity(intent)
			}
			R.id.menu_item_moon_info -> if (activity.cities.isNotEmpty() && activity.currentPage < activity.cities.size) {
				val intent = Intent(activity.context, MoonInfoActivity::class.java)
				intent.putExtra("city", activity.cities[activity.currentPage])
				activity.startActivity(intent)
			}
			else -> {
			}
		}
		activity.menuPopup?.dismiss()
	}

}
