/* Stand-in for the RevenueCat SDK (not served): a completed purchase. */
package com.revenuecat.purchases.models;

import java.util.List;

public class StoreTransaction {
    private final String orderId;
    private final List<String> skus;

    public StoreTransaction(String orderId, List<String> skus) {
        this.orderId = orderId;
        this.skus = skus;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getSkus() {
        return skus;
    }
}
