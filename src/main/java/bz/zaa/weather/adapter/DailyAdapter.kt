/*
 * Binds each Daily to a built-in two-line row: weekday and summary on top. Below is a text bar
 * that places the day's low-to-high range on an 11-cell scale running from minTemp to maxTemp,
 * both set from outside.
 */
package bz.zaa.weather.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.weather.lib.utils.FormatUtils
import bz.zaa.weather.bean.Daily

/**
 * The daily forecast rows: day, condition and the low and high, each day's range placed on the
 * scale [minTemp]..[maxTemp] of the whole list.
 */
class DailyAdapter(private val days: List<Daily>) : RecyclerView.Adapter<DailyAdapter.Holder>() {

    var minTemp = 0
    var maxTemp = 0

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val day: TextView = view.findViewById(android.R.id.text1)
        val range: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val daily = days[position]
        val low = FormatUtils.formatTemperature(daily.temperatureLow)
        val high = FormatUtils.formatTemperature(daily.temperatureHigh)
        holder.day.text = FormatUtils.formatDayOfWeek(daily.timeLocal) + "  " + daily.summary
        // span is kept at 1 or more so that equal bounds do not divide by zero. With minTemp 10,
        // maxTemp 30, low 15 and high 25: from = 5·10/20 = 2 and to = 15·10/20 = 7. That gives 2
        // dots, 6 bars and 3 dots, 11 cells in all.
        val span = (maxTemp - minTemp).coerceAtLeast(1)
        val from = ((daily.temperatureLow.toFloat() - minTemp) * 10 / span).toInt().coerceIn(0, 10)
        // to is clamped to no less than from, so a high below the low still draws one bar.
        val to = ((daily.temperatureHigh.toFloat() - minTemp) * 10 / span).toInt().coerceIn(from, 10)
        holder.range.text = "$low° " + "·".repeat(from) + "━".repeat(to - from + 1) + "·".repeat(10 - to) + " $high°"
    }

    override fun getItemCount(): Int = days.size
}
