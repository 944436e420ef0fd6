package app.weather.ui.activity

import androidx.lifecycle.lifecycleScope
import app.weather.dialog.MultiActionClickListener
import bz.zaa.weather.databinding.ActivityAboutBinding
import bz.zaa.weather.ui.base.BaseActivity
import kotlinx.coroutines.launch
import pro.caltalio.miweather8.R

/** The app's name and version, and the languages it is translated into. */
class AboutActivity : BaseActivity<ActivityAboutBinding>() {

    override fun createBinding(): ActivityAboutBinding = ActivityAboutBinding.inflate(layoutInflater)

    override fun initViews() {
        setToolbarTitle(getString(R.string.prefs_about))
        binding.tvVersion.text = getString(R.string.about_version, packageManager.getPackageInfo(packageName, 0).versionName)
        binding.rowTranslators.setOnClickListener(MultiActionClickListener(this, 4))
        lifecycleScope.launch { initAdsCoroutine(this@AboutActivity) }
    }
}
