/*
 * Sets up a second home screen that keeps only the purchase check and the city loading of
 * HomeActivity, with no pager, tabs or menu. setupData starts the checkout, loads the in-app
 * purchases and writes the ad-free preference. It then asks the view model for the cities and the
 * selected item. onResume reloads the cities once when the observer_city_changed flag is set, then
 * clears the flag.
 */
package app.weather.ui.activity

import android.content.Intent
import androidx.preference.PreferenceManager
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.billing.BillingConfig
import bz.zaa.weather.databinding.ActivityMain2Binding
import app.weather.lib.utils.AppPrefs
import bz.zaa.weather.ui.activity.vm.MainViewModel
import bz.zaa.weather.ui.base.BaseVmActivity
import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.ProductTypes

class HomeActivity2 : BaseVmActivity<MainViewModel, ActivityMain2Binding>() {

    private var checker: ActivityCheckout? = null

    override fun createBinding(): ActivityMain2Binding {
        return ActivityMain2Binding.inflate(layoutInflater)
    }

    override fun bindListeners() {

    }

    override fun handleIntent(intent: Intent?) {

    }

    override fun setupData() {
        // Started here; results from its purchase requests come back through onActivityResult.
        checker = Checkout.forActivity(this, WeatherApp.billing).also { it.start() }
        checker?.loadInventory(
            Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus(ProductTypes.IN_APP, BillingConfig.inAppSkus()),
            object : Inventory.Callback {
                // Same rule as HomeActivity: ad-free is true only when in-app products are
                // supported and at least one of the four ids is purchased.
                override fun onLoaded(products: Inventory.Products) {
                    val inApp = products[ProductTypes.IN_APP]
                    if (!inApp.supported) {
                        AppPrefs.setAdFree(false)
                        return
                    }
                    // Any of the in-app products removes the ads
                    if (!inApp.isPurchased("pro.sampledev.miweather8_inapp_adfree")
                        && !inApp.isPurchased("pro.sampledev.miweather8_inapp_donate_2")
                        && !inApp.isPurchased("pro.sampledev.miweather8_inapp_donate_5")
                        && !inApp.isPurchased("pro.sampledev.miweather8_inapp_donate_10")
                    ) {
                        AppPrefs.setAdFree(false)
                        return
                    }
                    AppPrefs.setAdFree(true)
                }
            }
        )
        viewModel.currentCities()
        viewModel.getSelectedItem()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.extras?.apply {
            val position = getInt("position", -1)
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the city flag is checked here. Clearing it after the reload means one change causes
        // one reload.
        if (PreferenceManager.getDefaultSharedPreferences(WeatherApp.instance)
                .getBoolean("observer_city_changed", false)
        ) {
            viewModel.currentCities()
            PreferenceManager.getDefaultSharedPreferences(WeatherApp.instance)
                .edit()
                .putBoolean("observer_city_changed", false)
                .apply()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun setupViews() {
        initWindow()
        handleSystemBars()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Checkout handles the result before the base class does.
        checker?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

}
