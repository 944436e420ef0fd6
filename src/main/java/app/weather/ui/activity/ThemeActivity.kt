/*
 * Lets the user pick an icon skin from a built-in grid and a loaded grid, each three columns wide,
 * and checks in-app purchases to set the ad-free flag. initViews builds both adapters over the
 * skins and builtInSkins lists, initData starts the view model loads and the checkout inventory
 * query, and bindListeners wires clicks and LiveData observers. Because the adapters are lateinit,
 * initViews must run before bindListeners. Selecting a skin saves its id and path in AppPrefs, may
 * start a download, and asks for a widget refresh, while the checkout started in initData is
 * stopped in onDestroy.
 */
package app.weather.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewbinding.ViewBinding
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.adapter.IconSkinAdapter
import bz.zaa.weather.bean.IconsSkin
import bz.zaa.weather.billing.BillingConfig
import bz.zaa.weather.databinding.ActivityThemeBinding
import app.weather.lib.utils.AppPrefs
import bz.zaa.weather.ui.activity.vm.ThemeViewModel
import bz.zaa.weather.ui.activity.vm.themeBuiltInCoroutine
import bz.zaa.weather.ui.activity.vm.themeSkinDownloadCoroutine
import bz.zaa.weather.ui.activity.vm.themeSkinsCoroutine
import bz.zaa.weather.ui.base.BaseVmActivity
import app.weather.widget.WidgetUpdateScheduler
import pro.caltalio.miweather8.R
import java.io.File

@SuppressLint("NotifyDataSetChanged")
class ThemeActivity : BaseVmActivity<ThemeViewModel, ActivityThemeBinding>() {

    companion object {
        /**
         * Id 0 marks the built-in skin, and selectSkin treats any id above DEFAULT_SKIN_ID + 99 as
         * a downloadable skin.
         */
        const val DEFAULT_SKIN_ID = 0
    }

    private var activityCheckout: org.solovyev.android.checkout.ActivityCheckout? = null
    /**
     * Backing list handed to skinAdapter; after it changes, refreshAdapters or an adapter notify
     * call is needed for the grid to redraw.
     */
    val skins = ArrayList<IconsSkin>()
    /**
     * Holds only the single built-in entry added in initViews.
     */
    val builtInSkins = ArrayList<IconsSkin>()
    lateinit var skinAdapter: IconSkinAdapter
    private lateinit var builtInSkinAdapter: IconSkinAdapter
    /**
     * Id of the selected skin, read from AppPrefs in initViews; selectSkin compares against it to
     * ignore repeat taps.
     */
    private var currentSkinId: Int = 0

    override fun inflateBinding(): ViewBinding = ActivityThemeBinding.inflate(layoutInflater)

    override fun initData() {
        viewModel.launchLoad(themeSkinsCoroutine(viewModel))

        viewModel.launchLoad(themeBuiltInCoroutine(viewModel))

        // The inventory request loads all purchases plus the in-app SKUs from BillingConfig, and
        // ThemeProductsListener receives the result.
        activityCheckout = org.solovyev.android.checkout.Checkout.forActivity(this, WeatherApp.checkoutHolder.checkout).apply {
            start()
            loadInventory(org.solovyev.android.checkout.Inventory.Request.create().apply {
                loadAllPurchases()
                loadSkus(org.solovyev.android.checkout.ProductTypes.IN_APP, BillingConfig.getProductIds())
            }, ThemeProductsListener(this@ThemeActivity))
        }
    }

    override fun bindListeners() {
        // Positions index the same lists the adapters were built on, so a click maps straight to a
        // skin; both adapters must already exist from initViews, or the lateinit access throws.
        builtInSkinAdapter.onItemClick = { position -> selectSkin(builtInSkins[position]) }
        skinAdapter.onItemClick = { position -> selectSkin(skins[position]) }

        viewModel.skinsLiveData.observe(this, ActivityObserver2(this, 1))
        viewModel.productsLiveData.observe(this, ActivityObserver(this, 2))
        viewModel.purchaseLiveData.observe(this, DataObserver(this, 0))
    }

    override fun initViews() {
        setTitle(R.string.prefs_ui_icons_skin)

        // The built-in entry uses id 0 and the app name, with empty strings for the remaining
        // fields.
        builtInSkins.add(IconsSkin(0, getString(R.string.app_name), "", "",""))
        builtInSkinAdapter = IconSkinAdapter(this, builtInSkins)
        binding.rvIconSkinsBuiltin.layoutManager = GridLayoutManager(this, 3)
        binding.rvIconSkinsBuiltin.adapter = builtInSkinAdapter

        skinAdapter = IconSkinAdapter(this, skins)
        binding.rvIconSkins.layoutManager = GridLayoutManager(this, 3)
        binding.rvIconSkins.adapter = skinAdapter

        // Loaded before any tap, so selecting the already saved skin is ignored by selectSkin.
        currentSkinId = AppPrefs.getIconsSkinId()
        refreshAdapters()
    }

    override fun onDestroy() {
        // Pairs with start in initData and runs before the superclass teardown.
        activityCheckout?.stop()
        super.onDestroy()
    }

    override fun handleIntent(intent: Intent?) {

    }

    fun selectSkin(skin: IconsSkin) {
        // Tapping the selected skin again does nothing, so there is no prefs write, no download
        // and no widget update.
        if (currentSkinId == skin.id) return
        currentSkinId = skin.id
        // Id and path are written before the download check, which reads the path back from
        // AppPrefs.
        AppPrefs.prefs.edit().putInt("icons_skin_id", skin.id).apply()
        AppPrefs.putString("icons_skin_path", skin.skinPath.absolutePath ?: "")
        refreshAdapters()

        // With DEFAULT_SKIN_ID at 0 the threshold is 99. Id 100 goes through the file check, while
        // id 99 or below resets the stored id to 0, and currentSkinId keeps the tapped id.
        if (skin.id > DEFAULT_SKIN_ID + 99) {
            val currentSkinPath = AppPrefs.getString("icons_skin_path", "")
            // A download starts only when the saved path is empty, missing or a zero-length file;
            // the parent directory is created first, so the download target has a folder.
            if (currentSkinPath.isEmpty() || !File(currentSkinPath).exists() || File(currentSkinPath).length() == 0L) {
                skin.skinPath.parentFile?.mkdirs()
                viewModel.launchTask(themeSkinDownloadCoroutine(skin.skinFile,  skin.skinPath, viewModel, skin))
            }
        } else AppPrefs.prefs.edit().putInt("icons_skin_id", DEFAULT_SKIN_ID).apply()

        // Runs for every accepted selection, whether or not a download started.
        WidgetUpdateScheduler.requestUpdate(this)
    }

    /** Shows or hides the download line with [message]. */
    fun showDownloading(show: Boolean, message: String?) {
        // GONE rather than INVISIBLE frees the line's space when hidden, and the text is set in
        // both cases.
        binding.tvDownloading.visibility = if (show) android.view.View.VISIBLE else android.view.View.GONE
        binding.tvDownloading.text = message
    }

    private fun refreshAdapters() {
        builtInSkinAdapter.notifyDataSetChanged()
        skinAdapter.notifyDataSetChanged()
    }

    /**
     * Inventory callback that derives the ad-free flag from purchases: owning any one of the four
     * listed products sets it to true.
     */
    private class ThemeProductsListener(val activity: ThemeActivity) : org.solovyev.android.checkout.Inventory.Callback {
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
            // When in-app billing is not supported, the flag is set to false and the ad views are
            // left untouched.
            if (p.supported) {
                // check if any of the in-app products is purchased
                var valid = false

                for (productId in itemIds) {
                    if (p.isPurchased(productId)) {
                        valid = true
                        break
                    }
                }

                // Example: with no product purchased, valid stays false, so the flag is cleared;
                // once the activity is resumed, the flag is read again to hide or show ads in
                // binding.container.
                if (!valid) {
                    AppPrefs.setAdFree(false)
                    activity.lifecycleScope.launchWhenResumed {
                        if (AppPrefs.isAdFree()) {
                            activity.billing?.hideAds()
                        } else {
                            activity.billing?.showAds(activity.binding.container)
                        }
                    }
                    // Skips setAdFree(true) below, which is reached only when a purchase was
                    // found.
                    return
                }

                AppPrefs.setAdFree(true)
            } else {
                AppPrefs.setAdFree(false)
            }
        }
    }
}
