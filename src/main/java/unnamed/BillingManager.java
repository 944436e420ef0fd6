package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Inventory;

/**
 * Creates an activity's billing connection and loads its purchases.
 */
public class BillingManager extends BillingHelper {

    public BillingManager(Activity activity, Billing billing) {
        super(activity, billing);
    }

    /** A connection that checks purchases with the app's public key; none without a key. */
    public static BillingManager create(Activity activity, final String publicKey) {
        if (TextUtils.isEmpty(publicKey)) {
            return new BillingManager(activity, null);
        }
        Billing billing = new Billing(activity.getApplicationContext(), new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return publicKey;
            }
        });
        return new BillingManager(activity, billing);
    }

    /** Loads what the builder asks for; the listener hears once it is loaded (at once without a store). */
    public void query(BillingClient.Builder builder, final BillingClient.Listener listener) {
        if (checkout == null) {
            listener.onInventoryLoaded(new BillingClient.Inventory(null));
            return;
        }
        checkout.loadInventory(builder.request, new Inventory.Callback() {
            @Override
            public void onLoaded(Inventory.Products products) {
                listener.onInventoryLoaded(new BillingClient.Inventory(products));
            }
        });
    }
}
