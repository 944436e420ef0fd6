/*
 * Shows a scrollable list of moon data for a city passed in the launching intent, with one row per
 * day starting today, and checks the in-app purchase state when the screen opens. setupContent
 * starts a billing checkout and asks for inventory. ProductsListener then records the purchase
 * flag in AppPrefs and, only when none of four product ids is owned, schedules loadMoonPhasesAds
 * for when the activity is resumed. The adapter computes moon times, illumination and position for
 * each row through the suncalc builders, caching each result by position, then fills the row and
 * starts a background job for updateMoonDetails. The list is attached only if city was read from
 * the intent before setupContent runs.
 */
package app.weather.ui.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.billing.BillingConfig
import bz.zaa.weather.databinding.ActivityMoonPhasesBinding
import bz.zaa.weather.databinding.ItemMoonPhaseBinding
import bz.zaa.weather.lib.extension.roundTo
import bz.zaa.weather.lib.remoteconfig.toRoundedInt
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.EnumUtils
import app.weather.lib.utils.FormatUtils
import bz.zaa.weather.ui.base.BaseActivity
import bz.zaa.weather.utils.astro.AstroCalculator
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.shredzone.commons.suncalc.MoonPhase.Phase.FIRST_QUARTER
import org.shredzone.commons.suncalc.MoonPhase.Phase.FULL_MOON
import org.shredzone.commons.suncalc.MoonPhase.Phase.LAST_QUARTER
import org.shredzone.commons.suncalc.MoonPhase.Phase.NEW_MOON
import org.shredzone.commons.suncalc.MoonPhase.Phase.WANING_CRESCENT
import org.shredzone.commons.suncalc.MoonPhase.Phase.WANING_GIBBOUS
import org.shredzone.commons.suncalc.MoonPhase.Phase.WAXING_CRESCENT
import org.shredzone.commons.suncalc.MoonPhase.Phase.WAXING_GIBBOUS
import pro.caltalio.miweather8.R

class MoonPhasesActivity : BaseActivity<ActivityMoonPhasesBinding>() {

    /**
     * Created and started in setupContent and stopped in onDestroy; if it is still null, the ?.
     * call in onDestroy skips stop.
     */
    var checkout: org.solovyev.android.checkout.ActivityCheckout? = null
    /**
     * Read from the "city" serializable extra; null when the intent or extra is missing, in which
     * case setupContent gives the RecyclerView no adapter or layout manager.
     */
    private var city: CityBean? = null

    override fun createBinding() = ActivityMoonPhasesBinding.inflate(layoutInflater, null, false)
    /**
     * Nothing is reloaded here; the list is built once in setupContent.
     */
    override fun refreshContent() {}

    override fun setupContent() {
        // start() must run before loadInventory so the checkout is active when the inventory
        // request is sent.
        checkout = org.solovyev.android.checkout.Checkout.forActivity(this, WeatherApp.billing)
        checkout?.apply {
            start()

            // Asks for every owned purchase plus the in-app sku details listed by BillingConfig;
            // the result is delivered to ProductsListener.onLoaded.
            val products = org.solovyev.android.checkout.Inventory.Request.create()
            products.loadAllPurchases()
            products.loadSkus(org.solovyev.android.checkout.ProductTypes.IN_APP, BillingConfig.getProductIds())

            loadInventory(products, ProductsListener(this@MoonPhasesActivity))
        }

        city?.apply {
            (binding as ActivityMoonPhasesBinding).rvMoonPhaseList.adapter = MoonPhasesAdapter(city = this)
            (binding as ActivityMoonPhasesBinding).rvMoonPhaseList.layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * A nested, not inner, class, so it gets the activity through its constructor in order to
     * reach lifecycleScope and pass the activity to loadMoonPhasesAds.
     */
    class ProductsListener(private val activity: MoonPhasesActivity) : org.solovyev.android.checkout.Inventory.Callback {
        override fun onLoaded(products: org.solovyev.android.checkout.Inventory.Products) {
            val inventory = products.get(org.solovyev.android.checkout.ProductTypes.IN_APP)
            // When billing is unsupported, the flag is cleared and no ad load is scheduled at all.
            if (!inventory.supported) {
                // Purchase service is not available
                AppPrefs.setPurchased(false)
                return
            }

            // Owning any one of these four ids counts as purchased; each check reads the inventory
            // loaded above.
            if (inventory.isPurchased("pro.caltalio.miweather8_inapp_adfree") || inventory.isPurchased("pro.caltalio.miweather8_inapp_donate_2") ||
                inventory.isPurchased("pro.caltalio.miweather8_inapp_donate_5") || inventory.isPurchased("pro.caltalio.miweather8_inapp_donate_10")) {
                AppPrefs.setPurchased(true)
            } else {
                AppPrefs.setPurchased(false)
                // launchWhenResumed holds the block until the activity is resumed, and the
                // lifecycle scope cancels it if the activity is destroyed first.
                activity.apply { lifecycleScope.launchWhenResumed { loadMoonPhasesAds(activity) } }
            }
        }
    }

    /**
     * Checkout is stopped before super.onDestroy so its billing connection ends while the activity
     * is still valid.
     */
    override fun onDestroy() {
        checkout?.stop()
        super.onDestroy()
    }

    override fun setupToolbar() {
        setToolbarTitle(getString(R.string.menu_moon_phases))
        supportActionBar
    }

    /**
     * Binds a fixed list of days for the given city; row n describes today plus n days, using the
     * city's latitude, longitude and time zone for times and position.
     */
    class MoonPhasesAdapter(val city: CityBean) :
        RecyclerView.Adapter<MoonPhasesAdapter.ViewHolder>() {

        /**
         * Jobs launched in bind run on the IO dispatcher under one shared parent Job.
         */
        private val scope = CoroutineScope(Job() + Dispatchers.IO)
        /**
         * Keyed by holder so that rebinding a recycled holder cancels the job from its earlier
         * bind, leaving at most one tracked job per holder.
         */
        private val detailJobs = HashMap<ViewHolder, Job>()
        /**
         * Position 0 is today and position 364 is 364 days ahead.
         */
        private val itemCount = 365

        /**
         * Three caches keyed by row position; each value is computed on the first bind of that row
         * and reused on later binds, with no eviction, so each map holds at most 365 entries.
         */
        private val riseSetTimes = HashMap<Int, org.shredzone.commons.suncalc.MoonTimes>()
        private val moonIllumination = HashMap<Int, org.shredzone.commons.suncalc.MoonIllumination>()
        private val moonPositions = HashMap<Int, org.shredzone.commons.suncalc.MoonPosition>()

        class ViewHolder(val binding: ItemMoonPhaseBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = itemCount

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            city.apply {

                // Rise and set times
                var riseSetTime = riseSetTimes[position]
                if (riseSetTime == null) {
                    // oneDay limits the search to a single day from the start date, so rise or set
                    // can come back null on days when the moon does not rise or set.
                    riseSetTime =
                        org.shredzone.commons.suncalc.MoonTimes.compute()
                            .today()
                            .plusDays(position)
                            .oneDay()
                            .latitude(this.latitude.toDouble())
                            .longitude(this.longitude.toDouble())
                            .timezone(this.timeZone)
                            .execute()
                    riseSetTimes[position] = riseSetTime
                }

                // Moon phase and illumination
                var moonPhase = moonIllumination[position]
                if (moonPhase == null) {
                    // Built without location or time zone, so the result depends only on the date;
                    // for example, position 3 uses today plus three days.
                    moonPhase = org.shredzone.commons.suncalc.MoonIllumination.compute().today().plusDays(position).execute()
                    moonIllumination[position] = moonPhase
                }

                // Moon position
                var moonPosition = moonPositions[position]
                if (moonPosition == null) {
                    moonPosition =
                        org.shredzone.commons.suncalc.MoonPosition.compute()
                            .today()
                            .plusDays(position)
                            .latitude(this.latitude.toDouble())
                            .longitude(this.longitude.toDouble())
                            .timezone(this.timeZone)
                            .execute()
                    moonPositions[position] = moonPosition
                }

                // Zodiac sign
                val instance: Calendar = Calendar.getInstance(TimeZone.getTimeZone(this.timeZone))
                instance.add(Calendar.DATE, position)
                val astroCalculator = AstroCalculator(instance, 14)
                val zodiacSign = astroCalculator.zodiacSign
                val moonAge = astroCalculator.moonAge

                // Rise
                if (riseSetTime.rise == null) {
                    holder.binding.tvRiseValue.text = "-"
                } else {
                    holder.binding.tvRiseValue.text = FormatUtils.formatTimeInZoneLocal(riseSetTime.rise, this.timeZone)
                }

                // Set
                if (riseSetTime.set == null) {
                    holder.binding.tvSetValue.text = "-"
                } else {
                    holder.binding.tvSetValue.text = FormatUtils.formatTimeInZoneLocal(riseSetTime.set, this.timeZone)
                }

                // Phase
                val moonPhaseId = when (moonPhase.closestPhase) {
                    NEW_MOON -> WeatherApp.context.resources.getString(R.string.moon_newmoon)
                    WAXING_CRESCENT -> WeatherApp.context.resources.getString(R.string.moon_waxingcrescent)
                    FIRST_QUARTER -> WeatherApp.context.resources.getString(R.string.moon_firstquarter)
                    WAXING_GIBBOUS -> WeatherApp.context.resources.getString(R.string.moon_waxinggibbous)
                    FULL_MOON -> WeatherApp.context.resources.getString(R.string.moon_full)
                    WANING_GIBBOUS -> WeatherApp.context.resources.getString(R.string.moon_waninggibbous)
                    LAST_QUARTER -> WeatherApp.context.resources.getString(R.string.moon_lastquarter)
                    WANING_CRESCENT -> WeatherApp.context.resources.getString(R.string.moon_waningcrescent)
                    else -> WeatherApp.context.resources.getString(R.string.moon_newmoon)
                }
                holder.binding.tvMoonPhase.text = moonPhaseId

                // Illuminated
                holder.binding.tvIlluminatedValue.text = "${roundTo(moonPhase.fraction * 100, 1)}%"

                // Distance
                holder.binding.tvDistanceValue.text = "${moonPosition.distance.toRoundedInt()} " +
                        WeatherApp.context.resources.getString(R.string.moon_info_distance_unit_km)

                // Azimuth
                holder.binding.tvAzimuthValue.text =
                    "${roundTo(moonPosition.azimuth, 1)}${WeatherApp.context.resources.getString(R.string.temperature_unit_degree)}"

                // Altitude
                holder.binding.tvAltitudeValue.text =
                    "${roundTo(moonPosition.altitude, 1)}${WeatherApp.context.resources.getString(R.string.temperature_unit_degree)}"

                // Age
                holder.binding.tvAgeValue.text = "${moonAge.toRoundedInt()} " +
                        WeatherApp.context.resources.getString(R.string.moon_info_age_unit_days)

                // Zodiac
                var zodiac = Pair(0, "")
                // Ordinals 0 to 11 map to the twelve signs in order; any other value throws
                // NoWhenBranchMatchedException during bind.
                when (EnumUtils.ordinal(zodiacSign)) {
                    0 -> zodiac = Pair(
                        R.drawable.ic_zodiac_aries,
                        WeatherApp.context.resources.getString(R.string.zodiac_aries)
                    )
                    1 -> zodiac = Pair(
                        R.drawable.ic_zodiac_taurus,
                        WeatherApp.context.resources.getString(R.string.zodiac_taurus)
                    )
                    2 -> zodiac = Pair(
                        R.drawable.ic_zodiac_gemini,
                        WeatherApp.context.resources.getString(R.string.zodiac_gemini)
                    )
                    3 -> zodiac = Pair(
                        R.drawable.ic_zodiac_cancer,
                        WeatherApp.context.resources.getString(R.string.zodiac_cancer)
                    )
                    4 -> zodiac = Pair(
                        R.drawable.ic_zodiac_leo,
                        WeatherApp.context.resources.getString(R.string.zodiac_leo)
                    )
                    5 -> zodiac = Pair(
                        R.drawable.ic_zodiac_virgo,
                        WeatherApp.context.resources.getString(R.string.zodiac_virgo)
                    )
                    6 -> zodiac = Pair(
                        R.drawable.ic_zodiac_libra,
                        WeatherApp.context.resources.getString(R.string.zodiac_libra)
                    )
                    7 -> zodiac = Pair(
                        R.drawable.ic_zodiac_scorpio,
                        WeatherApp.context.resources.getString(R.string.zodiac_scorpio)
                    )
                    8 -> zodiac = Pair(
                        R.drawable.ic_zodiac_sagittarius,
                        WeatherApp.context.resources.getString(R.string.zodiac_sagittarius)
                    )
                    9 -> zodiac = Pair(
                        R.drawable.ic_zodiac_capricorn,
                        WeatherApp.context.resources.getString(R.string.zodiac_capricorn)
                    )
                    10 -> zodiac = Pair(
                        R.drawable.ic_zodiac_aquarius,
                        WeatherApp.context.resources.getString(R.string.zodiac_aquarius)
                    )
                    11 -> zodiac = Pair(
                        R.drawable.ic_zodiac_pisces,
                        WeatherApp.context.resources.getString(R.string.zodiac_pisces)
                    )
                    else -> throw NoWhenBranchMatchedException()
                }
                holder.binding.tvZodiacValue.text = zodiac.second
                holder.binding.ivMoonZodiacIcon.setImageResource(zodiac.first)

                // Cancels a job still pending from an earlier bind of this holder before a new one
                // is stored.
                detailJobs[holder]?.cancel()
                detailJobs[holder] = scope.launch {
                    // The coroutine receives the cached phase and position, the holder and the
                    // shifted Calendar, and runs off the main thread.
                    updateMoonDetails(moonPhase, this@MoonPhasesAdapter, holder, moonPosition, instance)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoonPhasesAdapter.ViewHolder {
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_moon_phase, parent, false)
            return ViewHolder(ItemMoonPhaseBinding.bind(view))
        }

    }

    override fun readIntentExtras(intent: Intent?) {
        // The nullable cast leaves city null, instead of throwing, when the extra is absent.
        city = intent?.getSerializableExtra("city") as CityBean?
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }

}
