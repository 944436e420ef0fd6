/*
 * Builds the settings screen from the root preference resource, wires tap handlers that open other
 * screens, and copies stored unit and weather-provider values into their list preferences. From
 * onCreate to onDestroy the fragment listens to the default shared preferences. A theme change
 * applies a night mode and a provider change raises a flag. A unit or notification change
 * schedules a delayed refresh, then asks for location permission or a widget update. It also acts
 * as a summary provider that labels only the theme list.
 */
package app.weather.ui.fragment

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.WeatherProvider
import app.weather.lib.utils.AppPrefs
import app.weather.preference.ThemedListPreference
import app.weather.preference.UnitsPreference
import bz.zaa.weather.utils.DelayedRefresh
import bz.zaa.weather.utils.LocationPermissionHelper
import app.weather.widget.WidgetUpdateScheduler
import pro.caltalio.miweather8.R

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener,
    Preference.SummaryProvider<Preference> {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs onCreatePreferences, so the preference tree exists before the
        // lookups below. A key missing from the resource gives null, and its block is skipped.
        super.onCreate(savedInstanceState)
        findPreference<Preference>("key_city_manager")?.apply {
            setOnPreferenceClickListener(CityOrDonateClickListener(this@SettingsFragment, this, 0))
        }
        findPreference<Preference>("key_about")?.apply {
            setOnPreferenceClickListener(AboutOrOrderClickListener(this@SettingsFragment, this, 0))
        }
        findPreference<Preference>("key_feedback")?.apply {
            setOnPreferenceClickListener(FeedbackPreferenceClickListener(this))
        }
        findPreference<Preference>("key_donate")?.apply {
            setOnPreferenceClickListener(CityOrDonateClickListener(this@SettingsFragment, this, 1))
        }
        findPreference<Preference>("key_data_views_order")?.apply {
            setOnPreferenceClickListener(AboutOrOrderClickListener(this@SettingsFragment, this, 1))
        }
        findPreference<Preference>("key_widgets_settings")?.apply {
            setOnPreferenceClickListener(WidgetSettingsCallback(this@SettingsFragment, this))
        }
        // Each unit list takes its stored value, or a default when none is stored. With nothing
        // saved, the temperature list shows temp_c.
        findPreference<UnitsPreference>("key_units_temperature")?.run {
            sharedPreferences?.getString("key_units_temperature", "temp_c")?.let { value = it }
        }
        findPreference<UnitsPreference>("key_units_pressure")?.run {
            sharedPreferences?.getString("key_units_pressure", "hpa")?.let { value = it }
        }
        findPreference<UnitsPreference>("key_units_wind")?.run {
            sharedPreferences?.getString("key_units_wind", "ms")?.let { value = it }
        }
        findPreference<UnitsPreference>("key_units_precipitation")?.run {
            sharedPreferences?.getString("key_units_precipitation", "mm")?.let { value = it }
        }
        findPreference<UnitsPreference>("key_units_visibility")?.run {
            sharedPreferences?.getString("key_units_visibility", "km")?.let { value = it }
        }
        findPreference<ThemedListPreference>("key_data_source_weather")?.run {
            AppPrefs.ensureDefaultProvider()
            val values = entryValues
            val valid  = AppPrefs.availableProviderValues()
            // Fall back to AccuWeather when the stored provider is not offered by this list
            if (!values.contains(valid)) {
                // The fallback key is written both to stored preferences and to this list, so the
                // screen and storage agree.
                val fallback = WeatherProvider.ACCUWEATHER
                AppPrefs.putString("key_data_source_weather", fallback.providerKey)
                setValue(fallback.providerKey)
            }
        }
        // This registration is paired with the unregister call in onDestroy, so change callbacks
        // reach this fragment only between the two.
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "key_app_theme" -> {
                sharedPreferences ?: return
                // The array order decides the mode: index 0 follows the system, 1 is light, 2 is
                // dark and 3 follows battery saver. A missing stored value counts as index 0, and
                // a stored value matching none of the four leaves the night mode unchanged.
                val themeValues = resources.getStringArray(R.array.dark_mode_values)
                val darkMode = sharedPreferences.getString("key_app_theme", themeValues[0])
                when (darkMode) {
                    themeValues[0] -> {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    }
                    themeValues[1] -> {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    }
                    themeValues[2] -> {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    }
                    themeValues[3] -> {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
                    }
                }
            }
            "key_notification_icon" -> {
                // When location is not enabled, only the permission request is made and no widget
                // update is requested.
                if (!AppPrefs.isLocationEnabled()) {
                    LocationPermissionHelper.requestPermission(requireContext())
                } else {
                    WidgetUpdateScheduler.requestUpdate(requireContext())
                }
            }
            "key_data_source_weather", "key_data_source_aqi" -> {
                sharedPreferences ?: return
                // Writing this flag fires this listener again with key observer_provider_changed.
                // That key matches no branch, so the write does not loop.
                PreferenceManager.getDefaultSharedPreferences(WeatherApp.context).edit()
                    .putBoolean("observer_provider_changed", true).apply()
            }
            "key_units_temperature", "key_units_pressure", "key_units_wind", "key_units_precipitation", "key_units_visibility", "key_notification" -> {
                if (sharedPreferences != null) {
                    // The refresh runs 200 ms later on the main thread, after this callback has
                    // returned.
                    Handler(Looper.getMainLooper()).postDelayed(
                        DelayedRefresh(true), 200L)
                }
                if (!AppPrefs.isLocationEnabled()) {
                    LocationPermissionHelper.requestPermission(requireContext())
                } else {
                    WidgetUpdateScheduler.requestUpdate(requireContext())
                }
            }
        }
    }

    override fun provideSummary(preference: Preference): CharSequence? {
        // The cast throws for any preference that is not a ListPreference, so only list
        // preferences may use this provider. The theme list shows its chosen entry and every other
        // key shows Unknown.
        val listPreference = preference as ListPreference
        return when (listPreference.key) {
            "key_app_theme" -> listPreference.entry
            else -> "Unknown"
        }
    }
}
