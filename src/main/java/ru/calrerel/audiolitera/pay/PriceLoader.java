package ru.calrerel.audiolitera.pay;

import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Sku;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the store prices of books for the listeners added since the last release; each listener
 * names its product id and gets its price once the store answers.
 */
public class PriceLoader {

    public interface PriceListener {
        String getSku();

        /**
         * priceCategoryName is the store product type of the price.
         */
        void onPriceLoaded(Sku product, String priceCategoryName);
    }

    private final List<PriceListener> listeners = new ArrayList<>();
    private Checkout checkout;

    public void addPriceListener(PriceListener listener) {
        listeners.add(listener);
    }

    public void loadPrices() {
        // With no listeners no store request is made.
        if (listeners.isEmpty()) {
            return;
        }
        // A copy taken now. Listeners added after this call wait for the next loadPrices.
        final List<PriceListener> waiting = new ArrayList<>(listeners);
        List<String> skus = new ArrayList<>();
        for (PriceListener listener : waiting) {
            // Null ids are left out and each id is asked for once. Two listeners with the same id
            // both receive the price.
            if (listener.getSku() != null && !skus.contains(listener.getSku())) {
                skus.add(listener.getSku());
            }
        }
        // One Checkout serves every load until release.
        if (checkout == null) {
            checkout = Checkout.forApplication(PayManager.getInstance().getBilling());
            checkout.start();
        }
        checkout.loadInventory(Inventory.Request.create().loadSkus(ProductTypes.IN_APP, skus), new Inventory.Callback() {
            @Override
            public void onLoaded(Inventory.Products products) {
                Inventory.Product product = products.get(ProductTypes.IN_APP);
                for (PriceListener listener : waiting) {
                    // A listener whose id is null or unknown to the store is never called.
                    Sku sku = listener.getSku() == null ? null : product.getSku(listener.getSku());
                    if (sku != null) {
                        listener.onPriceLoaded(sku, ProductTypes.IN_APP);
                    }
                }
            }
        });
    }

    /**
     * Drops the listeners and cancels a load still running.
     */
    public void release() {
        listeners.clear();
        if (checkout != null) {
            checkout.stop();
            checkout = null;
        }
    }
}
