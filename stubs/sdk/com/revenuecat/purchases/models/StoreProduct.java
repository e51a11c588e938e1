/* Stand-in for the RevenueCat SDK (not served): a store product, known by its id. */
package com.revenuecat.purchases.models;

public class StoreProduct {
    private final String id;

    public StoreProduct(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
