/*
 * Binds a list of remote messages to RecyclerView rows, one row per message, in list order. Each
 * ViewHolder looks up its title and message views once, when it is created, and onBindViewHolder
 * only fills them in.
 */
package app.weather.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bz.zaa.weather.bean.RemoteMessage
import pro.caltalio.miweather8.R

/** One row per remote message: its title (hidden when it has none) over its text. */
class RemoteMessagesAdapter(private val messages: List<RemoteMessage>) :
    RecyclerView.Adapter<RemoteMessagesAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val message: TextView = view.findViewById(R.id.tv_message)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_remote_message, parent, false))

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val msg = messages[position]
        holder.title.text = msg.title
        // A null, empty or blank title hides the title view. Visibility is set on every bind
        // because rows are reused, and a hidden title must show again for the next message.
        holder.title.visibility = if (msg.title.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.message.text = msg.message
    }
}
