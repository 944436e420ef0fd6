package bz.zaa.weather.bg

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.weather.lib.utils.AppPrefs
import bz.zaa.weather.bg.bean.WeatherBgItem
import pro.caltalio.miweather8.R

/**
 * Picks home's background: the effect of the page's weather, or one weather's effect always. The
 * choice is the setting `key_weather_bg` (a weather code, 0 for the page's weather).
 */
class WeatherBgActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.weather_bg_title)
        val items = getBgList()
        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, items.map { it.name })
        list.setItemChecked(items.indexOfFirst { it.id == selectedBg() }.coerceAtLeast(0), true)
        list.setOnItemClickListener { _, _, position, _ ->
            AppPrefs.getPrefs(this).edit().putInt(KEY, items[position].id).apply()
            finish()
        }
        setContentView(list)
    }

    fun getBgList(): ArrayList<WeatherBgItem> = arrayListOf(
        WeatherBgItem(0, getString(R.string.weather_bg_auto)),
        WeatherBgItem(1, getString(R.string.weather_bg_clear)),
        WeatherBgItem(7, getString(R.string.weather_bg_clouds)),
        WeatherBgItem(18, getString(R.string.weather_bg_rain)),
        WeatherBgItem(22, getString(R.string.weather_bg_snow))
    )

    companion object {
        const val KEY = "key_weather_bg"

        /** The chosen background's weather code, 0 for the page's weather. */
        fun selectedBg(): Int = AppPrefs.prefs.getInt(KEY, 0)
    }
}
