/*
 * Lists every placed home screen widget from this app and opens a widget's configuration screen
 * when its row is tapped. It also runs the same purchase check as the theme screen to set the
 * ad-free flag. initViews creates the adapter over the widgets list, initData fills that list from
 * AppWidgetManager and starts the checkout, and bindListeners attaches the click handlers. Since
 * the adapter is lateinit, initViews has to run before the other two. The checkout receives
 * activity results and is stopped in onDestroy.
 */
package app.weather.ui.activity

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.adapter.WidgetsAdapter
import bz.zaa.weather.billing.BillingConfig
import bz.zaa.weather.databinding.ActivityWidgetsBinding
import app.weather.dialog.MultiActionClickListener
import app.weather.lib.utils.AppPrefs
import bz.zaa.weather.ui.base.BaseActivity
import pro.caltalio.miweather8.R

class WidgetsActivity : BaseActivity<ActivityWidgetsBinding>() {

    companion object {
        const val DEFAULT_WIDGET_ID = 0
    }

    private var activityCheckout: org.solovyev.android.checkout.ActivityCheckout? = null
    private lateinit var widgetsAdapter: WidgetsAdapter
    /**
     * Each entry pairs one placed widget id with its provider info, so a provider with three
     * placed widgets adds three rows.
     */
    private val widgets = ArrayList<Pair<Int, AppWidgetProviderInfo>>()

    override fun inflateBinding(): ViewBinding = ActivityWidgetsBinding.inflate(layoutInflater)

    override fun initData() {
        // The inventory request loads all purchases plus the in-app SKUs from BillingConfig, and
        // WidgetsProductsListener receives the result.
        activityCheckout = org.solovyev.android.checkout.Checkout.forActivity(this, WeatherApp.checkoutHolder.checkout).apply {
            start()
            loadInventory(org.solovyev.android.checkout.Inventory.Request.create().apply {
                loadAllPurchases()
                loadSkus(org.solovyev.android.checkout.ProductTypes.IN_APP, BillingConfig.getProductIds())
            }, WidgetsProductsListener(this@WidgetsActivity))
        }

        val widgetManager = AppWidgetManager.getInstance(this)
        for (providerInfo in widgetManager.installedProviders) {
            // Providers from other packages are skipped by comparing package names.
            if (providerInfo.provider.packageName != packageName) continue
            widgetManager.getAppWidgetIds(providerInfo.provider).forEach {
                widgets.add(Pair(it, providerInfo))
            }
        }
        // Signals the whole filled range once, after the loop, instead of once per widget.
        widgetsAdapter.notifyItemRangeChanged(0, widgets.size)
    }

    override fun bindListeners() {
        // The tapped position indexes widgets directly; the intent targets the provider's
        // configure component and carries the widget id, so that screen edits the right widget.
        widgetsAdapter.onItemClick = {
            val widget = widgets[it]
            startActivity(Intent().apply {
                component = widget.second.configure
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget.first)
            })
        }

        binding.btnMiuiWidgets.setOnClickListener(
            MultiActionClickListener(
                this@WidgetsActivity,
                5
            )
        )
    }

    override fun initViews() {
        setToolbarTitle(getString(R.string.prefs_widgets_title))

        // The adapter wraps the same widgets list that initData fills later, which is why initData
        // only has to notify it.
        widgetsAdapter = WidgetsAdapter(this, widgets)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.setEmptyView(binding.emptyView)
        binding.recyclerView.adapter = widgetsAdapter
    }

    override fun handleIntent(intent: Intent?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the checkout can handle the results of billing requests it started from
        // this activity.
        activityCheckout?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Pairs with start in initData and runs before the superclass teardown.
        activityCheckout?.stop()
        super.onDestroy()
    }

    /**
     * Same logic as the theme screen's listener: any one of the four listed products being
     * purchased sets the ad-free flag to true.
     */
    private class WidgetsProductsListener(val activity: WidgetsActivity) : org.solovyev.android.checkout.Inventory.Callback {
        /**
         * Called when the inventory is loaded
         */
        override fun onLoaded(products: org.solovyev.android.checkout.Inventory.Products) {
            val itemIds = listOf(
                "pro.caltalio.miweather8_inapp_adfree",
                "pro.caltalio.miweather8_inapp_donate_2",
                "pro.caltalio.miweather8_inapp_donate_5",
                "pro.caltalio.miweather8_inapp_donate_10"
            )

            val p = products.get(org.solovyev.android.checkout.ProductTypes.IN_APP)
            // When in-app billing is not supported, the flag is cleared and the ads are left
            // untouched.
            if (p.supported) {
                // check if any of the in-app products is purchased
                var valid = false

                for (productId in itemIds) {
                    if (p.isPurchased(productId)) {
                        valid = true
                        break
                    }
                }

                // With no purchase found, the flag is cleared and, once the activity is resumed,
                // read again to hide or show ads in binding.container; the return skips
                // setAdFree(true).
                if (!valid) {
                    AppPrefs.setAdFree(false)
                    activity.lifecycleScope.launchWhenResumed {
                        if (AppPrefs.isAdFree()) {
                            activity.billing?.hideAds()
                        } else {
                            activity.billing?.showAds(activity.binding.container)
                        }
                    }
                    return
                }

                AppPrefs.setAdFree(true)
            } else {
                AppPrefs.setAdFree(false)
            }
        }
    }
}
