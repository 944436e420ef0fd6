package app.weather.ui.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.billing.BillingConfig
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.databinding.ActivitySunInfoBinding
import bz.zaa.weather.databinding.ItemSunDetailsBinding
import bz.zaa.weather.lib.extension.roundTo
import bz.zaa.weather.ui.base.BaseActivity
import bz.zaa.weather.utils.astro.AstroCalculator
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.FormatUtils
import app.weather.lib.utils.WeatherCodeMapper
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone
import pro.caltalio.miweather8.R

/**
 * Sun times, sun position and solar eclipse details for a city.
 */
class SunInfoActivity : BaseActivity<ActivitySunInfoBinding>() {
    /**
     * Filled by readIntentExtras from the "city" extra. While it is null, loadSunData still starts
     * billing but leaves every sun, twilight, position and eclipse view as the layout defines it.
     */
    var city: CityBean? = null
    /**
     * Billing checkout created and started in loadSunData. It stays null until then, which is why
     * onDestroy calls stop through a safe call.
     */
    var checkout: org.solovyev.android.checkout.ActivityCheckout? = null

    companion object {
        const val DEFAULT_STATE = 0
    }

    /**
     * Inflates with no parent and without attaching, then looks up each required id in a fixed
     * order. Only the container, the eight item includes, the eclipse layout and the three text
     * views go into the binding; the guidelines, icons, scroll view and top view are only checked
     * for presence.
     */
    override fun createBinding(): ActivitySunInfoBinding {
        val view = layoutInflater.inflate(R.layout.activity_sun_info, null, false)
        // Every required child view must be present; the first missing one is reported
        var missingId = R.id.cl1
        // Because run is inline, the return inside the lambda returns from createBinding itself
        // with the finished binding. Each return@bind only leaves the lambda and falls through to
        // the throw below.
        run bind@{
            if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.cl1) == null) return@bind
            // missingId is always assigned just before the lookup it names, so a failed lookup
            // leaves it pointing at that view. For example, if item_3 is absent, the block exits
            // with missingId equal to R.id.item_3.
            missingId = R.id.container
            val container = ViewBindings.findChildViewById<FrameLayout>(view, R.id.container) ?: return@bind
            missingId = R.id.guideline11
            if (ViewBindings.findChildViewById<Guideline>(view, R.id.guideline11) == null) return@bind
            missingId = R.id.guideline21
            if (ViewBindings.findChildViewById<Guideline>(view, R.id.guideline21) == null) return@bind
            missingId = R.id.guideline3
            if (ViewBindings.findChildViewById<Guideline>(view, R.id.guideline3) == null) return@bind
            missingId = R.id.item_1
            val item1View = ViewBindings.findChildViewById<View>(view, R.id.item_1) ?: return@bind
            // Binds the included item layout so its name, icon and value views can be filled in
            // loadSunData; items 1 to 8 all share this item layout.
            val item1 = ItemSunDetailsBinding.bind(item1View)
            missingId = R.id.item_2
            val item2View = ViewBindings.findChildViewById<View>(view, R.id.item_2) ?: return@bind
            val item2 = ItemSunDetailsBinding.bind(item2View)
            missingId = R.id.item_3
            val item3View = ViewBindings.findChildViewById<View>(view, R.id.item_3) ?: return@bind
            val item3 = ItemSunDetailsBinding.bind(item3View)
            missingId = R.id.item_4
            val item4View = ViewBindings.findChildViewById<View>(view, R.id.item_4) ?: return@bind
            val item4 = ItemSunDetailsBinding.bind(item4View)
            missingId = R.id.item_5
            val item5View = ViewBindings.findChildViewById<View>(view, R.id.item_5) ?: return@bind
            val item5 = ItemSunDetailsBinding.bind(item5View)
            missingId = R.id.item_6
            val item6View = ViewBindings.findChildViewById<View>(view, R.id.item_6) ?: return@bind
            val item6 = ItemSunDetailsBinding.bind(item6View)
            missingId = R.id.item_7
            val item7View = ViewBindings.findChildViewById<View>(view, R.id.item_7) ?: return@bind
            val item7 = ItemSunDetailsBinding.bind(item7View)
            missingId = R.id.item_8
            val item8View = ViewBindings.findChildViewById<View>(view, R.id.item_8) ?: return@bind
            val item8 = ItemSunDetailsBinding.bind(item8View)
            missingId = R.id.iv_sun_details_icon
            if (ViewBindings.findChildViewById<ImageView>(view, R.id.iv_sun_details_icon) == null) return@bind
            missingId = R.id.iv_sun_view
            if (ViewBindings.findChildViewById<ImageView>(view, R.id.iv_sun_view) == null) return@bind
            missingId = R.id.layout_eclipse_info
            val layoutEclipseInfo = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_eclipse_info) ?: return@bind
            missingId = R.id.scrollview
            if (ViewBindings.findChildViewById<NestedScrollView>(view, R.id.scrollview) == null) return@bind
            missingId = R.id.top_view
            if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.top_view) == null) return@bind
            missingId = R.id.tv_sun_eclipse_date
            val tvSunEclipseDate = ViewBindings.findChildViewById<TextView>(view, R.id.tv_sun_eclipse_date) ?: return@bind
            missingId = R.id.tv_sun_eclipse_type
            val tvSunEclipseType = ViewBindings.findChildViewById<TextView>(view, R.id.tv_sun_eclipse_type) ?: return@bind
            missingId = R.id.tv_sun_title_info
            val tvSunTitleInfo = ViewBindings.findChildViewById<TextView>(view, R.id.tv_sun_title_info) ?: return@bind
            // The root is cast to ConstraintLayout, so a layout whose root is another type fails
            // here with ClassCastException rather than with the missing-view message.
            return ActivitySunInfoBinding(view as ConstraintLayout, container, item1, item2, item3, item4,
                    item5, item6, item7, item8, layoutEclipseInfo, tvSunEclipseDate, tvSunEclipseType,
                    tvSunTitleInfo)
        }
        // Reached only when a lookup returned null. getResourceName turns the numeric id into its
        // resource name for the exception text.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroy() {
        // Stops the checkout before the base class tears down the activity; a checkout that was
        // never created is skipped.
        checkout?.stop()
        super.onDestroy()
    }

    override fun initListeners() {
    }

    override fun readIntentExtras(intent: Intent?) {
        // A missing extra or a null intent gives a null city. An extra of another type makes the
        // cast throw ClassCastException.
        city = intent?.getSerializableExtra("city") as CityBean?
    }

    override fun setupHeader() {
        setTitleText(getString(R.string.sun_info_title))
        // The subtitle uses the device's default locale and time zone, not the city's zone used
        // for the sun times below.
        binding.tvSunTitleInfo.text = DateFormat.getDateInstance().format(Date())
    }

    /**
     * Starts the billing check first; its callback later sets the ad-free preference. Then, for a
     * non-null city, it computes sun times, civil twilight and sun position for that city and
     * fills the eclipse block and items 1 to 8.
     */
    override fun loadSunData() {
        val billingConfig = WeatherApp.getBilling()
        // Each call creates a new instance and replaces any earlier one held in checkout.
        checkout = org.solovyev.android.checkout.Checkout.forActivity(this, billingConfig).apply {
            start()
        }
        checkout?.let {
            // Requests all purchases plus details for the in-app product ids that BillingConfig
            // supplies.
            val request = org.solovyev.android.checkout.Inventory.Request.create()
            request.loadAllPurchases()
            request.loadSkus(org.solovyev.android.checkout.ProductTypes.IN_APP, BillingConfig.getProductIds())
            it.loadInventory(request, object : org.solovyev.android.checkout.Inventory.Callback {
                override fun onLoaded(products: org.solovyev.android.checkout.Inventory.Products) {
                    val productList = products.get(org.solovyev.android.checkout.ProductTypes.IN_APP)

                    // When in-app billing is not supported, the app is treated as not ad-free.
                    if (!productList.supported) {
                        AppPrefs.setAdFree(false)
                    } else {
                        // Owning any one of these four products is enough to set ad-free to true.
                        if (productList.isPurchased("pro.example.miweather8_inapp_adfree")
                                || productList.isPurchased("pro.example.miweather8_inapp_donate_2")
                                || productList.isPurchased("pro.example.miweather8_inapp_donate_5")
                                || productList.isPurchased("pro.example.miweather8_inapp_donate_10"))
                        {
                            AppPrefs.setAdFree(true)
                        } else {
                            AppPrefs.setAdFree(false)

                            // Launched only on the not-purchased path, so ad-free users never
                            // start it. launchWhenResumed runs the block only while the activity
                            // is at least resumed.
                            lifecycleScope.launchWhenResumed(SunInfoAdsCoroutine(this@SunInfoActivity))
                        }
                    }
                }
            })
        }

        // Every calculation below uses the same latitude, longitude and zone, so "today" refers to
        // the city's local day rather than the device's.
        city?.let { city ->
            val sunTimes = org.shredzone.commons.suncalc.SunTimes.compute()
                    .today()
                    .latitude(city.latitude.toDouble())
                    .longitude(city.longitude.toDouble())
                    .timezone(city.timeZone)
                    .execute()

            // With civil twilight, rise and set are dawn and dusk, when the sun is 6 degrees below
            // the horizon. They fill items 3 and 4.
            val sunTwilightTimes = org.shredzone.commons.suncalc.SunTimes.compute()
                    .today()
                    .twilight(org.shredzone.commons.suncalc.SunTimes.Twilight.CIVIL)
                    .latitude(city.latitude.toDouble())
                    .longitude(city.longitude.toDouble())
                    .timezone(city.timeZone)
                    .execute()

            // Azimuth and altitude from this result fill items 7 and 8.
            val sunPosition = org.shredzone.commons.suncalc.SunPosition.compute()
                    .today()
                    .latitude(city.latitude.toDouble())
                    .longitude(city.longitude.toDouble())
                    .timezone(city.timeZone)
                    .execute()

            val calculator = AstroCalculator(null, 15)
            val eclipses = calculator.calculateEclipses()

            // Show the first solar eclipse that has a known time
            for (eclipse in eclipses) {
                // Entries whose status is not 1 are passed over without touching the eclipse
                // block's visibility. If no entry matches, the block keeps its layout visibility.
                if (eclipse.status == 1) {
                    // A matching entry with no maximum time hides the block, but the loop
                    // continues. A later matching entry that has a time can therefore still make
                    // the block visible again.
                    if (eclipse.maxTime == null) {
                        binding.layoutEclipseInfo.visibility = View.GONE
                        continue
                    }

                    // The time is formatted in UTC and labelled " UTC", unlike the sun times,
                    // which use the city's zone.
                    val df = DateFormat.getDateTimeInstance()
                    df.timeZone = TimeZone.getTimeZone("UTC")

                    val eclipseText = df.format(eclipse.maxTime) + " UTC"
                    // Ordinals 0 to 3 map to the total, partial, annular and penumbral labels. Any
                    // other value throws and ends loadSunData with an exception.
                    val eclipseType = WeatherCodeMapper.ordinalOf(eclipse.type)

                    val eclipseTypeText = when (eclipseType) {
                        0 -> { resources.getString(R.string.sun_info_eclipse_type_total) }
                        1 -> { resources.getString(R.string.sun_info_eclipse_type_partial) }
                        2 -> { resources.getString(R.string.sun_info_eclipse_type_annular) }
                        3 -> { resources.getString(R.string.moon_info_eclipse_type_penumbral) }
                        else -> throw NoWhenBranchMatchedException()
                    }

                    binding.tvSunEclipseDate.text = eclipseText
                    binding.tvSunEclipseType.text = eclipseTypeText
                    binding.layoutEclipseInfo.visibility = View.VISIBLE

                    // Stops at the first eclipse that was actually shown, so later entries cannot
                    // overwrite it.
                    break
                }
            }

            // Items 1 to 6 follow one pattern: label, icon, then the time formatted in the city's
            // zone, or "-" when the calculation gives no time. For example, rise or set is null on
            // days when the sun stays above or below the horizon.
            binding.item1.tvItemDetailsName.text = resources.getString(R.string.sun_info_sunrise)
            binding.item1.ivItemIcon.setImageResource(R.drawable.ic_sun_rise)
            if (sunTimes.rise == null){
                binding.item1.tvItemDetailsValue.text = "-"
            } else {
                // The null check just above makes the non-null assertion safe to evaluate here.
                binding.item1.tvItemDetailsValue.text = FormatUtils.formatTimeInZoneLocal(sunTimes.rise!!, city.timeZone)
            }

            binding.item2.tvItemDetailsName.text = resources.getString(R.string.sun_info_sunset)
            binding.item2.ivItemIcon.setImageResource(R.drawable.ic_sun_set)
            if (sunTimes.set == null){
                binding.item2.tvItemDetailsValue.text = "-"
            } else {
                binding.item2.tvItemDetailsValue.text = FormatUtils.formatTimeInZoneLocal(sunTimes.set!!, city.timeZone)
            }

            binding.item3.tvItemDetailsName.text = resources.getString(R.string.sun_info_dawn)
            binding.item3.ivItemIcon.setImageResource(R.drawable.ic_sun_dawn)
            if (sunTwilightTimes.rise == null){
                binding.item3.tvItemDetailsValue.text = "-"
            } else {
                binding.item3.tvItemDetailsValue.text = FormatUtils.formatTimeInZoneLocal(sunTwilightTimes.rise!!, city.timeZone)
            }

            binding.item4.tvItemDetailsName.text = resources.getString(R.string.sun_info_dusk)
            binding.item4.ivItemIcon.setImageResource(R.drawable.ic_sun_dusk)
            if (sunTwilightTimes.set == null){
                binding.item4.tvItemDetailsValue.text = "-"
            } else {
                binding.item4.tvItemDetailsValue.text = FormatUtils.formatTimeInZoneLocal(sunTwilightTimes.set!!, city.timeZone)
            }

            binding.item5.tvItemDetailsName.text = resources.getString(R.string.sun_info_noon)
            binding.item5.ivItemIcon.setImageResource(R.drawable.ic_sun_noon)
            if (sunTimes.noon == null){
                binding.item5.tvItemDetailsValue.text = "-"
            } else {
                // Noon and nadir are passed without an assertion, unlike rise and set, which go
                // through !! after their null checks.
                binding.item5.tvItemDetailsValue.text = FormatUtils.formatTimeInZoneLocal(sunTimes.noon, city.timeZone)
            }

            binding.item6.tvItemDetailsName.text = resources.getString(R.string.sun_info_nadir)
            binding.item6.ivItemIcon.setImageResource(R.drawable.ic_sun_nadir)
            if (sunTimes.nadir == null){
                binding.item6.tvItemDetailsValue.text = "-"
            } else {
                binding.item6.tvItemDetailsValue.text = FormatUtils.formatTimeInZoneLocal(sunTimes.nadir, city.timeZone)
            }

            binding.item7.tvItemDetailsName.text = resources.getString(R.string.sun_info_azimuth)
            binding.item7.ivItemIcon.setImageResource(R.drawable.ic_sun_azimuth)
            // The azimuth is passed through roundTo(1) and then suffixed with the degree string
            // from the temperature unit resource. No direction name is added.
            binding.item7.tvItemDetailsValue.text = "%s%s".format(sunPosition.azimuth.roundTo(1).toString(),
                    resources.getString(R.string.temperature_unit_degree))

            binding.item8.tvItemDetailsName.text = resources.getString(R.string.sun_info_height)
            binding.item8.ivItemIcon.setImageResource(R.drawable.ic_sun_altitude)
            // The altitude is formatted the same way as the azimuth and is negative when the sun
            // is below the horizon.
            binding.item8.tvItemDetailsValue.text = "%s%s".format(sunPosition.altitude.roundTo(1).toString(),
                    resources.getString(R.string.temperature_unit_degree))
        }
    }
}
