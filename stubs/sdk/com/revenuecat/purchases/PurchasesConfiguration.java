/* Stand-in for the RevenueCat SDK (not served): the configuration Purchases.configure takes. The
 * context and API key are not needed without a store. */
package com.revenuecat.purchases;

import android.content.Context;

public class PurchasesConfiguration {
    final String appUserID;

    private PurchasesConfiguration(String appUserID) {
        this.appUserID = appUserID;
    }

    public static class Builder {
        private String appUserID;

        public Builder(Context context, String apiKey) {
        }

        public Builder appUserID(String appUserID) {
            this.appUserID = appUserID;
            return this;
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration(appUserID);
        }
    }
}
