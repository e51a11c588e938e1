/* Stand-in for the RevenueCat SDK (not served): how an upgrade replaces the old subscription. */
package com.revenuecat.purchases.models;

public enum GoogleProrationMode {
    /**
     * Only this value exists here; the RevenueCat enum has further modes.
     */
    IMMEDIATE_AND_CHARGE_FULL_PRICE
}
