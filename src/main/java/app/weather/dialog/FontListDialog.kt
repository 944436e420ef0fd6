/*
 * Builds everything in its initializer: the adapter with the saved font checked, a text watcher
 * that refilters on each edit, and the two buttons. FontListAdapter keeps all fonts and the
 * filtered list it shows. Its selectedPosition indexes the full list, so the check follows a font
 * through filtering, and taps reach FontItemClickListener with the name and full-list index.
 */
package app.weather.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.weather.widget.WidgetPrefs
import bz.zaa.weather.databinding.DialogFontsListBinding
import bz.zaa.weather.databinding.ItemChoiceBinding
import pro.caltalio.miweather8.R
import unnamed.FontManager

/**
 * Lists the fonts, each in its own typeface, with a search box; the one picked is the font of the
 * widget's [item] (saved by [FontItemClickListener] for [widgetId]).
 */
class FontListDialog(context: Context, val widgetId: Int, item: String) : AppCompatDialog(context) {

    val binding: DialogFontsListBinding

    init {
        binding = DialogFontsListBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        binding.titleView.setText(R.string.widget_config_choose_font)
        binding.searchInput.setHint(R.string.widget_config_search_font)
        binding.messageView.setText(R.string.widget_config_no_fonts)
        // Fetched once; the search only filters this list.
        val names = FontManager.getFontNames().toList()
        val adapter = FontListAdapter(this, item, names).apply {
            // -1 when the saved font is not in the list, so no row is checked.
            selectedPosition = names.indexOf(WidgetPrefs.getFontFamily(item, widgetId))
        }
        binding.fontList.layoutManager = LinearLayoutManager(context)
        binding.fontList.setEmptyView(binding.messageView)
        binding.fontList.adapter = adapter
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit; a null or empty text gives an empty query, which every name
            // contains, so the full list returns.
            override fun afterTextChanged(s: Editable?) = adapter.filter(s?.toString().orEmpty())
        })
        binding.negativeButton.setOnClickListener(DialogButtonClickListener(this, 0))
        binding.positiveButton.setOnClickListener(DialogButtonClickListener(this, 0))
    }

    class FontListAdapter(private val dialog: FontListDialog, val fontItem: String, private val fonts: List<String>) :
        RecyclerView.Adapter<FontListAdapter.ViewHolder>() {

        var selectedPosition = -1
        private var shown: List<String> = fonts

        class ViewHolder(val binding: ItemChoiceBinding) : RecyclerView.ViewHolder(binding.root)

        /** Shows the fonts whose names contain [query]. */
        fun filter(query: String) {
            /**
             * Case-insensitive substring match over the full list, keeping its order.
             */
            shown = fonts.filter { it.contains(query, ignoreCase = true) }
            /**
             * The whole list is refreshed because any row may appear or vanish.
             */
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemChoiceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = shown.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val name = shown[position]
            // Maps the shown row back to its full-list index. With fonts X, Ya, Yb and Yb saved
            // (2), the query y shows Ya and Yb; Yb sits at shown row 1 but still gets index 2, so
            // it stays checked. A duplicated name gets its first index.
            val index = fonts.indexOf(name)
            holder.binding.itemIcon.visibility = View.GONE
            // FontManager.DEFAULT is shown by the localized default-font label, other names as
            // they are.
            holder.binding.itemTitle.text = if (name == FontManager.DEFAULT)
                holder.itemView.context.getString(R.string.widget_config_default_font) else name
            holder.binding.itemTitle.typeface = FontManager.getTypeface(name)
            holder.binding.radioButton.isChecked = index == selectedPosition
            holder.binding.root.setOnClickListener(FontItemClickListener(this, dialog, name, index, holder))
        }
    }
}
