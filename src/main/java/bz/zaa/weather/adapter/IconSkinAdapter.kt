package bz.zaa.weather.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.weather.lib.utils.AppPrefs
import bz.zaa.weather.bean.IconsSkin
import bz.zaa.weather.databinding.ItemIconSkinBinding

/**
 * The skins as a grid of named swatches; the skin in use is framed. A tap reports the position.
 */
class IconSkinAdapter(private val context: Context, private val skins: List<IconsSkin>) :
    RecyclerView.Adapter<IconSkinAdapter.ViewHolder>() {

    var onItemClick: ((Int) -> Unit)? = null

    class ViewHolder(val binding: ItemIconSkinBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemIconSkinBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val skin = skins[position]
        holder.binding.titleView.text = skin.skinName
        // A swatch whose hue follows the skin id stands in for the skin's preview.
        holder.binding.previewView.setBackgroundColor(Color.HSVToColor(floatArrayOf((skin.id * 47 % 360).toFloat(), 0.6f, 0.9f)))
        holder.binding.iconContainer.setBackgroundColor(if (skin.id == AppPrefs.getIconsSkinId()) 0xFF1E88E5.toInt() else Color.TRANSPARENT)
        holder.binding.root.setOnClickListener { onItemClick?.invoke(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = skins.size
}
