package bz.zaa.weather.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import app.weather.lib.specialeffects.SpecialEffectsView
import bz.zaa.weather.bg.WeatherBgActivity
import com.google.android.material.tabs.TabLayout
import pro.caltalio.miweather8.R

/**
 * Home's page dots. Told the weather of the page in front, it shows the dots light by night and
 * dark by day, and has home's background draw that weather's effect (or the picked background's).
 */
class WeatherTabBar(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {

    fun update(code: Int, isDay: Boolean) {
        setSelectedTabIndicatorColor(if (isDay) Color.DKGRAY else Color.WHITE)
        val background = WeatherBgActivity.selectedBg()
        rootView.findViewById<SpecialEffectsView>(R.id.sv_effect)?.setWeatherType(if (background != 0) background else code)
    }
}
