/* Stand-in for the RevenueCat SDK (not served): the customer's active subscriptions. */
package com.revenuecat.purchases;

import java.util.Set;

public class CustomerInfo {
    private final Set<String> activeSubscriptions;

    CustomerInfo(Set<String> activeSubscriptions) {
        this.activeSubscriptions = activeSubscriptions;
    }

    public Set<String> getActiveSubscriptions() {
        return activeSubscriptions;
    }
}
