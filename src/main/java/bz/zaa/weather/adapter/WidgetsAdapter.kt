/*
 * Lists widget ids paired with their provider info in a RecyclerView, one item_widget row each,
 * and passes row taps to onItemClick.
 */
package bz.zaa.weather.adapter

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pro.caltalio.miweather8.R

/** One row per placed widget: its provider's label and its id; a tap reports the row. */
class WidgetsAdapter(
    private val context: Context,
    private val widgets: ArrayList<Pair<Int, AppWidgetProviderInfo>>
) : RecyclerView.Adapter<WidgetsAdapter.ViewHolder>() {

    var onItemClick: ((Int) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_widget_name)
        val widgetId: TextView = view.findViewById(R.id.tv_widget_id)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_widget, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val widget = widgets[position]
        // The label comes from the provider info through the package manager. Two widgets of the
        // same provider therefore show the same name and differ only by id.
        holder.name.text = widget.second.loadLabel(context.packageManager)
        holder.widgetId.text = context.getString(R.string.widgets_item_id, widget.first)
        // bindingAdapterPosition is read when the tap happens, so the reported index follows later
        // moves. If onItemClick is null, taps do nothing.
        holder.itemView.setOnClickListener { onItemClick?.invoke(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = widgets.size
}
