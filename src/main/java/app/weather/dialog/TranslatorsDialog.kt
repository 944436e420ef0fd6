/*
 * Gives BaseDialog a single binding inflated at construction and fills it in. Both buttons get the
 * same listener kind. setupWebView sets the title and lists the language entry names after the
 * first, with one plain padded TextView per row.
 */
package app.weather.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.weather.ui.activity.AboutActivity
import bz.zaa.weather.databinding.DialogSettingsTranslatorsBinding
import bz.zaa.weather.lib.dialog.BaseDialog
import pro.caltalio.miweather8.R

/** Lists the languages the app is translated into (the language setting's entries but "System"). */
class TranslatorsDialog(activity: AboutActivity) : BaseDialog(activity, 0.9f) {

    private val binding = DialogSettingsTranslatorsBinding.inflate(LayoutInflater.from(activity))

    /**
     * Returns the same instance on every call, so the listeners and the list set up later act on
     * the views returned here.
     */
    override fun createBinding(): ViewBinding = binding

    override fun setListeners() {
        binding.closeButton.setOnClickListener(MultiActionClickListener(this, 1))
        binding.okButton.setOnClickListener(MultiActionClickListener(this, 1))
    }

    override fun setupWebView() {
        binding.titleView.setText(R.string.about_translators)
        // drop(1) leaves out the first entry. An array with one entry or none gives an empty list
        // and no rows.
        val lines = context.resources.getStringArray(R.array.app_language_entries).drop(1)
        binding.translatorsList.layoutManager = LinearLayoutManager(context)
        binding.translatorsList.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // The padding is 8 pixels above and below. It is not scaled by screen density.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(0, 8, 0, 8) }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = lines[position]
            }

            override fun getItemCount(): Int = lines.size
        }
    }
}
