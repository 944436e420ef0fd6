/*
 * Shows moon data for the city passed in the intent: rise and set times, phase name, illuminated
 * share, distance, azimuth, altitude, age, zodiac sign and an eclipse entry, plus a moon picture
 * shaded to match the current illumination. initData does all the work in one pass. It starts a
 * billing checkout whose inventory callback sets the ad-free flag and may schedule ads. Only when
 * handleIntent has supplied a city does it go on to query suncalc and AstroCalculator and write
 * each result into the binding items. The checkout started in initData is stopped in onDestroy,
 * and the options menu opens the phases screen with the same city.
 */
package app.weather.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.billing.BillingConfig
import bz.zaa.weather.databinding.ActivityMoonInfoBinding
import bz.zaa.weather.lib.extension.roundTo
import bz.zaa.weather.lib.remoteconfig.ValueFormatter
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.BitmapHelper
import app.weather.lib.utils.FormatUtils
import bz.zaa.weather.ui.base.BaseActivity
import bz.zaa.weather.utils.astro.AstroCalculator
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.cos
import kotlin.math.sqrt
import pro.caltalio.miweather8.R

class MoonInfoActivity : BaseActivity<ActivityMoonInfoBinding>() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Set only by handleIntent from the "city" extra. While it is null, initData does nothing
     * beyond billing, so every item keeps its layout defaults, and the phases screen receives a
     * null city.
     */
    private var city: CityBean? = null

    /**
     * Created and started in initData and stopped in onDestroy. It stays null if initData never
     * ran, and the safe call in onDestroy handles that.
     */
    private var checkout: org.solovyev.android.checkout.ActivityCheckout? = null

    override fun createViewBinding() = ActivityMoonInfoBinding.inflate(layoutInflater)

    override fun initView() {
        setToolbarTitle(getString(R.string.moon_info_title))
        // Uses today's date in the device's default zone and locale, not the city's zone, so near
        // midnight it can differ from the city's calendar date.
        binding.tvMoonTitleInfo.text = DateFormat.getDateInstance().format(Date())
    }

    override fun initData() {
        val billing = WeatherApp.billing
        // Binds the checkout to this activity; the inventory load below runs through it and
        // reports to ProductsCallback.
        checkout = org.solovyev.android.checkout.Checkout.forActivity(this, billing).apply {
            start()
        }
        checkout?.run {
            val request = org.solovyev.android.checkout.Inventory.Request.create()
            request.loadAllPurchases()
            // Asks for all purchases plus the in-app SKUs listed by BillingConfig, so the callback
            // can check ownership of specific products.
            request.loadSkus(org.solovyev.android.checkout.ProductTypes.IN_APP, BillingConfig.getProductIds())
            loadInventory(request, ProductsCallback(this@MoonInfoActivity))
        }

        city?.let {
            // Computes moon rise and set for today at the city's coordinates and in its time zone.
            // Either time may be null when the moon does not rise or set that day, which item1 and
            // item2 handle.
            val sunBuilder = org.shredzone.commons.suncalc.MoonTimes.compute()
            sunBuilder.today()
            sunBuilder.latitude(it.latitude.toDouble())
            val sunTimes = sunBuilder.longitude(it.longitude.toDouble())
                .timezone(it.timeZone)
                .execute()

            // Illumination is computed for today without coordinates. Its fraction, phase and
            // closest phase feed the illuminated value, the phase label, the picture shading and
            // the rotation.
            val illumination = org.shredzone.commons.suncalc.MoonIllumination.compute()
            illumination.today()
            val moonIllumination = illumination.execute()

            val position = org.shredzone.commons.suncalc.MoonPosition.compute()
            position.today()
            position.latitude(it.latitude.toDouble())
            val moonPosition = position.longitude(
                it.longitude.toDouble()
            ).timezone(it.timeZone).execute()

            val citycal = Calendar.getInstance(TimeZone.getTimeZone(it.timeZone))
            // The calculator works from a calendar in the city's zone. The same instance supplies
            // the eclipse list, sun sign, moon age and Julian day used below.
            val calwork = AstroCalculator(citycal, 14)
            val solarEclipse = calwork.findEclipses()
            // Scans the events in list order and keeps the first with kind 2 and a non-null date:
            // that one fills the eclipse rows, shows the layout and ends the loop. A kind-2 event
            // without a date hides the layout, but the scan goes on, so a later dated event can
            // still show it. If no kind-2 event exists, the layout keeps its existing visibility.
            for (astronomicalEvent in solarEclipse) {
                if (astronomicalEvent.kind != 2) {
                    continue
                }
                if (astronomicalEvent.date == null) {
                    binding.layoutEclipseInfo.isVisible = false
                    continue
                }
                val timeFormatter = DateFormat.getDateTimeInstance()
                // The eclipse time is formatted in UTC and labelled that way, independent of both
                // the city's zone and the device's zone.
                timeFormatter.timeZone = TimeZone.getTimeZone("UTC")
                val eclipseDate =
                    timeFormatter.format(astronomicalEvent.date) + " UTC"

                // This when covers the four EclipseType constants with no else branch, so adding a
                // constant stops compilation here until a label is added.
                val eclipseType = when (astronomicalEvent.type) {
                    AstroCalculator.EclipseInfo.EclipseType.TOTAL -> {
                        getString(R.string.moon_info_eclipse_type_total)
                    }
                    AstroCalculator.EclipseInfo.EclipseType.PARTIAL -> {
                        getString(R.string.moon_info_eclipse_type_partial)
                    }
                    AstroCalculator.EclipseInfo.EclipseType.ANNULAR -> {
                        getString(R.string.moon_info_eclipse_type_annular)
                    }
                    AstroCalculator.EclipseInfo.EclipseType.PENUMBRAL -> {
                        getString(R.string.moon_info_eclipse_type_penumbral)
                    }
                }
                binding.tvMoonEclipseDate.text = eclipseDate
                binding.tvMoonEclipseType.text = eclipseType
                binding.layoutEclipseInfo.isVisible = true
                break
            }
            val moonInfo = calwork.sunSign
            val moonAge = calwork.moonAge
            val caldoom = calwork.moonAge
            val datevals = AstroCalculator.dateParts(calwork.julianDay)
            val juliantday = datevals[0]
            val month = datevals[1]
            val day = datevals[2]
            var JdE =
                (juliantday - 2009) % 19 * 11 + day + month + 1
            if (month < 3) {
                JdE += 2
            }
            JdE %= 30
            val datevalsPascha = AstroCalculator.dateParts(calwork.julianDay)
            val year = datevalsPascha[0]
            val moon = datevalsPascha[1]
            val tag = datevalsPascha[2]
            val unterzahl = intArrayOf(-1, 0, 2, 0, 2, 2, 4, 5, 6, 7, 8, 9, 10)
            var pos = (year - 11) % 19 * 11
            pos = (pos + unterzahl[moon] + tag) % 30
            binding.item1.tvTitle.text = getString(R.string.moon_info_moonrise)
            binding.item1.ivIcon.setImageResource(R.drawable.ic_moon_rise)
            // Shows "-" when the moon has no rise today; otherwise the time is formatted in the
            // city's zone.
            sunTimes.rise?.let { moonrise ->
                binding.item1.tvValue.text = FormatUtils.formatTimeInZoneLocal(
                    moonrise,
                    it.timeZone
                )
            } ?: kotlin.run {
                binding.item1.tvValue.text = "-"
            }

            // Uses the same pattern as moonrise, with "-" when there is no set time today.
            binding.item2.tvTitle.text = getString(R.string.moon_info_moonset)
            binding.item2.ivIcon.setImageResource(R.drawable.ic_moon_set)
            sunTimes.set?.let { moonset ->
                binding.item2.tvValue.text = FormatUtils.formatTimeInZoneLocal(
                    moonset,
                    it.timeZone
                )
            }?: kotlin.run {
                binding.item2.tvValue.text = "-"
            }

            val phases =
                when (moonIllumination.closestPhase) {
                    org.shredzone.commons.suncalc.MoonPhase.Phase.FIRST_QUARTER -> getString(R.string.moon_firstquarter)
                    org.shredzone.commons.suncalc.MoonPhase.Phase.FULL_MOON -> getString(R.string.moon_full)
                    org.shredzone.commons.suncalc.MoonPhase.Phase.LAST_QUARTER -> getString(R.string.moon_lastquarter)
                    org.shredzone.commons.suncalc.MoonPhase.Phase.NEW_MOON -> getString(R.string.moon_newmoon)
                    org.shredzone.commons.suncalc.MoonPhase.Phase.WANING_CRESCENT -> getString(R.string.moon_waningcrescent)
                    org.shredzone.commons.suncalc.MoonPhase.Phase.WANING_GIBBOUS -> getString(R.string.moon_waninggibbous)
                    org.shredzone.commons.suncalc.MoonPhase.Phase.WAXING_CRESCENT -> getString(R.string.moon_waxingcrescent)
                    org.shredzone.commons.suncalc.MoonPhase.Phase.WAXING_GIBBOUS -> getString(R.string.moon_waxinggibbous)
                    else -> getString(R.string.moon_newmoon)
                }
            binding.tvMoonSubtitleInfo.text = phases


            binding.item3.tvTitle.text = getString(R.string.moon_info_illuminated)
            binding.item3.ivIcon.setImageResource(R.drawable.ic_moon_illuminated)
            // Turns the 0..1 fraction into a percentage; for example, 0.4567 becomes 45.67 before
            // roundTo(1).
            binding.item3.tvValue.text = (moonIllumination.fraction*100).roundTo(1).toString()
            binding.item3.tvUnit.text = "%"


            binding.item4.tvTitle.text = getString(R.string.moon_info_distance)
            binding.item4.ivIcon.setImageResource(R.drawable.ic_moon_distance)
            binding.item4.tvValue.text = ValueFormatter.tempValueToDisplayValue(moonPosition.distance)
                .toString()
            binding.item4.tvUnit.text = getString(R.string.moon_info_distance_unit_km)

            binding.item5.tvTitle.text = getString(R.string.moon_info_azimuth)
            binding.item5.ivIcon.setImageResource(R.drawable.ic_moon_azimuth)
            // Azimuth and altitude come from MoonPosition in degrees and reuse the temperature
            // degree sign as their unit.
            binding.item5.tvValue.text = ((moonPosition.azimuth).roundTo(1).toString() + getString(R.string.temperature_unit_degree))

            binding.item6.tvTitle.text = getString(R.string.moon_info_altitude)
            binding.item6.ivIcon.setImageResource(R.drawable.ic_moon_altitude)
            binding.item6.tvValue.text =((moonPosition.altitude).roundTo(1).toString() + getString(R.string.temperature_unit_degree))

            binding.item7.tvTitle.text = getString(R.string.moon_info_age)
            binding.item7.ivIcon.setImageResource(R.drawable.ic_moon_age)
            binding.item7.tvValue.text = ValueFormatter.tempValueToDisplayValue(moonAge).toString()
            binding.item7.tvUnit.text = getString(R.string.moon_info_age_unit_days)

            binding.item8.tvTitle.text = getString(R.string.moon_info_zodiac)
            val signResources =
                when (moonInfo.ordinal) {
                    0 -> getString(R.string.zodiac_aries) to R.drawable.ic_zodiac_aries
                    1 -> getString(R.string.zodiac_taurus) to R.drawable.ic_zodiac_taurus
                    2 -> getString(R.string.zodiac_gemini) to R.drawable.ic_zodiac_gemini
                    3 -> getString(R.string.zodiac_cancer) to R.drawable.ic_zodiac_cancer
                    4 -> getString(R.string.zodiac_leo) to R.drawable.ic_zodiac_leo
                    5 -> getString(R.string.zodiac_virgo) to R.drawable.ic_zodiac_virgo
                    6 -> getString(R.string.zodiac_libra) to R.drawable.ic_zodiac_libra
                    7 -> getString(R.string.zodiac_scorpio) to R.drawable.ic_zodiac_scorpio
                    8 -> getString(R.string.zodiac_sagittarius) to R.drawable.ic_zodiac_sagittarius
                    9 -> getString(R.string.zodiac_capricorn) to R.drawable.ic_zodiac_capricorn
                    10 -> getString(R.string.zodiac_aquarius) to R.drawable.ic_zodiac_aquarius
                    11 -> getString(R.string.zodiac_pisces) to R.drawable.ic_zodiac_pisces
                    else -> throw NoWhenBranchMatchedException()
                }

            binding.item8.tvValue.text = signResources.first
            binding.item8.ivIcon.setImageResource(signResources.second)

            val phase = moonIllumination.phase
            val looplight = moonIllumination.fraction
            // Phase angle minus parallactic angle, both in degrees; it is used only for the final
            // rotation of the picture.
            val switchside = phase - moonPosition.parallacticAngle
            // Closest-phase ordinals up to 4 (the first five constants in the enum's declaration
            // order) shade the span as computed, while larger ordinals shade the mirrored span.
            val mondphasenb = moonIllumination.closestPhase.ordinal
            val side =
                if ((it.latitude.toDouble()) < 0.0) SideOfMoon.SOUTHERN_HEMISPHERE else SideOfMoon.NORTHERN_HEMISPHERE

            // centerMoon = π − fraction·π, so fraction 0 gives π and fraction 1 gives 0.
            val centerMoon = Math.PI - looplight * Math.PI

            // The picture size comes from the drawable already set on ivMoonView, so that view
            // must hold a drawable before this runs. The bitmap built below is a square of this
            // width.
            val mwidth = binding.ivMoonView.drawable.intrinsicWidth

            val mim = BitmapHelper.loadScaledBitmap(
                context,
                R.drawable.moon_img,
                mwidth.toFloat(),
                mwidth.toFloat()
            )

            val mbmp = Bitmap.createBitmap(mwidth, mwidth, Bitmap.Config.ARGB_8888)
            val mcanvas = Canvas(mbmp)
            // Paint.setAlpha keeps the all-zero RGB of TRANSPARENT, so this paint is black at
            // alpha 180. It draws the moon image semi-transparently and then darkens each shaded
            // row on top.
            val mpaint = Paint()
            mpaint.color = Color.TRANSPARENT
            mpaint.alpha = 180
            val mnWR = Rect(0, 0, mwidth, mwidth)

            mcanvas.drawBitmap(mim, Rect(0, 0, mwidth, mwidth), mnWR, mpaint)

            // Given centerMoon above, wende equals fraction·π and so lies in [0, π]: fraction 0
            // gives 0, 0.5 gives π/2 and 1 gives π. The check adds 2π only to a negative angle.
            var wende = Math.PI - centerMoon
            if (wende < 0.0) {
                wende += 2.0 * Math.PI
            }
            val maxpos = mwidth / 2
            val cosinus = cos(wende)
            // For each row, lengthtrek is the half-width of the disc at looprad rows from the
            // centre, and the shaded span runs from leftsc to right. Example with mwidth 100 (pos
            // 50) on row 0, where a = 50: fraction 0 gives cos 1, b = 50, quadrant 0 and span
            // 0..101, so the whole row is dark. Fraction 0.5 gives b = 0 and span 0..51, which is
            // half the row. Fraction 1 gives cos −1, b = −50, quadrant 2, leftsc 100 and span
            // 100..101, a one-pixel strip.
            val radiusSquared = (maxpos * maxpos).toDouble()
            // quadrant of the terminator angle, picks which edge each row starts from
            val zeichinphase = ((wende * 2.0 / Math.PI).toInt() + 4) % 4

            // shade the disc row by row, from the centre line outwards (upper and lower half)
            for (looprad in 0..maxpos) {
                val lengthtrek = sqrt(radiusSquared - looprad * looprad)
                val a = (lengthtrek + 0.5).toInt()
                val b = (lengthtrek * cosinus).toInt()
                val pos = mwidth / 2
                // A quadrant below 2 anchors the span at the disc's left edge (pos − a). From
                // quadrant 2 upward it starts at pos − b, which moves right as the cosine turns
                // negative.
                val leftsc = pos - (if (zeichinphase < 2) a else b)
                val right = leftsc + a + b + 1

                // Row 0 paints pixel row pos−1 just above the centre line. The upper row for
                // looprad 1 would be that same pos−1, so it is skipped, because a second pass with
                // the translucent paint would make that row darker. From looprad 2 on, the upper
                // row is pos−looprad.
                if (looprad == 0) {
                    // In the mirrored branches, (pos shl 1) − x reflects x about the vertical
                    // centre line, so they shade the same span width on the opposite side of the
                    // disc.
                    if (mondphasenb <= 4) {
                        if (side == SideOfMoon.NORTHERN_HEMISPHERE) {
                            mcanvas.drawRect(
                                (leftsc).toFloat(),
                                (pos - 1).toFloat(),
                                (right).toFloat(),
                                (pos).toFloat(),
                                mpaint
                            )
                        }else {
                            mcanvas.drawRect(
                                (pos shl 1) - (right).toFloat(),
                                (pos - 1).toFloat(),
                                (pos shl 1) - leftsc.toFloat(),
                                (pos).toFloat(),
                                mpaint
                            )
                        }
                    }else {
                        if (side == SideOfMoon.NORTHERN_HEMISPHERE) {
                            mcanvas.drawRect(
                                (pos shl 1) - (right).toFloat(),
                                (pos - 1).toFloat(),
                                (pos shl 1) - leftsc.toFloat(),
                                (pos).toFloat(),
                                mpaint
                            )
                        }else {
                            mcanvas.drawRect(
                                (leftsc).toFloat(),
                                (pos - 1).toFloat(),
                                (right).toFloat(),
                                (pos).toFloat(),
                                mpaint
                            )
                        }
                    }
                } else if (looprad == 1) {
                    // the upper row next to the centre line is not drawn
                } else {
                    if (mondphasenb <= 4) {
                        if (side == SideOfMoon.NORTHERN_HEMISPHERE) {
                            mcanvas.drawRect(
                                (leftsc).toFloat(),
                                (pos - looprad).toFloat(),
                                (right).toFloat(),
                                (pos + 1 - looprad).toFloat(),
                                mpaint
                            )
                        }else {
                            mcanvas.drawRect(
                                (pos shl 1) - (right).toFloat(),
                                (pos - looprad).toFloat(),
                                (pos shl 1) - leftsc.toFloat(),
                                (pos + 1 - looprad).toFloat(),
                                mpaint
                            )
                        }
                    }
                    else {
                        if (side == SideOfMoon.NORTHERN_HEMISPHERE) {
                            mcanvas.drawRect(
                                (pos shl 1) - (right).toFloat(),
                                (pos - looprad).toFloat(),
                                (pos shl 1) - leftsc.toFloat(),
                                (pos + 1 - looprad).toFloat(),
                                mpaint
                            )
                        }else {
                            mcanvas.drawRect(
                                (leftsc).toFloat(),
                                (pos - looprad).toFloat(),
                                (right).toFloat(),
                                (pos + 1 - looprad).toFloat(),
                                mpaint
                            )
                        }
                    }
                }
                // The lower half paints row pos+looprad on every pass, including row 0, with the
                // same side choice as the upper row, which keeps the shading symmetric about the
                // centre line.
                if (mondphasenb <= 4) {
                    if (side == SideOfMoon.NORTHERN_HEMISPHERE) {
                        mcanvas.drawRect(
                            (leftsc).toFloat(),
                            (pos + looprad).toFloat(),
                            (right).toFloat(),
                            (pos + 1 + looprad).toFloat(),
                            mpaint
                        )
                    }else {
                        mcanvas.drawRect(
                            (pos shl 1) - (right).toFloat(),
                            (pos + looprad).toFloat(),
                            (pos shl 1) - leftsc.toFloat(),
                            (pos + 1 + looprad).toFloat(),
                            mpaint
                        )
                    }
                }else {
                    if (side == SideOfMoon.NORTHERN_HEMISPHERE) {
                        mcanvas.drawRect(
                            (pos shl 1) - (right).toFloat(),
                            (pos + looprad).toFloat(),
                            (pos shl 1) - leftsc.toFloat(),
                            (pos + 1 + looprad).toFloat(),
                            mpaint
                        )
                    }else {
                        mcanvas.drawRect(
                            (leftsc).toFloat(),
                            (pos + looprad).toFloat(),
                            (right).toFloat(),
                            (pos + 1 + looprad).toFloat(),
                            mpaint
                        )
                    }
                }
            }
                // Rotation is −180 degrees in the north or 180 in the south, plus phase minus
                // parallactic angle. For example, northern with phase 90 and parallactic angle 30
                // gives −120 degrees.
                binding.ivMoonView.setImageBitmap(mbmp)
                val bgradientsize = when (side) {
                    SideOfMoon.SOUTHERN_HEMISPHERE -> {
                        180
                    }
                    else -> {
                        -180
                    }
                }.toFloat()
                binding.ivMoonView.rotation = bgradientsize + switchside.toFloat()
        }
    }

    override fun onDestroy() {
        // Stops the checkout started in initData before the activity is torn down.
        checkout?.stop()
        super.onDestroy()
    }

    override fun initListeners() {

    }

    /**
     * Holds the activity so it can launch ads in the activity's lifecycle scope. If billing is
     * unsupported, the ad-free flag becomes false and no ads load. If any of the four listed
     * products is purchased, the flag becomes true. Otherwise the flag becomes false and
     * MoonInfoAdsLoader runs once the activity is resumed.
     */
    private class ProductsCallback(private val activity: MoonInfoActivity) : org.solovyev.android.checkout.Inventory.Callback {
        override fun onLoaded(products: org.solovyev.android.checkout.Inventory.Products) {
            val inventory = products.get(org.solovyev.android.checkout.ProductTypes.IN_APP)
            if (!inventory.supported) {
                // billing is not supported, user can't purchase anything
                AppPrefs.setAdFree(false)
            } else {
                if (inventory.isPurchased("pro.caltalio.miweather8_inapp_adfree") ||
                    inventory.isPurchased("pro.caltalio.miweather8_inapp_donate_2") ||
                    inventory.isPurchased("pro.caltalio.miweather8_inapp_donate_5") ||
                    inventory.isPurchased("pro.caltalio.miweather8_inapp_donate_10")
                ) {
                    AppPrefs.setAdFree(true)
                } else {
                    AppPrefs.setAdFree(false)
                    // launchWhenResumed suspends the loader while the activity is not resumed, and
                    // lifecycleScope cancels it when the activity is destroyed.
                    activity.lifecycleScope.launchWhenResumed(
                        MoonInfoAdsLoader(activity)
                    )
                }
            }
        }

    }

    override fun handleIntent(intent: Intent?) {
        // A null intent or a missing extra leaves city null. If the extra holds some other type,
        // the cast throws ClassCastException.
        city = intent?.getSerializableExtra("city") as CityBean?
    }

    /**
     * Decides both the mirroring of the shaded rows and the base rotation of the picture.
     */
    private enum class SideOfMoon {
        //北方
        NORTHERN_HEMISPHERE,
        //南方
        SOUTHERN_HEMISPHERE
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.moon_phases, menu)
        // Replaces each inflated title with a copy spanned at 0.8 relative size, which shrinks the
        // menu text.
        for (x in 0 until menu.size()) {
            menu.getItem(x).let {
                val item: MenuItem = it
                val s = SpannableString(menu.getItem(x).title.toString())
                s.setSpan(RelativeSizeSpan(0.8f), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.title = s
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Forwards the same city, possibly null, to the phases screen. super is still called, and
        // its result is returned for every item.
        if (item.itemId == R.id.action_moon_phases) {
            val intent = Intent(context, MoonPhasesActivity::class.java)
            intent.putExtra("city", city)
            startActivity(intent)
        }
        return super.onOptionsItemSelected(item)
    }

}
