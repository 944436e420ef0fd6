package unnamed;

import org.solovyev.android.checkout.Inventory.Product;
import org.solovyev.android.checkout.Inventory.Products;
import org.solovyev.android.checkout.Inventory.Request;

import java.util.List;

/**
 * The in-app purchase query of the Checkout library: what to load ({@link Builder}), who is told
 * ({@link Listener}), and what came back ({@link Inventory}, {@link Purchase}).
 */
public class BillingClient {

    /** Which purchases and products to load. */
    public static class Builder {
        public final Request request = Request.create();

        public static Builder create() {
            return new Builder();
        }

        public Builder queryPurchases() {
            request.loadAllPurchases();
            return this;
        }

        public Builder addSkus(String type, List<String> skus) {
            request.loadSkus(type, skus);
            return this;
        }
    }

    public interface Listener {
        void onInventoryLoaded(Inventory inventory);
    }

    /** The loaded products by type; none without a store connection. */
    public static class Inventory {
        public final Products products;

        public Inventory(Products products) {
            this.products = products;
        }

        public Purchase getPurchases(String type) {
            return new Purchase(products == null ? null : products.get(type));
        }
    }

    /** The purchases of one product type; success is false when billing does not support it or there is no store. */
    public static class Purchase {
        public final Product product;
        public final boolean success;

        public Purchase(Product product) {
            this.product = product;
            this.success = product != null && product.supported;
        }

        public boolean hasSku(String sku) {
            return product != null && product.isPurchased(sku);
        }
    }
}
