/*
 * Builds one row per donation product id. The rows start with fallback amounts and disabled
 * buttons. Checkout then starts and loads the in-app inventory, refilling the skus and purchased
 * sets, and the adapter rebinds. A row's button is enabled only when its sku was listed. The
 * activity forwards its results to the checkout and stops the checkout when it is destroyed.
 */
package app.weather.ui.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.billing.BillingConfig
import bz.zaa.weather.databinding.ActivityDonateBinding
import bz.zaa.weather.databinding.ItemDonationBinding
import bz.zaa.weather.ui.base.BaseActivity
import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.ProductTypes
import org.solovyev.android.checkout.Sku
import pro.caltalio.miweather8.R

/**
 * Donations through the store: one row per donation product. A row's button buys it through
 * DonatePurchaseListener once the store has listed the product; without a store nothing can be
 * bought.
 */
class DonateActivity : BaseActivity<ActivityDonateBinding>() {

    var activityCheckout: ActivityCheckout? = null
    /**
     * Only BillingConfig's ids that contain "_donate_" are kept, in their order, which is the row
     * order and the item count.
     */
    private val donationIds = BillingConfig.getProductIds().filter { it.contains("_donate_") }
    /**
     * Has an id only after the inventory listed it; a missing id leaves that row's button
     * disabled.
     */
    private val skus = HashMap<String, Sku>()
    private val purchased = HashSet<String>()

    override fun createBinding(): ActivityDonateBinding = ActivityDonateBinding.inflate(layoutInflater)

    override fun initViews() {
        setToolbarTitle(getString(R.string.prefs_donate))
        binding.rvDonations.layoutManager = LinearLayoutManager(this)
        binding.rvDonations.adapter = DonationsAdapter()
    }

    override fun initData() {
        // Checkout is started before the inventory is loaded, and it is stopped in onDestroy.
        activityCheckout = Checkout.forActivity(this, WeatherApp.checkoutHolder.checkout).apply {
            start()
            // One request asks for all purchases and for the in-app skus of the donation ids.
            loadInventory(Inventory.Request.create().loadAllPurchases().loadSkus(ProductTypes.IN_APP, donationIds)) { products ->
                val product = products.get(ProductTypes.IN_APP)
                // Both sets are emptied before they are refilled, so a repeated callback keeps no
                // stale entries.
                skus.clear()
                purchased.clear()
                if (product.supported) {
                    for (id in donationIds) {
                        product.getSku(id)?.let { skus[id] = it }
                        if (product.isPurchased(id)) purchased.add(id)
                    }
                    binding.tvDonateStatus.setText(R.string.donate_intro)
                } else {
                    // When in-app billing is unsupported, skus stays empty, so every row's button
                    // is disabled after the rebind.
                    binding.tvDonateStatus.setText(R.string.donate_store_unavailable)
                }
                binding.rvDonations.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ActivityCheckout needs the result forwarded to finish a purchase flow it started.
        activityCheckout?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        activityCheckout?.stop()
        super.onDestroy()
    }

    private inner class DonationsAdapter : RecyclerView.Adapter<DonationsAdapter.ViewHolder>() {
        inner class ViewHolder(val item: ItemDonationBinding) : RecyclerView.ViewHolder(item.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemDonationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val id = donationIds[position]
            val sku = skus[id]
            /**
             * Without a listed sku, the amount is the text after the id's last underscore: an id
             * like "x_donate_5" fills "5" into donate_amount.
             */
            holder.item.amountView.text = sku?.price ?: getString(R.string.donate_amount, id.substringAfterLast('_'))
            holder.item.descView.setText(if (id in purchased) R.string.donate_thanks else R.string.donate_desc)
            // Only a product the store has listed can be bought.
            holder.item.donateButton.isEnabled = sku != null
            holder.item.donateButton.setOnClickListener {
                // whenReady runs the listener once billing is ready; the sku is the one captured
                // when the row was bound.
                if (sku != null) activityCheckout?.whenReady(DonatePurchaseListener(sku, this@DonateActivity))
            }
        }

        override fun getItemCount(): Int = donationIds.size
    }
}
