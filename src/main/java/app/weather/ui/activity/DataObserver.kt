/*
 * Feeds a LiveData emission into the screen that owns this observer: with kind 0 it replaces a
 * theme screen's skin list, and with any other kind it writes a WeatherData result into a weather
 * fragment's views. The weather branch handles city, current, daily, hourly, AQI, radar, alerts
 * and geomagnetic in that order, and each block runs only when its part is non-null. A result
 * missing a part therefore leaves that part of the screen as it was. City comes first because
 * later blocks read the fragment's mCity for the METAR key, hemisphere, time zone, radar zoom and
 * astro data. The fragment fields this sets, such as mCity, current, icon, dailyList, astro and
 * sunMoonLoaded, are its state shared with other fragment code.
 */
package app.weather.ui.activity

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.adapter.AlertClickListener
import bz.zaa.weather.bean.IconsSkin
import bz.zaa.weather.bean.WeatherData
import bz.zaa.weather.bean.WeatherProvider
import bz.zaa.weather.lib.remoteconfig.JsonUtils
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.AstroUtils
import app.weather.lib.utils.DimenUtils
import app.weather.lib.utils.FormatUtils
import app.weather.ui.fragment.CurrentWeatherLoader
import app.weather.ui.fragment.RadarClickListener
import app.weather.ui.fragment.WeatherFragment
import bz.zaa.weather.utils.DelayedRefresh
import app.weather.widget.WidgetUpdateScheduler
import com.squareup.picasso.Picasso
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import pro.caltalio.miweather8.R

/**
 * Both owner and kind are fixed at construction, and kind decides how owner and each result are
 * cast. Kind 0 requires a ThemeActivity owner and a List<IconsSkin> result; every other kind
 * requires a WeatherFragment owner and a WeatherData result. A mismatched pair makes the unchecked
 * cast throw ClassCastException when the first value arrives.
 */
class DataObserver(val owner: Any, val kind: Int) : Observer<Any?> {

    /**
     * Runs on each emission and rewrites views in place, so the same kind of result arriving twice
     * just overwrites what the first one set.
     */
    override fun onChanged(result: Any?) {
        when (kind) {
            0 -> {
                // The cast must succeed before the skin list is touched, so a wrong owner fails
                // without changing any state.
                val activity = owner as ThemeActivity
                val data = result as List<IconsSkin>
                for (mIconsSkin in data) {
                    mIconsSkin.skinName
                }
                // The skin list is replaced as a whole rather than merged, so an empty result
                // clears it, and notifyDataSetChanged redraws the adapter from the new contents.
                activity.skins.clear()
                activity.skins.addAll(data)
                activity.skinAdapter.notifyDataSetChanged()
            }
            else -> {
                // Both casts happen up front, so a wrong owner or result type throws before any
                // view is changed.
                val fragment = owner as WeatherFragment
                val weatherData = result as WeatherData

                // city
                weatherData.city?.let {
                    fragment.apply {
                        // mCity is assigned before the current block reads it, which matters when
                        // a single result carries both city and current.
                        mCity = it
                        binding.tvCityName.text = it.name
                        // A GPS city shows its locality, and falls back to the country name when
                        // the locality is empty; any other city always shows the country name.
                        val area = if (mCity.isGPS && mCity.locality.isNotEmpty()) mCity.locality else mCity.countryName
                        binding.tvCityArea.text = area
                    }
                }

                // current
                weatherData.current?.let { current ->
                    fragment.apply {
                        // The current conditions are kept on the fragment so later fragment code
                        // can read them without waiting for another emission.
                        this.current = current
                        icon = current.icon
                        // launchWhenResumed holds the loader until the fragment's lifecycle is at
                        // least RESUMED and suspends it again while the fragment is not resumed.
                        lifecycleScope.launchWhenResumed(CurrentWeatherLoader(this, current, null))
                        val time = current.timeLocal
                        // An empty or null local time hides the label instead of showing a blank
                        // line.
                        if (time.isNullOrEmpty()) {
                            binding.tvLocalTime.visibility = View.GONE
                        } else {
                            binding.tvLocalTime.text = FormatUtils.formatDateTime(time)
                            binding.tvLocalTime.visibility = View.VISIBLE
                        }
                        if (AppPrefs.provider() == WeatherProvider.AVIATION_WEATHER.providerKey) {
                            // The station name is stored per city under a key built from the city
                            // id, so each city keeps its own station. The label shows only for the
                            // aviation-weather provider and a non-empty stored name.
                            val stationName = AppPrefs.getString("key_metar_station_name_${fragment.mCity.id}", "")
                            if (stationName.isNotEmpty()) {
                                binding.tvMetarStation.apply { text = stationName; visibility = View.VISIBLE }
                            } else {
                                binding.tvMetarStation.visibility = View.GONE
                            }
                        } else {
                            binding.tvMetarStation.visibility = View.GONE
                        }
                        binding.tvSummary.text = current.summary
                        // The large temperature uses the apparent temperature when the feels-like
                        // preference is on, and the real temperature otherwise. The feels-like
                        // tiles below always use the apparent value.
                        binding.tvTemperature.text = if (AppPrefs.showFeelsLike()) {
                            FormatUtils.formatTemperature(current.apparentTemperature)
                        } else {
                            FormatUtils.formatTemperature(current.temperature)
                        }
                        binding.tvTemperatureUnit.text = FormatUtils.temperatureUnit(requireContext())
                        todayBriefInfoBinding.apply {
                            tvFeelsLike.text = FormatUtils.formatTemperature(current.apparentTemperature)
                            tvFeelsLikeUnit.text = FormatUtils.temperatureUnit(requireContext())
                            tvHumidity.text = current.humidity
                            tvHumidityUnit.text = "%"
                            ivWindDirection.setImageResource(FormatUtils.formatDirection(current.windBearing))
                            tvWindSpeed.text = FormatUtils.formatWind(current.windSpeed)
                            tvWindSpeedUnit.text = FormatUtils.windSpeedUnit(requireContext())
                            tvPressure.text = FormatUtils.formatPressure(current.pressure)
                            tvPressureUnit.text = FormatUtils.pressureUnit(requireContext())
                        }
                        sunMoonBinding.apply {
                            // The hemisphere is computed once from mCity and passed to both sun
                            // and moon views.
                            val hemisphere = FormatUtils.formattedHemisphere(mCity)
                            sunView.update(mCity, current.sunrise, current.sunset, hemisphere)
                            moonView.update(mCity, current.moonrise, current.moonset, hemisphere)
                        }
                        if (!sunMoonLoaded) {
                            FormatUtils.formattedHemisphere(mCity).let { hemisphere ->
                                sunMoonBinding.apply {
                                    sunView.update(mCity, fragment.current?.sunrise, fragment.current?.sunset, hemisphere)
                                    moonView.update(mCity, fragment.current?.moonrise, fragment.current?.moonset, hemisphere)
                                }
                            }
                            sunMoonLoaded = true
                        }
                        weatherDetailsBinding.apply {
                            feelslike.apply {
                                ivIcon.setImageResource(R.drawable.ic_feelslike)
                                tvTitle.text = getString(R.string.weather_details_feelslike)
                                tvValue.text = String.format(
                                    "%s%s",
                                    FormatUtils.formatTemperature(current.apparentTemperature),
                                    FormatUtils.temperatureUnit(requireContext())
                                )
                            }
                            humidity.apply {
                                ivIcon.setImageResource(R.drawable.ic_humidity)
                                tvTitle.text = getString(R.string.weather_details_humidity_title)
                                tvValue.text = current.humidity
                                tvUnit.text = "%"
                            }
                            wind.apply {
                                ivIcon.setImageResource(R.drawable.ic_wind)
                                // The value gets a 4 dp start margin to leave room for the
                                // direction arrow. Assigning layoutParams back makes the view lay
                                // itself out again with the new margin.
                                val params = tvValue.layoutParams as ConstraintLayout.LayoutParams
                                params.marginStart = DimenUtils.dpToPx(4f)
                                tvValue.layoutParams = params
                                tvTitle.text = getString(R.string.weather_details_wind)
                                tvValue.text = FormatUtils.formatWind(current.windSpeed)
                                tvUnit.text = FormatUtils.windSpeedUnit(requireContext())
                                ivDirection.setImageResource(FormatUtils.formatDirection(current.windBearing))
                            }
                            dewPoint.apply {
                                ivIcon.setImageResource(R.drawable.ic_dewpoint)
                                tvTitle.text = getString(R.string.weather_details_dewpoint)
                                tvValue.text = String.format(
                                    "%s%s",
                                    FormatUtils.formatTemperature(current.dewPoint),
                                    FormatUtils.temperatureUnit(requireContext())
                                )
                            }
                            pressure.apply {
                                ivIcon.setImageResource(R.drawable.ic_pressure)
                                tvTitle.text = getString(R.string.weather_details_pressure_title)
                                tvValue.text = FormatUtils.formatPressure(current.pressure)
                                tvUnit.text = FormatUtils.pressureUnit(requireContext())
                            }
                            precip.apply {
                                // Only the exact string "rain" picks the rain icon; any other
                                // type, null included, shows the snow icon.
                                ivIcon.setImageResource(if (current.precipType == "rain") R.drawable.ic_precip_rain else R.drawable.ic_precip_snow)
                                tvTitle.text = getString(R.string.weather_details_precip)
                                tvValue.text = FormatUtils.formatPrecipIntensity(current.precipIntensity)
                                tvUnit.text = FormatUtils.precipitationUnit(requireContext())
                            }
                            visibility.apply {
                                ivIcon.setImageResource(R.drawable.ic_visibility)
                                tvTitle.text = getString(R.string.weather_details_visibility_title)
                                val rawVisibility = current.visibility
                                tvValue.text = if (!rawVisibility.isNullOrEmpty() && rawVisibility != "null") {
                                    // visibility comes in km and is converted to the chosen unit
                                    val parsed = rawVisibility.toDouble()
                                    val unit = AppPrefs.getString("key_units_visibility", "km")
                                    val distance: Double
                                    val pattern: String
                                    // Metres use a whole-number pattern and the others allow one
                                    // decimal. For example 1.2345 km becomes 1234.5 m, shown as
                                    // 1235 because rounding goes up.
                                    if (unit == "m") {
                                        distance = parsed * 1000
                                        pattern = "0"
                                    } else {
                                        // Any unit other than "m" or "mi" is treated as kilometres
                                        // with factor 1.0. For example 10 km in miles is 6.21371,
                                        // and with pattern 0.# and rounding up it shows 6.3.
                                        distance = parsed * (if (unit == "mi") 0.621371 else 1.0)
                                        pattern = "0.#"
                                    }
                                    // Locale.US fixes the decimal separator as a dot whatever the
                                    // device locale is.
                                    val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
                                    formatter.applyPattern(pattern)
                                    // RoundingMode.UP rounds away from zero, so 2.31 km shows as
                                    // 2.4 and not 2.3.
                                    formatter.roundingMode = RoundingMode.UP
                                    formatter.format(distance)
                                } else {
                                    "?"
                                }
                                val resources = requireContext().resources
                                // The unit label reads the same preference key with the same "km"
                                // default as the value above, so label and number always agree.
                                tvUnit.text = when (AppPrefs.getString("key_units_visibility", "km")) {
                                    "m" -> resources.getString(R.string.visibility_unit_m)
                                    "mi" -> resources.getString(R.string.visibility_unit_mi)
                                    else -> resources.getString(R.string.visibility_unit_km)
                                }
                            }
                            UvIndex.apply {
                                ivIcon.setImageResource(R.drawable.ic_uvindex)
                                tvTitle.text = getString(R.string.weather_details_uvindex)
                                tvValue.text = current.uvIndex
                            }
                            timezone.apply {
                                ivIcon.setImageResource(R.drawable.ic_timezone)
                                tvTitle.text = getString(R.string.weather_details_timezone)
                                tvValue.text = FormatUtils.formattedTimeZone(mCity.timeZone)
                            }
                        }
                        // Astro data is derived from mCity and the current conditions and kept on
                        // the fragment.
                        astro = AstroUtils.astro(mCity, current)
                        // This runs only for a GPS city whose "observer_units_changed" flag is
                        // true in the default shared preferences. It asks for an immediate widget
                        // update and posts DelayedRefresh(false) to the main looper 200 ms later.
                        if (mCity.isGPS && PreferenceManager.getDefaultSharedPreferences(WeatherApp.appContext())
                                .getBoolean("observer_units_changed", false)
                        ) {
                            WidgetUpdateScheduler.scheduleWidgetUpdateNow(requireContext())
                            Handler(Looper.getMainLooper()).postDelayed(DelayedRefresh(false), 200L)
                        }
                    }
                }

                // daily
                weatherData.daily?.let { daily ->
                    if (daily.isNotEmpty()) {
                        // Only a non-empty list gets here, so daily[0] exists. An empty list
                        // leaves the previous daily list and adapter unchanged.
                        val today = daily[0]
                        fragment.dailyList.apply {
                            clear()
                            addAll(daily)
                        }
                        // The range starts from today's rounded values and then covers every day
                        // in the list, today included again. kotlin.math.round rounds ties to
                        // even, so lows of 3.4 and 1.6 become 3 and 2, giving a minimum of 2.
                        var min = round(today.temperatureLow.toFloat()).toInt()
                        var max = round(today.temperatureHigh.toFloat()).toInt()
                        for (daily in fragment.dailyList) {
                            min = min(round(daily.temperatureLow.toFloat()).toInt(), min)
                            max = max(round(daily.temperatureHigh.toFloat()).toInt(), max)
                        }
                        // With no adapter yet, the safe call skips both the range update and the
                        // redraw. The list has still been replaced, so an adapter created later
                        // sees the new days.
                        fragment.dailyAdapter?.apply {
                            minTemp = min
                            maxTemp = max
                        }?.notifyDataSetChanged()
                    }
                }
                // hourly
                weatherData.hourly?.let { hourly ->
                    if (hourly.isNotEmpty()) {
                        with(fragment.hourlyBinding) {
                            // The hourly chart gets the city together with the hours; an empty
                            // list leaves the chart as it was.
                            hourlyForecast.setData(fragment.mCity, hourly)
                        }
                    }
                }

                // aqi
                weatherData.aqi?.let { aqi ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        fragment.apply {
                            // The small AQI badge is filled only on API 23 (M) and later; below
                            // that it is hidden instead.
                            with(binding.tvAqi) {
                                text = getString(
                                    R.string.aqi_small_text,
                                    aqi.aqi,
                                    FormatUtils.aqiDescription(requireContext(), aqi.aqi)
                                )
                                // The badge's compound drawables are tinted with the colour
                                // FormatUtils picks for this AQI value.
                                TextViewCompat.setCompoundDrawableTintList(
                                    this,
                                    ColorStateList.valueOf(FormatUtils.aqiColor(requireContext(), aqi.aqi))
                                )
                                // After the badge is filled, the AQI badge preference decides
                                // whether it is visible.
                                if (AppPrefs.showAqiBadge()) visibility = View.VISIBLE else visibility = View.GONE
                            }
                        }
                    } else {
                        fragment.binding.tvAqi.visibility = View.GONE
                    }
                    // The air quality card is filled on every API level, unlike the badge above.
                    fragment.apply {
                        with(airQualityBinding) {
                            tvProvider.text = aqi.provider
                            // aqiView takes an Int, so the AQI value is converted with toInt here
                            // while the text fields use it as received.
                            aqiView.setAqi(aqi.aqi.toInt())
                            tvAqiDescription.text = FormatUtils.aqiDescription(requireContext(), aqi.aqi)
                            tvPm25.text = aqi.pm25
                            tvSo2.text = aqi.so2
                            tvCo.text = aqi.co
                            tvPm10.text = aqi.pm10
                            tvNo2.text = aqi.no2
                            tvO3.text = aqi.o3
                        }
                    }
                }

                // radar
                weatherData.radar?.let { radar ->
                    if (radar.isNotEmpty()) {
                        // A city whose id is "gps" gets zoom 12 and any other city gets zoom 10;
                        // roundToInt turns the 12f or 10f into the text 12 or 10 for the URL.
                        val zoom = if (fragment.mCity.id == "gps") 12f else 10f
                        // Only the last radar entry is shown. Its image URL is a template whose
                        // map-size placeholder becomes 512 and whose zoom placeholder becomes the
                        // zoom chosen above.
                        val map = radar.last().image.replace("{{mapsize}}", "512")
                            .replace("{{mapzoom}}", JsonUtils.roundToInt(zoom).toString())
                        val time = FormatUtils.formatAlertDate(radar.last().time)
                        with(fragment.radarViewBinding) {
                            tvRadarTime.text = time
                            tvRadarTime.visibility = View.VISIBLE
                            // Picasso loads the built URL into the radar image with no callback.
                            Picasso.get().load(map).into(ivRadar, null)
                            // The click handler receives the whole radar list, not just the frame
                            // shown.
                            ivRadar.setOnClickListener(RadarClickListener(fragment, radar))
                        }
                    }
                }

                // alerts
                weatherData.alerts?.let { alerts ->
                    if (alerts.isNotEmpty()) {
                        // The flipper is made visible and gets its animations only when at least
                        // one alert exists; an empty list leaves it as it was.
                        with(fragment.binding.alertsFlipper) {
                            visibility = View.VISIBLE
                            setInAnimation(fragment.requireContext(), R.anim.bottom_in)
                            setOutAnimation(fragment.requireContext(), R.anim.top_out)
                            // imposta il tempo di attesa tra un annuncio e l'altro
                            flipInterval = 4000
                            // The cached weather and the loaded one both come here: the loaded
                            // alerts take the place of those shown.
                            removeAllViews()

                            alerts.forEach { it ->
                                val description = it.description
                                val colorHex = it.colorHex

                                // white / black text
                                val r = fragment.requireContext().resources
                                // Color.parseColor throws IllegalArgumentException for text it
                                // cannot read as a colour, so each alert's colorHex must be in a
                                // form it accepts, such as #RRGGBB.
                                val color: Int = Color.parseColor(colorHex)
                                val red = Color.red(color)
                                val green = Color.green(color)
                                val blue = Color.blue(color)
                                // The weights are 0.299, 0.587 and 0.114, which sum to 1.0, so
                                // luminance / 255 never exceeds 1.0. Text is black when that
                                // ratio is above 0.5 and white otherwise. White (#FFFFFF) gives
                                // 255 / 255 = 1.0, so 1 - 1.0 = 0, which is below 0.5
                                // and gives black. Pure blue gives 0.114, so 0.886 gives white.
                                val luminance = 0.299 * red + 0.587 * green + 0.114 * blue
                                // The ratio test picks a text colour that contrasts with the alert
                                // background; the chosen colour resource is resolved a few lines
                                // below.
                                val index = if (1 - luminance / 255 < 0.5) R.color.black else R.color.white
                                val backgroundRes = ResourcesCompat.getDrawable(r, R.drawable.bg_card_alert_small, null)!!
                                val textColor = ResourcesCompat.getColor(r, index, null)

                                // Each alert gets its own inflated TextView, with its background
                                // tinted to the alert colour.
                                val textView = fragment.layoutInflater.inflate(R.layout.item_warning, null) as TextView
                                textView.background = backgroundRes
                                textView.background.setTint(Color.parseColor(colorHex))
                                textView.isSingleLine = true
                                textView.ellipsize = TextUtils.TruncateAt.MARQUEE
                                // A repeat limit of -1 makes the marquee scroll forever, and
                                // setting the view selected lets the marquee run without the view
                                // having focus.
                                textView.marqueeRepeatLimit = -1
                                textView.isSelected = true
                                textView.text = description
                                // Every alert view gets a listener that carries the full alert
                                // list, so a tap on any view passes all alerts on.
                                textView.setOnClickListener(AlertClickListener(fragment, alerts, 2))
                                textView.setTextColor(textColor)
                                addView(textView)
                            }
                            // A single alert stays static, and flipping starts only when there are
                            // two or more to rotate through.
                            if (alerts.size > 1) startFlipping()
                        }
                    }
                }

                // geomagnetic
                weatherData.geomagnetic?.let { geomagnetic ->
                    if (geomagnetic.kpIndexList.isNotEmpty())
                        // The geomagnetic block is shown only when its Kp index list has entries;
                        // otherwise the fragment is left as it was.
                        fragment.showGeomagnetic(geomagnetic)
                }
            }
        }
    }
}
