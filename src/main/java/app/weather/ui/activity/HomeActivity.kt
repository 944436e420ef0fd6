/*
 * Runs the home screen: a pager with one page per stored city, a tab strip tied to it, a popup
 * menu, and a check of in-app purchases that records whether ads are off. The view model's city
 * list is copied into the shared cities list and the pager is told to refresh. Only then are any
 * saved intent extras turned into a page choice, so a position or city id from a launch or a new
 * intent is matched against a loaded list. currentPage follows both swipes and programmatic picks.
 * On resume, flags in the default shared preferences trigger a one-time reload of the cities or of
 * the open pages' weather.
 */
package app.weather.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.adapter.ListAdapter
import bz.zaa.weather.adapter.ViewPagerAdapter
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.billing.BillingConfig
import bz.zaa.weather.databinding.ActivityMainBinding
import app.weather.dialog.AddCitiesDialog
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.DimenUtils
import app.weather.ui.fragment.WeatherFragment
import bz.zaa.weather.ui.activity.vm.MainViewModel
import bz.zaa.weather.ui.base.BaseVmActivity
import com.google.android.material.tabs.TabLayoutMediator
import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.ProductTypes
import pro.caltalio.miweather8.R

class HomeActivity : BaseVmActivity<MainViewModel, ActivityMainBinding>() {

    private var menuAdapter: ListAdapter? = null
    var menuPopup: ListPopupWindow? = null
    private var checker: ActivityCheckout? = null
    /**
     * Index of the shown page. It is written both by onPageSelected on a swipe and by selectPage.
     */
    var currentPage = defaultPosition
    /**
     * Backs the pager and the tab tags. This list object is never replaced; the cities observer
     * only clears and refills it.
     */
    val cities = arrayListOf<CityBean>()

    /** The weather code that home's background shows now. */
    var pendingCityId: String? = null
    private var currentCityId = ""

    /** The intent's "position"/"cityId", applied once the cities they point into have loaded. */
    private var pendingExtras: Bundle? = null

    override fun createBinding(): ActivityMainBinding {
        return ActivityMainBinding.inflate(layoutInflater)
    }

    override fun setupData() {
        // The checkout is started before the inventory is asked for and is stopped in onDestroy.
        // Purchase results reach it through onActivityResult.
        checker = Checkout.forActivity(this, WeatherApp.billing).also { it.start() }
        checker?.loadInventory(
            Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus(ProductTypes.IN_APP, BillingConfig.inAppSkus()),
            object : Inventory.Callback {
                // Ad-free is written on every load. It is set to false when in-app products are
                // unsupported or none of the four listed ids is purchased, and to true otherwise.
                override fun onLoaded(products: Inventory.Products) {
                    val product = products[ProductTypes.IN_APP]
                    if (!product.supported) {
                        AppPrefs.setAdFree(false)
                        return
                    }
                    // Any of the in-app products removes the ads
                    if (!product.isPurchased("pro.sampledev.miweather8_inapp_adfree")
                        && !product.isPurchased("pro.sampledev.miweather8_inapp_donate_2")
                        && !product.isPurchased("pro.sampledev.miweather8_inapp_donate_5")
                        && !product.isPurchased("pro.sampledev.miweather8_inapp_donate_10")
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
        viewModel.requestCities()
        // Extras are only kept here. They are applied once the cities observer has filled the
        // list, because a position or id means nothing against an empty list.
        pendingExtras = intent?.extras
    }

    override fun bindListeners() {
        binding.ivAddCity.setOnClickListener {
            AddCitiesDialog().show(this.supportFragmentManager, "dialog")
        }
        binding.ivSetting.setOnClickListener {
            // menuPopup is built in setupViews; while it is null, a tap on the icon does nothing.
            menuPopup?.apply {
                anchorView = binding.ivSetting
            }
            menuPopup?.show()
        }

        viewModel.cities.observe(this) {
            // The list is refilled before notifyDataSetChanged so the adapter counts the new
            // cities. Extras are applied after that and then cleared, so each intent's extras act
            // once.
            cities.clear()
            cities.addAll(it)
            binding.viewPager.adapter?.notifyDataSetChanged()
            pendingExtras?.let { selectFromExtras(it) }
            pendingExtras = null
        }

        viewModel.currentCity.observe(this) {
            // A null city or null id leaves the page unchanged.
            it?.id?.let { cityId -> selectCityById(cityId) }
        }

        viewModel.cities.observe(this, ActivityObserver2(this, 0))

        viewModel.selectCityEvent.observe(this, ActivityObserver(this, 1))

        // Installed only if setupViews has already built menuPopup, because the call is skipped on
        // null.
        menuPopup?.setOnItemClickListener { parent, view, position, id ->
            val menuAdapter = (parent.adapter as? ListAdapter)
            val menu = (menuAdapter?.getItem(position) as? ListAdapter.MenuItem)

            // The settings and widgets ids open their screens here; the others go to
            // HomeMenuItemClickListener.
            when (menu?.actionId) {
                R.id.menu_item_settings -> {
                    val intent = Intent(this, SettingsActivity2::class.java)
                    startActivity(intent)
                    menuPopup?.dismiss()
                }
                R.id.menu_item_widgets -> {
                    val widgetPage = Intent(this, WidgetsActivity::class.java)
                    startActivity(widgetPage)
                    menuPopup?.dismiss()
                }
                // The other items (sun, moon) open their screens for the page's city.
                else -> HomeMenuItemClickListener(this).onItemClick(parent, view, position, id)
            }
        }
    }

    override fun setupViews() {
        initWindow()
        handleSystemBars()
        val sunInfo = ListAdapter.MenuItem(
            R.id.menu_item_sun_info,
            resources.getString(R.string.menu_item_sun_info),
            R.drawable.ic_round_sun
        )
        val weatherTrend = ListAdapter.MenuItem(
            R.id.menu_item_moon_info,
            resources.getString(R.string.menu_item_moon_info),
            R.drawable.ic_round_moon
        )
        val widgets = ListAdapter.MenuItem(
            R.id.menu_item_widgets,
            resources.getString(R.string.menu_item_widgets),
            R.drawable.ic_round_edit
        )
        val settings = ListAdapter.MenuItem(
            R.id.menu_item_settings,
            resources.getString(R.string.menu_item_settings),
            R.drawable.ic_settings
        )

        menuAdapter = ListAdapter(arrayOf(sunInfo, weatherTrend, widgets, settings))
        menuPopup = ListPopupWindow(this).apply {
            setAdapter(menuAdapter)
            setBackgroundDrawable(ResourcesCompat.getDrawable(resources, R.drawable.bg_menu, null))
            // Narrower than the screen by 32 dp: a 1080 px screen at density 3 gives 1080 - 96 =
            // 984 px.
            width = DimenUtils.getScreenWidth() - DimenUtils.dp2px(32f)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isModal = true
            listView?.divider = ResourcesCompat.getDrawable(
                resources,
                R.drawable.list_separator,
                null
            )
        }
        binding.viewPager.apply {
            adapter = ViewPagerAdapter(this@HomeActivity, cities)
            // Keeps up to three pages on each side alive, so their fragments keep their views.
            // Those are the fragments onResume reloads after a source change.
            offscreenPageLimit = 3
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    currentPage = position
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
        // The two true arguments are autoRefresh, which re-syncs the tabs when the adapter's data
        // changes, and smoothScroll on tab taps. Each tab is tagged with its CityBean.
        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager,
            true,
            true
        ) { tab, position ->
            tab.tag = cities[position]
        }.attach()
    }

    /**
     * Clamps only from above: with 3 cities, 5 becomes 2. A value below zero, such as -1 from
     * selectCityById, is passed to setCurrentItem unchanged, and with no cities, 0 becomes -1.
     */
    fun selectPage(position: Int) {
        currentPage = position
        if (position > cities.size - 1) {
            currentPage = cities.size - 1
        }
        binding.viewPager.setCurrentItem(currentPage)
    }

    fun selectCityById(cityId: String) {
        // indexOfFirst gives -1 when no city has this id.
        val position = cities.indexOfFirst { it.id == cityId }
        selectPage(position)
    }

    /**
     * Both keys may be present: the position is applied first, and a non-empty cityId then
     * overrides it. A missing position reads as -1 and is ignored.
     */
    private fun selectFromExtras(extras: Bundle) {
        val position = extras.getInt("position", -1)
        if (position >= 0) {
            selectPage(position)
        }
        val cityId = extras.getString("cityId", null)
        if (!cityId.isNullOrEmpty()) {
            selectCityById(cityId)
        }
    }

    /**
     * Same extras handling as setupData, for an intent delivered to the already running activity:
     * the cities are read again (one may have just been added), and the page is chosen among them.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        pendingExtras = intent?.extras
        viewModel.currentCities()
    }

    override fun handleIntent(intent: Intent?) {
    }

    /**
     * The flags are cleared after the reload, so one change triggers one reload: a changed city
     * list reloads the cities, a changed data source ("observer_provider_changed") the weather of
     * the open pages.
     */
    override fun onResume() {
        super.onResume()
        if (PreferenceManager.getDefaultSharedPreferences(WeatherApp.instance)
                .getBoolean("observer_city_changed", false)
        ) {
            viewModel.currentCities()
            PreferenceManager.getDefaultSharedPreferences(WeatherApp.instance)
                .edit()
                .putBoolean("observer_city_changed", false)
                .apply()
        }
        if (PreferenceManager.getDefaultSharedPreferences(WeatherApp.instance)
                .getBoolean("observer_provider_changed", false)
        ) {
            // Only fragments with a created view are reloaded; each one passes its own city along
            // with true.
            supportFragmentManager.fragments.filterIsInstance<WeatherFragment>().filter { it.view != null }
                .forEach { it.viewModel.loadWeather(it.mCity, true) }
            PreferenceManager.getDefaultSharedPreferences(WeatherApp.instance)
                .edit()
                .putBoolean("observer_provider_changed", false)
                .apply()
        }
        // Paired with the svEffect.onPause calls in onPause and onDestroy.
        binding.svEffect.onCreateOrResume()
    }

    override fun onPause() {
        super.onPause()
        binding.svEffect.onPause()
    }

    override fun onDestroy() {
        // Checkout is stopped before the base teardown runs.
        checker?.stop()
        super.onDestroy()
        binding.svEffect.onPause()
    }

    override fun onBackPressed() {
        // Back first closes an open menu; only a second press goes on to the default handling.
        if (menuPopup?.isShowing == true) {
            menuPopup?.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Checkout sees the result first, so the results of requests it started reach it. The base
        // class still receives it afterwards.
        checker?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Page index used before any selection and the start value of currentPage.
         */
        val defaultPosition = 0
    }
}
