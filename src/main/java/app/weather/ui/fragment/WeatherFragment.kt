package app.weather.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.weather.dialog.ActionButtonClickListener
import app.weather.dialog.DialogButtonClickListener
import app.weather.ui.activity.ActivityObserver
import app.weather.ui.activity.ActivityObserver2
import app.weather.ui.activity.DataObserver
import bz.zaa.weather.adapter.DailyAdapter
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.Daily
import bz.zaa.weather.bean.GeoMagnetic
import bz.zaa.weather.bean.Now
import bz.zaa.weather.databinding.FragmentWeatherBinding
import bz.zaa.weather.databinding.LayoutAirQualityBinding
import bz.zaa.weather.databinding.LayoutHourlyBinding
import bz.zaa.weather.databinding.LayoutRadarViewBinding
import bz.zaa.weather.databinding.LayoutSunMoonBinding
import bz.zaa.weather.databinding.LayoutTodayBriefInfoBinding
import bz.zaa.weather.databinding.LayoutWeatherDetailsBinding
import bz.zaa.weather.ui.fragment.vm.WeatherViewModel
import common.WeatherViewsStore
import pro.caltalio.miweather8.R
import unnamed.WidgetSettings

/**
 * One city's weather page in home's pager: current conditions, details, hourly and daily
 * forecast, air quality, radar, alerts, sun and moon; pulled down, it loads the weather again.
 */
class WeatherFragment : Fragment() {

    lateinit var binding: FragmentWeatherBinding
    lateinit var viewModel: WeatherViewModel
    lateinit var mCity: CityBean
    var current: Now? = null
    var icon: String? = null

    /** The weather code shown now (the current conditions' icon); it picks day or night. */
    var cityId: String? = null
    var showAstro = false
    var astro = false
    var sunMoonLoaded = false
    val dailyList = arrayListOf<Daily>()
    var dailyAdapter: DailyAdapter? = null

    val todayBriefInfoBinding: LayoutTodayBriefInfoBinding get() = binding.todayBriefInfo
    val sunMoonBinding: LayoutSunMoonBinding get() = binding.sunMoon
    val weatherDetailsBinding: LayoutWeatherDetailsBinding get() = binding.weatherDetails
    val hourlyBinding: LayoutHourlyBinding get() = binding.hourly
    val airQualityBinding: LayoutAirQualityBinding get() = binding.airQuality
    val radarViewBinding: LayoutRadarViewBinding get() = binding.radarView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentWeatherBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mCity = requireArguments().getSerializable("city") as CityBean
        viewModel = ViewModelProvider(this)[WeatherViewModel::class.java]
        binding.tvCityName.text = mCity.name
        dailyAdapter = DailyAdapter(dailyList)
        binding.rvDaily.layoutManager = LinearLayoutManager(requireContext())
        binding.rvDaily.adapter = dailyAdapter
        viewModel.weatherData.observe(viewLifecycleOwner, DataObserver(this, 1))
        viewModel.netState.observe(viewLifecycleOwner, ActivityObserver2(this, 2))
        viewModel.remoteMessages.observe(viewLifecycleOwner, ActivityObserver(this, 3))
        binding.tvRemoteMsg.setOnClickListener(DialogButtonClickListener(this, 7))
        sunMoonBinding.moonView.setOnClickListener(ActionButtonClickListener(this, 7))
        binding.refreshLayout.setOnRefreshListener { viewModel.loadWeather(mCity, true) }
        viewModel.loadWeather(mCity, false)
    }

    /**
     * Each time the page comes to the front it shows its weather again, so units and the icon skin
     * changed meanwhile show, and (through [DataObserver]) tells home the weather of this page.
     */
    override fun onResume() {
        super.onResume()
        showCards()
        viewModel.weatherData.value?.let { viewModel.weatherData.value = it }
    }

    /**
     * Lays the cards out in the order the data order screen saved, without the hidden ones, as the
     * main screen's WeatherScrollView does (0 hourly, 1 daily, 2 AQI, 3 radar, 4 sun, 5 details).
     */
    fun showCards() {
        val cards = listOf(hourlyBinding.root, binding.rvDaily, airQualityBinding.root, radarViewBinding.root,
            sunMoonBinding.root, weatherDetailsBinding.root)
        val parent = binding.rvDaily.parent as ViewGroup
        val first = cards.minOf { parent.indexOfChild(it) }
        val shown = WeatherViewsStore.getViewOrder(requireContext())
            .filter { it in cards.indices && WidgetSettings.isWeatherViewEnabled(requireContext(), it) }
        cards.forEach { parent.removeView(it) }
        (shown + (cards.indices - shown)).forEachIndexed { i, card ->
            parent.addView(cards[card], first + i)
            cards[card].visibility = if (card in shown) View.VISIBLE else View.GONE
        }
    }

    /** Shows the planetary Kp index of the present three hours. */
    fun showGeomagnetic(geomagnetic: GeoMagnetic) {
        val kp = geomagnetic.kpIndexList.firstOrNull { !it.isExpired } ?: return
        binding.tvGeomagnetic.text = getString(R.string.geomagnetic_kp, kp.kp)
        binding.tvGeomagnetic.visibility = View.VISIBLE
    }

    companion object {
        fun newInstance(city: CityBean) = WeatherFragment().apply {
            arguments = Bundle().apply { putSerializable("city", city) }
        }
    }
}
