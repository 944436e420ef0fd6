/*
 * Checks that billing with an empty key and no store reports a failed purchase query, so the
 * ad-free item never counts as bought.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Without a store nothing counts as bought, so ads stay on. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @Test
    public void withoutAStoreNothingIsBought() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The empty second argument leaves the manager with no key.
        BillingManager billing = BillingManager.create(activity, "");
        billing.start();
        final BillingClient.Purchase[] result = new BillingClient.Purchase[1];
        billing.query(BillingClient.Builder.create().queryPurchases().addSkus("inapp", InAppSkus.getAll()),
                new BillingClient.Listener() {
                    @Override
                    public void onInventoryLoaded(BillingClient.Inventory inventory) {
                        result[0] = inventory.getPurchases("inapp");
                    }
                });
        // The listener must have run before query returned, since the result is read straight
        // after.
        assertNotNull(result[0]);
        // The query reports failure rather than an empty success.
        assertFalse(result[0].success);
        assertFalse(result[0].hasSku("pro.caltalio.miweather8_inapp_adfree"));
        billing.dispose();
    }
}
