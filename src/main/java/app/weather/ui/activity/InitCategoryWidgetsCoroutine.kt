/*
 * Builds id and label lists from the cached cities, repairs the stored location if its city is
 * gone, then binds the widget-location drop-down to key_location with a gps default and a kind 1
 * listener.
 */
package app.weather.ui.activity

import app.weather.db.WeatherCache
import app.weather.lib.utils.AppPrefs
import pro.caltalio.miweather8.R

/** Fills the widget location drop-down with the saved cities. */
fun initCategoryWidgets(activity: SettingsActivity2) {
    val cities = WeatherCache.CityRepository.getInstance().getCities()
    // Labels and ids are filled in the same order, so label i belongs to value i.
    val cityLabels = mutableListOf<CharSequence>()
    val cityIds = mutableListOf<CharSequence>()
    cities.forEach {
        cityIds.add(it.id)
        cityLabels.add(it.name)
    }
    // Fall back to GPS or the first city when the stored location no longer exists.
    if (!cityIds.contains(AppPrefs.getLocation())) {
        // Example: if the stored id was removed, cities [gps, 42] store gps, cities [42, 17] store
        // 42, and no cities leave the stored value unchanged.
        if (cityIds.contains("gps")) {
            AppPrefs.putString("key_location", "gps")
        } else if (cityIds.size > 0) {
            AppPrefs.putString("key_location", cityIds[0].toString())
        }
    }
    val widgetLocation = activity.binding!!.keyWidgetsLocation.root
    activity.binding!!.keyWidgetsLocation.apply {
        this.title.setText(R.string.prefs_widgets_location_title)
    }
    widgetLocation.setEntries(cityLabels.toTypedArray())
    widgetLocation.setEntryValues(cityIds.toTypedArray())
    widgetLocation.bindPreference(AppPrefs.getPrefs(activity), "key_location", "gps")
    widgetLocation.setOnValueChangeListener(ValueChangeListener(activity, 1))
}
