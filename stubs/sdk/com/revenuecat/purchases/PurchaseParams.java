/* Stand-in for the RevenueCat SDK (not served): what a purchase() is asked to buy. */
package com.revenuecat.purchases;

import android.app.Activity;

import com.revenuecat.purchases.models.GoogleProrationMode;

public class PurchaseParams {
    final Package aPackage;
    final String oldProductId;

    private PurchaseParams(Builder builder) {
        aPackage = builder.aPackage;
        oldProductId = builder.oldProductId;
    }

    public static class Builder {
        private final Package aPackage;
        private String oldProductId;

        public Builder(Activity activity, Package aPackage) {
            // The activity is dropped here, whereas the RevenueCat SDK uses it to launch the
            // store's purchase flow.
            this.aPackage = aPackage;
        }

        public Builder oldProductId(String oldProductId) {
            this.oldProductId = oldProductId;
            return this;
        }

        /** Without a store the old subscription is simply replaced, whatever the mode. */
        public Builder googleProrationMode(GoogleProrationMode mode) {
            return this;
        }

        public PurchaseParams build() {
            return new PurchaseParams(this);
        }
    }
}
