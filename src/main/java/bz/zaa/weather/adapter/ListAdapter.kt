/*
 * Backs a BaseAdapter list with a fixed array of menu items, each drawn as a built-in one-line
 * text row with its icon at the start.
 */
package bz.zaa.weather.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/** The rows of home's menu popup; a row's id is its item's [MenuItem.actionId]. */
class ListAdapter(private val items: Array<MenuItem>) : BaseAdapter() {

    class MenuItem(val actionId: Int, val title: String, val iconRes: Int)

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = items[position].actionId.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused and only retitled. The cast holds because the root of
        // simple_list_item_1 is a TextView.
        val view = (convertView ?: LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)) as TextView
        val item = items[position]
        view.text = item.title
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0)
        // 12 dp of padding between icon and text is converted to pixels: at density 2.0 that is 24
        // px.
        view.compoundDrawablePadding = (12 * parent.resources.displayMetrics.density).toInt()
        return view
    }
}
