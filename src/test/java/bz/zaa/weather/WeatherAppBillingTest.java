/*
 * Starts a Checkout on the app's billing object and loads every purchase and the in-app SKUs from
 * BillingConfig while no store service is present. The callback stores the products in an
 * AtomicReference. Because it arrives asynchronously, the loop idles the main looper and sleeps
 * 100 ms up to 300 times, about 30 seconds in all. The in-app product must then be reported as
 * unsupported and not purchased.
 */
package bz.zaa.weather;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;

import bz.zaa.weather.billing.BillingConfig;

@RunWith(RobolectricTestRunner.class)
public class WeatherAppBillingTest {

    @Test
    public void billingWithoutAStoreReportsNothingBought() throws Exception {
        Checkout checkout = Checkout.forApplication(WeatherApp.Companion.getBilling());
        checkout.start();
        AtomicReference<Inventory.Products> loaded = new AtomicReference<>();
        checkout.loadInventory(Inventory.Request.create().loadAllPurchases()
                .loadSkus(ProductTypes.IN_APP, BillingConfig.inAppSkus()), loaded::set);
        for (int i = 0; i < 300 && loaded.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }

        // Null here means the callback did not arrive within the wait.
        assertNotNull(loaded.get());
        Inventory.Product inApp = loaded.get().get(ProductTypes.IN_APP);
        assertFalse(inApp.supported);
        assertFalse(inApp.isPurchased("pro.caltalio.miweather8_inapp_adfree"));
    }
}
