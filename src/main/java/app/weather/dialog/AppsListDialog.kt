/*
 * Builds, in its initializer, a RecyclerView of the launcher activities sorted by label and checks
 * the one saved for the widget region. AppsListAdapter binds each row's label, icon and check
 * state and passes each tap, with its position and holder, to AppItemClickListener.
 */
package app.weather.dialog

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.weather.widget.WidgetPrefs
import bz.zaa.weather.databinding.ItemChoiceBinding
import pro.caltalio.miweather8.R

/**
 * Lists the launcher apps; the one picked is what a tap on the widget's [region] opens
 * (saved by [AppItemClickListener] for [widgetId]).
 */
class AppsListDialog(context: Context, val region: String, val widgetId: Int) : AppCompatDialog(context) {

    init {
        setTitle(R.string.widget_config_choose_app)
        val pm = context.packageManager
        // Lowercasing sorts the labels without regard to case.
        val apps = pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .sortedBy { it.loadLabel(pm).toString().lowercase() }
        // Null when nothing is saved for this region and widget, or when the saved intent names no
        // component.
        val chosen = WidgetPrefs.getWidgetClickIntent(region, widgetId)?.component
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = AppsListAdapter(this, apps).apply {
            // Package and class must both match; with nothing saved, or a saved app no longer
            // among the launcher apps, indexOfFirst gives -1 and no row is checked.
            selectedPosition = apps.indexOfFirst { it.activityInfo.packageName == chosen?.packageName && it.activityInfo.name == chosen?.className }
        }
        setContentView(list)
    }

    class AppsListAdapter(private val dialog: AppsListDialog, private val apps: List<ResolveInfo>) :
        RecyclerView.Adapter<AppsListAdapter.ViewHolder>() {

        var selectedPosition = -1

        class ViewHolder(val binding: ItemChoiceBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemChoiceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = apps.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val info = apps[position]
            val pm = holder.itemView.context.packageManager
            holder.binding.itemTitle.text = info.loadLabel(pm)
            holder.binding.itemIcon.setImageDrawable(info.loadIcon(pm))
            // Set on every bind, so a recycled holder does not keep an earlier row's check.
            holder.binding.radioButton.isChecked = position == selectedPosition
            // A new listener per bind carries the position the row had at bind time.
            holder.binding.root.setOnClickListener(AppItemClickListener(info, this, position, holder, dialog))
        }
    }
}
