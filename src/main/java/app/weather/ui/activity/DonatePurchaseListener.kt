/*
 * Waits for Checkout billing to report ready, then buys [checkout] through the donate activity's
 * purchase flow.
 */
package app.weather.ui.activity

import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Sku

/**
 * Starts the purchase of [checkout] once billing is ready.
 */
class DonatePurchaseListener(val checkout: Sku, val activity: DonateActivity) : Checkout.EmptyListener() {

	override fun onReady(requests: BillingRequests) {
		// activityCheckout must be set before onReady runs.
		requests.purchase(
			this.checkout,
			null,
			this.activity.activityCheckout!!.getPurchaseFlow(51966)
		)
	}

}
