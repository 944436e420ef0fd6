package unnamed;

import android.app.Activity;
import android.content.Intent;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;

/**
 * An activity's connection to the store through the Checkout library; without billing (no public
 * key) there is no connection and nothing is bought.
 */
public class BillingHelper {
    public final ActivityCheckout checkout;

    public BillingHelper(Activity activity, Billing billing) {
        checkout = billing == null ? null : Checkout.forActivity(activity, billing);
    }

    public void start() {
        if (checkout != null) {
            checkout.start();
        }
    }

    public void dispose() {
        if (checkout != null) {
            checkout.stop();
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return checkout != null && checkout.onActivityResult(requestCode, resultCode, data);
    }
}
