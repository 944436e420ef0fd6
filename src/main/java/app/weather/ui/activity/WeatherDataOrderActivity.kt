/*
 * Loads the card order once into a list that backs the adapter. Each row's buttons call move with
 * its current position; move swaps two neighbours, stores the order as comma-joined ids and
 * rebinds both rows. Each checkbox's state is read from the preferences at bind time.
 */
package app.weather.ui.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.weather.lib.utils.AppPrefs
import bz.zaa.weather.adapter.ViewVisibilityListener
import bz.zaa.weather.databinding.ActivityWeatherDataOrderBinding
import bz.zaa.weather.databinding.ItemDataViewBinding
import bz.zaa.weather.ui.base.BaseActivity
import common.WeatherViewsStore
import kotlinx.coroutines.launch
import pro.caltalio.miweather8.R
import unnamed.WidgetSettings

/**
 * Order and visibility of the weather page's cards: each row moves its card up or down (stored as
 * the page's card order) and its box shows or hides it (ViewVisibilityListener).
 */
class WeatherDataOrderActivity : BaseActivity<ActivityWeatherDataOrderBinding>() {

    /**
     * Card ids in display order; a row's position indexes this list.
     */
    private val order = ArrayList<Int>()

    override fun createBinding(): ActivityWeatherDataOrderBinding = ActivityWeatherDataOrderBinding.inflate(layoutInflater)

    override fun initViews() {
        setToolbarTitle(getString(R.string.prefs_data_views_order))
        order.addAll(WeatherViewsStore.getViewOrder(this))
        binding.rvDataViews.layoutManager = LinearLayoutManager(this)
        binding.rvDataViews.adapter = DataViewsAdapter()
        lifecycleScope.launch { WeatherDataOrderAdsLoader(this@WeatherDataOrderActivity).load() }
    }

    /** Swaps the cards at [from] and [to] and stores the new order. */
    fun move(from: Int, to: Int) {
        // The first row's up gives to = -1 and the last row's down gives to = size; both are
        // ignored. For [0, 1, 2], a down tap on row 2 calls move(2, 3), and 3 >= 3 returns. from <
        // 0 covers a holder with no position, where bindingAdapterPosition is -1.
        if (from < 0 || to < 0 || to >= order.size) return
        java.util.Collections.swap(order, from, to)
        // For example, [1, 0, 2] is stored as "1,0,2".
        WidgetSettings.setWeatherViewOrder(this, order.joinToString(","))
        binding.rvDataViews.adapter?.notifyItemMoved(from, to)
        // The swapped rows are neighbours, so two rows from the smaller index are exactly the two
        // that changed.
        binding.rvDataViews.adapter?.notifyItemRangeChanged(minOf(from, to), 2)
    }

    private inner class DataViewsAdapter : RecyclerView.Adapter<DataViewsAdapter.ViewHolder>() {
        inner class ViewHolder(val item: ItemDataViewBinding) : RecyclerView.ViewHolder(item.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemDataViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val view = order[position]
            /**
             * The card id indexes the titles array; an id past its end shows the number itself.
             */
            holder.item.tvTitle.text = resources.getStringArray(R.array.data_view_titles).getOrElse(view) { view.toString() }
            // The stored state is shown before the listener is set, so binding writes nothing.
            holder.item.cbVisible.setOnCheckedChangeListener(null)
            /**
             * A card with no stored state counts as visible.
             */
            holder.item.cbVisible.isChecked = AppPrefs.prefs.getBoolean("key_data_views_visibility_$view", true)
            holder.item.cbVisible.setOnCheckedChangeListener(ViewVisibilityListener(view))
            /**
             * The position is read when tapped, not when bound, so after earlier moves it is the
             * row's current one.
             */
            holder.item.btnUp.setOnClickListener { move(holder.bindingAdapterPosition, holder.bindingAdapterPosition - 1) }
            holder.item.btnDown.setOnClickListener { move(holder.bindingAdapterPosition, holder.bindingAdapterPosition + 1) }
        }

        override fun getItemCount(): Int = order.size
    }
}
