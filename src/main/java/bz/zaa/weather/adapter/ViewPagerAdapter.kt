package bz.zaa.weather.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.weather.ui.fragment.WeatherFragment
import bz.zaa.weather.bean.CityBean

/** One weather page per city of [cities]; the list is read at each change, not copied. */
class ViewPagerAdapter(activity: FragmentActivity, private val cities: List<CityBean>) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = cities.size

    override fun createFragment(position: Int): Fragment = WeatherFragment.newInstance(cities[position])

    /** A page is its city's, so a reordered list moves the pages with their cities. */
    override fun getItemId(position: Int): Long = cities[position].id.hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = cities.any { it.id.hashCode().toLong() == itemId }
}
