package app.weather.ui.activity

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import app.weather.lib.utils.AppPrefs
import app.weather.preference.DropDownPreferenceX
import app.weather.widget.WidgetUpdateScheduler
import bz.zaa.weather.databinding.ActivitySettingsBinding
import bz.zaa.weather.databinding.PreferenceDropdownBinding
import bz.zaa.weather.ui.base.AdsHelper
import bz.zaa.weather.ui.base.BaseActivity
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

        bindSwitch(binding.switchNotification, "key_notification", false, SettingsCheckedChangeListener(this, 0))
        bindSwitch(binding.switchAutoUpdate, "key_auto_update_weather", true, SettingsCheckedChangeListener(this, 1))
        bindSwitch(binding.switchFeelslike, "key_feelslike_as_main_temp", false, SettingsCheckedChangeListener(this, 2))
        bindSwitch(binding.switchWifiOnly, "key_auto_update_wifi_only", false, AutoUpdateWifiListener(this))

        bindDropDown(binding.keyAutoUpdateInterval, R.string.prefs_auto_update_interval_title, R.array.auto_update_interval_entries,
            R.array.auto_update_interval_values, "key_auto_update_interval", "60", SettingsIntListener(this, 0))
        bindDropDown(binding.keyCacheMinutes, R.string.prefs_cache_minutes_title, R.array.cache_minutes_entries,
            R.array.cache_minutes_values, "key_cache_minutes", "30", SettingsIntListener(this, 1))

        binding.rowFeedback.setOnClickListener(SettingsOptionClickListener(this, 0))
        binding.rowDataOrder.setOnClickListener(SettingsOptionClickListener(this, 1))

        lifecycleScope.launch { initAds(this@SettingsActivity2) }
    }

    override fun onResume() {
        super.onResume()
        // A purchase made on the donate screen takes the banner away on return.
        lifecycleScope.launch { SettingsAdsLoader(this@SettingsActivity2).load() }
    }

    /** Shows the stored value; the listener is set after, so loading it writes nothing. */
    private fun bindSwitch(switch: SwitchCompat, key: String, defValue: Boolean, listener: android.widget.CompoundButton.OnCheckedChangeListener) {
        switch.isChecked = AppPrefs.prefs.getBoolean(key, defValue)
        switch.setOnCheckedChangeListener(listener)
    }

    private fun bindDropDown(row: PreferenceDropdownBinding, title: Int, entries: Int, values: Int, key: String, defValue: String,
                             listener: DropDownPreferenceX.DropDownChangeListener) {
        row.title.setText(title)
        row.root.entries = resources.getTextArray(entries)
        row.root.entryValues = resources.getTextArray(values)
        row.root.bindPreference(AppPrefs.getPrefs(this), key, defValue)
        row.root.setOnValueChangeListener(listener)
    }

    /** A change the weather page and the widgets show: the widgets and the notification redraw. */
    fun applyPreferenceChanges() {
        WidgetUpdateScheduler.requestUpdate(this)
    }
}
