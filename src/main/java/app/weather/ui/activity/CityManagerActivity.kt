/*
 * Keeps two lists and one recycler for each. The search results come from the view model and are
 * shown only while there are results. The saved cities live in vSwipeGirl. Tapping a result writes
 * it to the view model's selectedCity, and the observers registered in bindListeners react to
 * that. Swiping or dragging a saved row changes the cities list in place, and saveChanges then
 * stores the whole list again.
 */
package app.weather.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.databinding.ActivityCityManagerBinding
import bz.zaa.weather.ui.activity.vm.CityManagerViewModel
import bz.zaa.weather.ui.base.BaseVmActivity
import bz.zaa.weather.view.SwipeDeleteRecyclerView
import pro.caltalio.miweather8.R
import java.util.Collections

/**
 * City manager: searches cities by name, adds the one picked from the results, and keeps the
 * saved cities, which are swiped away to delete them and dragged to reorder them.
 */
class CityManagerActivity : BaseVmActivity<CityManagerViewModel, ActivityCityManagerBinding>() {

    /**
     * The adapter holds this same list object, so it is only changed in place and the adapter is
     * then notified. resultList() hands out the object itself, so callers that change it must
     * notify the adapter.
     */
    private val results = arrayListOf<CityBean>()
    /**
     * Backs cityAdapter, and its indices are the positions the swipe callback reports, so the list
     * and the adapter must change together.
     */
    private val cities = arrayListOf<CityBean>()
    var adapter: CityAdapter? = null
    var cityAdapter: CityAdapter? = null

    /** Opened from the splash: the first city added goes on to home at once. */
    var fastClose = false
    /**
     * Set in setupViews; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var itemTouchCallback: SwipeDeleteRecyclerView.Callback
    private var loading: AlertDialog? = null

    override fun createBinding(): ActivityCityManagerBinding = ActivityCityManagerBinding.inflate(layoutInflater)

    override fun handleIntent(intent: Intent?) {
        // A missing intent or a missing extra both give false.
        fastClose = intent?.getBooleanExtra("fromSplash", false) ?: false
    }

    override fun setupViews() {
        adapter = CityAdapter(results) { viewModel.selectedCity.value = it }
        binding.cityRecycler.layoutManager = LinearLayoutManager(this)
        binding.cityRecycler.adapter = adapter
        // The result list starts hidden; the clear button hides it again.
        binding.cityRecycler.visibility = View.GONE
        // A null click gives saved rows no click listener; they are only swiped or dragged.
        cityAdapter = CityAdapter(cities, null)
        binding.vSwipeGirl.layoutManager = LinearLayoutManager(this)
        binding.vSwipeGirl.adapter = cityAdapter
        itemTouchCallback = object : SwipeDeleteRecyclerView.Callback {
            override fun onSwiped(position: Int) {
                // The item is removed before notifying at the same position, so the adapter's
                // indices match the list; the saved list is then stored without it.
                cities.removeAt(position)
                cityAdapter?.notifyItemRemoved(position)
                saveChanges()
            }

            override fun onMoved(from: Int, to: Int) {
                // Collections.swap exchanges only the two items: for [A, B, C], onMoved(0, 1)
                // gives [B, A, C], and the adapter animates the same move.
                Collections.swap(cities, from, to)
                cityAdapter?.notifyItemMoved(from, to)
                saveChanges()
            }
        }
        binding.vSwipeGirl.setCallback(itemTouchCallback)
    }

    override fun bindListeners() {
        viewModel.netState.observe(this, ActivityObserver(this, 0))
        viewModel.cityResults.observe(this, CityManagerObserver(this, 1))
        viewModel.selectedCity.observe(this, CityManagerObserver(this, 0))
        viewModel.cities.observe(this, CityManagerResultObserver(this, 0))
        viewModel.cityAdded.observe(this, CityManagerResultObserver(this, 1))
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null text becomes an empty string and is then trimmed. For " a " the keyword
                // is "a", which is too short to search; "ab" starts a search. Every edit from two
                // characters on searches again.
                val keyword = s?.toString()?.trim().orEmpty()
                if (keyword.length >= 2) {
                    viewModel.searchCity(keyword)
                }
            }
        })
        binding.clearButton.setOnClickListener {
            // setText("") runs afterTextChanged with an empty keyword, which is below two
            // characters, so clearing starts no search.
            binding.searchInput.setText("")
            results.clear()
            adapter?.notifyDataSetChanged()
            binding.cityRecycler.visibility = View.GONE
        }
    }

    override fun setupData() {
        refreshList()
    }

    fun resultList(): MutableList<CityBean> = results

    fun cityList(): MutableList<CityBean> = cities

    /** Shows or hides the waiting dialog with [message], or a plain "wait" without one. */
    fun showLoading(show: Boolean, message: String?) {
        if (show) {
            // The dialog is built once and reused. It cannot be cancelled, so only
            // showLoading(false) or onDestroy removes it.
            if (loading == null) {
                loading = AlertDialog.Builder(this).setCancelable(false).create()
            }
            loading?.setMessage(message ?: getString(R.string.wait))
            loading?.show()
        } else {
            // Hiding before anything was shown does nothing, because loading is still null.
            loading?.dismiss()
        }
    }

    /** Reads the saved cities again, e.g. once the location permission was answered. */
    fun reload() = refreshList()

    fun refreshList() = viewModel.loadCities()

    /** Stores the saved list as it now stands: order and deletions. */
    fun saveChanges() = viewModel.saveCities(cities)

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy, so its window does not outlive the
        // activity.
        loading?.dismiss()
        super.onDestroy()
    }

    /** Rows of cities: the name, then the area and country; [onClick] gets the tapped city. */
    class CityAdapter(
        private val items: List<CityBean>,
        private val onClick: ((CityBean) -> Unit)?
    ) : RecyclerView.Adapter<CityAdapter.Holder>() {

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(android.R.id.text1)
            val area: TextView = view.findViewById(android.R.id.text2)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val city = items[position]
            holder.name.text = city.name
            // Empty parts and parts equal to the name are dropped. For name "Paris", locality
            // "Paris", empty countryName and countryCode "FR", the row shows "FR". For locality
            // "Île-de-France" and countryName "France", it shows "Île-de-France, France".
            holder.area.text = listOf(city.locality, city.countryName.ifEmpty { city.countryCode })
                .filter { it.isNotEmpty() && it != city.name }.joinToString(", ")
            // With no onClick the listener is set to null, which also clears a listener left on a
            // recycled row.
            holder.itemView.setOnClickListener(onClick?.let { click -> View.OnClickListener { click(city) } })
        }

        override fun getItemCount(): Int = items.size
    }
}
