/*
 * Adapts a FeedbackOptions list for a list view. Count and items come straight from options, each
 * row's id is the item's id, and each row shows the item's title string resource.
 */
package bz.zaa.weather.lib.feedback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/** The feedback topics as the rows of a list dialog. */
class FeedbackAdapter(private val context: Context, private val options: FeedbackManager.FeedbackOptions) : BaseAdapter() {

    override fun getCount(): Int = options.size

    override fun getItem(position: Int): FeedbackManager.Item = options[position]

    override fun getItemId(position: Int): Long = options[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses convertView when one is given, otherwise inflates the platform
        // simple_list_item_1. That layout's root is a TextView, which is what the cast below
        // needs.
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
        (view as TextView).setText(options[position].titleRes)
        return view
    }
}
