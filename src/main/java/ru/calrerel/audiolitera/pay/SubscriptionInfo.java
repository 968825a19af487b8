/*
 * Fetches the store details of one subscription type and hands them to a listener. Each request
 * runs on its own application checkout built on the shared Billing, and a new request or
 * cancelRequest stops the one before it.
 */
package ru.calrerel.audiolitera.pay;

import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Sku;

/**
 * The store details (price) of one subscription.
 */
public class SubscriptionInfo {

    public interface SubscriptionListener {
        void onDetailsLoaded(Sku sku);
    }

    /**
     * Fixed per instance; its sku is the only product that is requested.
     */
    private final PayManager.SubscribeType type;
    private Checkout checkout;

    public SubscriptionInfo(PayManager.SubscribeType type) {
        this.type = type;
    }

    /**
     * The listener is told only when the store knows the subscription.
     */
    public void requestDetails(final SubscriptionListener listener) {
        // Stopping the earlier checkout first keeps at most one request running for this
        // subscription.
        cancelRequest();
        checkout = Checkout.forApplication(PayManager.getInstance().getBilling());
        checkout.start();
        checkout.loadInventory(Inventory.Request.create().loadSkus(ProductTypes.SUBSCRIPTION, type.getSku()), new Inventory.Callback() {
            @Override
            public void onLoaded(Inventory.Products products) {
                Sku sku = products.get(ProductTypes.SUBSCRIPTION).getSku(type.getSku());
                if (sku != null) {
                    listener.onDetailsLoaded(sku);
                }
            }
        });
    }

    public void cancelRequest() {
        if (checkout != null) {
            checkout.stop();
            checkout = null;
        }
    }
}
