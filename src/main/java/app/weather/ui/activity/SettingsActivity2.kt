/*
 * initViews binds each row of the screen to its stored preference and its listener, adds
 * SettingsFragment below once, and starts the first ad load. onResume runs the ads loader again
 * each time the screen returns to the front. applyPreferenceChanges is how other code asks for a
 * widget update after a change.
 */
package app.weather.ui.activity

import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import app.weather.lib.utils.AppPrefs
import app.weather.preference.DropDownPreferenceX
import app.weather.ui.fragment.SettingsFragment
import app.weather.widget.WidgetUpdateScheduler
import bz.zaa.weather.databinding.ActivitySettingsBinding
import bz.zaa.weather.databinding.PreferenceDropdownBinding
import bz.zaa.weather.ui.base.AdsHelper
import bz.zaa.weather.ui.base.BaseActivity
import bz.zaa.weather.utils.LocaleHelper
import kotlinx.coroutines.launch
import pro.caltalio.miweather8.R

/**
 * The settings screen (also named SettingsActivity and SettingActivity by its callers): its own
 * rows for location, language, updates and the weather page, then the preferences of
 * SettingsFragment.
 */
class SettingsActivity2 : BaseActivity<ActivitySettingsBinding>() {

    /** The banner helper under the name the ad loaders use. */
    val billingManager: AdsHelper?
        get() = billing

    override fun createBinding(): ActivitySettingsBinding = ActivitySettingsBinding.inflate(layoutInflater)

    override fun initViews() {
        setToolbarTitle(getString(R.string.title_settings))

        initCategoryWidgets(this)
        val languages = resources.getStringArray(R.array.app_language_values)
        // getApplicationLocales()[0] is null when no app locale is set, and then the locale at
        // index 0 of the language values is used.
        val currentLocale = AppCompatDelegate.getApplicationLocales()[0] ?: LocaleHelper(languages).localeAt(0)
        // The listener gets the values, a helper over them and the locale in use, so it can
        // compare a new choice with the current one.
        bindDropDown(binding.keyAppLanguage, R.string.prefs_app_language_title, R.array.app_language_entries,
            R.array.app_language_values, "key_app_language", "system",
            LocaleChangeListener(languages, LocaleHelper(languages), currentLocale, this))
        // The number in each listener's constructor picks which setting it handles; each switch's
        // default is applied when its key was never stored.
        bindSwitch(binding.switchNotification, "key_notification", false, SettingsCheckedChangeListener(this, 0))
        bindSwitch(binding.switchFeelslike, "key_feelslike_as_main_temp", false, SettingsCheckedChangeListener(this, 2))
        bindDropDown(binding.keyPressureLevel, R.string.prefs_pressure_level_title, R.array.prefs_pressure_level_entries,
            R.array.prefs_pressure_level_values, "key_pressure_level", "default", SettingsSelectionListener(this, 1))
        bindDropDown(binding.keyCitySearchSource, R.string.prefs_city_search_source_title, R.array.city_search_source_entries,
            R.array.city_search_source_values, "key_data_source_city_search", "foreca", ValueChangeListener(this, 0))

        bindSwitch(binding.switchAutoUpdate, "key_auto_update_weather", true, SettingsCheckedChangeListener(this, 1))
        // Defaults are strings because the drop-downs read and store entry values as strings; here
        // "60" and "30" must be among the values arrays.
        bindDropDown(binding.keyAutoUpdateInterval, R.string.prefs_auto_update_interval_title, R.array.auto_update_interval_entries,
            R.array.auto_update_interval_values, "key_auto_update_interval", "60", SettingsIntListener(this, 0))
        bindSwitch(binding.switchWifiOnly, "key_auto_update_wifi_only", false, AutoUpdateWifiListener(this))
        bindDropDown(binding.keyCacheMinutes, R.string.prefs_cache_minutes_title, R.array.cache_minutes_entries,
            R.array.cache_minutes_values, "key_cache_minutes", "30", SettingsIntListener(this, 1))
        binding.rowDkma.setOnClickListener(DataUpdateClickListener(this, 1))

        binding.rowThemes.setOnClickListener(NavigationClickListener(this, 2))
        binding.rowProvidersInfo.setOnClickListener(NavigationClickListener(this, 1))
        binding.rowDataOrder.setOnClickListener(SettingsOptionClickListener(this, 1))
        binding.rowFeedback.setOnClickListener(SettingsOptionClickListener(this, 0))

        // After recreation the fragment manager restores the fragment, so it is added only when
        // absent; otherwise a second SettingsFragment would be stacked. commitNow attaches it
        // before initViews returns.
        if (supportFragmentManager.findFragmentById(R.id.settings_container) == null) {
            supportFragmentManager.beginTransaction().replace(R.id.settings_container, SettingsFragment()).commitNow()
        }
        // Runs in the lifecycle scope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch { initAds(this@SettingsActivity2) }
    }

    /**
     * onResume also follows the first start, so the ads loader runs right after initAds as well.
     */
    override fun onResume() {
        super.onResume()
        // A purchase made on the donate screen takes the banner away on return.
        lifecycleScope.launch { SettingsAdsLoader(this@SettingsActivity2).load() }
    }

    /** Shows the stored value; the listener is set after, so loading it writes nothing. */
    private fun bindSwitch(switch: SwitchCompat, key: String, defValue: Boolean, listener: CompoundButton.OnCheckedChangeListener) {
        switch.isChecked = AppPrefs.prefs.getBoolean(key, defValue)
        // Setting the listener after isChecked keeps the initial value from reaching it.
        switch.setOnCheckedChangeListener(listener)
    }

    private fun bindDropDown(row: PreferenceDropdownBinding, title: Int, entries: Int, values: Int, key: String, defValue: String,
                             listener: DropDownPreferenceX.DropDownChangeListener) {
        row.title.setText(title)
        // Entries and entry values are matched by index, so each pair of arrays must be the same
        // length.
        row.root.entries = resources.getTextArray(entries)
        row.root.entryValues = resources.getTextArray(values)
        row.root.bindPreference(AppPrefs.getPrefs(this), key, defValue)
        // The listener is attached only after bindPreference has shown the stored value.
        row.root.setOnValueChangeListener(listener)
    }

    /** A change the weather page and the widgets show: the widgets and the notification redraw. */
    fun applyPreferenceChanges() {
        WidgetUpdateScheduler.requestUpdate(this)
    }
}
