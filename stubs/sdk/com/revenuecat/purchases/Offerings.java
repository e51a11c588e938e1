/* Stand-in for the RevenueCat SDK (not served): the offerings getOfferings answers with. */
package com.revenuecat.purchases;

public class Offerings {
    private final Offering current;

    Offerings(Offering current) {
        this.current = current;
    }

    public Offering getCurrent() {
        return current;
    }
}
