/*
 * Builds the about screen when the base class calls initViews. It shows the version text read from
 * the installed package, gives the translators, changelog and contact rows their click listeners,
 * and starts the ad load in the activity's lifecycle scope.
 */
package app.weather.ui.activity

import androidx.lifecycle.lifecycleScope
import app.weather.dialog.ActionButtonClickListener
import app.weather.dialog.DialogButtonClickListener
import app.weather.dialog.MultiActionClickListener
import bz.zaa.weather.databinding.ActivityAboutBinding
import bz.zaa.weather.ui.base.BaseActivity
import kotlinx.coroutines.launch
import pro.caltalio.miweather8.R

/** The app's name and version, the languages it is translated into, this version's changelog and the contact link. */
class AboutActivity : BaseActivity<ActivityAboutBinding>() {

    override fun createBinding(): ActivityAboutBinding = ActivityAboutBinding.inflate(layoutInflater)

    override fun initViews() {
        setToolbarTitle(getString(R.string.prefs_about))
        // getPackageInfo with flags 0 reads the installed package's versionName, which fills the
        // placeholder of the about_version string.
        binding.tvVersion.text = getString(R.string.about_version, packageManager.getPackageInfo(packageName, 0).versionName)
        binding.rowTranslators.setOnClickListener(MultiActionClickListener(this, 4))
        binding.rowChangelog.setOnClickListener(ActionButtonClickListener(this, 4))
        binding.rowContact.setOnClickListener(DialogButtonClickListener(this, 4))
        // lifecycleScope cancels this coroutine when the activity is destroyed, so the ad load
        // ends with the screen.
        lifecycleScope.launch { initAdsCoroutine(this@AboutActivity) }
    }
}
