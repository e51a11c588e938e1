/* Stand-in for the RevenueCat SDK (not served at a version with the 6.x calls): no store and no
 * network, so it answers unpaid. Offerings come from the small product list below; a purchase fails
 * with a PurchasesError unless a test called completeNextPurchaseForTest first. Callbacks run at once. */
package com.revenuecat.purchases;

import android.util.Log;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Purchases {
    // Kotlin callers read these as Purchases.isConfigured and Purchases.sharedInstance.
    public static boolean isConfigured;
    public static Purchases sharedInstance;

    private static final String[] PRODUCT_IDS = {
            "at.volnews.v_plus_monthly_regular:p1m",
            "at.volnews.v_plus_monthly_action:p1m",
            "at.volnews.v_plus_premium_monthly_regular:p1m"};
    // Active subscriptions per app user id, for this process only.
    private static final Map<String, Set<String>> SUBSCRIPTIONS = new HashMap<>();
    private static boolean debugLogs;
    private static String nextOrderIdForTest;

    private final PurchasesConfiguration configuration;
    private final Map<String, String> attributes = new HashMap<>();

    private Purchases(PurchasesConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Test hook: the next purchase() completes with this order id instead of failing. */
    public static void completeNextPurchaseForTest(String orderId) {
        nextOrderIdForTest = orderId;
    }

    public static void setDebugLogsEnabled(boolean enabled) {
        debugLogs = enabled;
    }

    public static Purchases configure(PurchasesConfiguration configuration) {
        sharedInstance = new Purchases(configuration);
        isConfigured = true;
        log("configured for " + configuration.appUserID);
        return sharedInstance;
    }

    public static boolean isConfigured() {
        return isConfigured;
    }

    public static Purchases getSharedInstance() {
        if (sharedInstance == null) throw new IllegalStateException("Purchases is not configured");
        return sharedInstance;
    }

    public void syncPurchases() {
        // Nothing is sent anywhere here, whereas the RevenueCat SDK sends the store's purchases to
        // its backend.
        log("sync: no store purchases to sync");
    }

    public void setAttributes(Map<String, String> attributes) {
        // Attributes are only merged and logged here; the RevenueCat SDK also sends them to its
        // backend.
        this.attributes.putAll(attributes);
        log("attributes " + this.attributes);
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        // The offering is always built from PRODUCT_IDS here, not fetched from the RevenueCat
        // backend.
        List<Package> packages = new ArrayList<>();
        for (String id : PRODUCT_IDS) packages.add(new Package(new StoreProduct(id)));
        callback.onReceived(new Offerings(new Offering(packages)));
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        callback.onReceived(new CustomerInfo(new LinkedHashSet<>(subscriptions())));
    }

    public void purchase(PurchaseParams params, PurchaseCallback callback) {
        String orderId = nextOrderIdForTest;
        nextOrderIdForTest = null;
        if (orderId == null) {
            log("purchase failed: no store");
            callback.onError(new PurchasesError("No store available, the purchase cannot complete"), false);
            return;
        }
        String sku = params.aPackage.getProduct().getId();
        Set<String> active = subscriptions();
        if (params.oldProductId != null) {
            active.removeIf(s -> s.equals(params.oldProductId) || s.startsWith(params.oldProductId + ":"));
        }
        active.add(sku);
        List<String> skus = new ArrayList<>();
        skus.add(sku);
        callback.onCompleted(new StoreTransaction(orderId, skus), new CustomerInfo(new LinkedHashSet<>(active)));
    }

    private Set<String> subscriptions() {
        // A null user id is keyed as "null", so every anonymous configuration shares one set; the
        // RevenueCat SDK generates a distinct anonymous id instead.
        String user = String.valueOf(configuration.appUserID);
        Set<String> set = SUBSCRIPTIONS.get(user);
        if (set == null) {
            set = new LinkedHashSet<>();
            SUBSCRIPTIONS.put(user, set);
        }
        return set;
    }

    private static void log(String message) {
        if (debugLogs) Log.d("Purchases", message);
    }
}
