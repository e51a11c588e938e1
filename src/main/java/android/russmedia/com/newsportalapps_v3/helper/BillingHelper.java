/*
 * Keeps one shared helper for Google Play subscriptions. It connects the billing client, fetches
 * subscription details, checks purchase history for earlier v_plus purchases, and reports
 * purchases and acknowledgements to a single listener. The work runs as a chain of callbacks:
 * addSKUs or startGooglePlayBilling builds the client and connects, onBillingSetupFinished
 * requests details, onSkuDetailsResponse stores them and queries history, and
 * onPurchaseHistoryResponse sets intro eligibility and notifies the ready listener. SKUs and
 * campaign ids from the JSON are kept apart from the subscription details, which are used for
 * prices, launching purchases and getPianoInfo. Each listener is a single slot, so setting one
 * replaces the previous one.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.app.Activity;
import android.content.Context;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple wrapper for in-app purchases.
 */
public class BillingHelper    implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, AcknowledgePurchaseResponseListener, PurchaseHistoryResponseListener {

    /**
     * Built anew on each call to addSKUs or startGooglePlayBilling; launchBillingFlow,
     * handlePurchase and getProducts expect it to exist already.
     */
    private BillingClient billingClient;

    /**
     * Keys are SKUs from the "android" JSON array; addSKUs stores their values as null.
     */
    private final HashMap<String, SkuDetails> vPlusDetailsMap = new HashMap<>();
    /**
     * The callback in getProducts fills this map with details keyed by SKU; onSkuDetailsResponse
     * only replaces entries whose key is already present.
     */
    private final HashMap<String, SkuDetails> subscriptionDetailMap = new HashMap<>();
    /**
     * Maps a SKU to its "regular" kayak campaign id from the JSON.
     */
    private final HashMap<String, String> vPlusKayakIdsMap = new HashMap<>();
    /**
     * Maps a SKU to its "introductory" kayak campaign id from the JSON.
     */
    private final HashMap<String, String> vPlusIntroKayakIdsMap = new HashMap<>();
    /**
     * Starts true and becomes false once purchase history shows a v_plus subscription; nothing
     * sets it back to true.
     */
    private Boolean vPlusIntroAvailable = true;

    private BillingHelperListener listener;
    private BillingHelperReadyListener readyListener;

    /**
     * Created lazily on the first getInstance call; every caller shares its maps and listeners.
     */
    private static BillingHelper instance;

    public static BillingHelper getInstance() {
        if (instance != null)
            return instance;
        else {
            instance = new BillingHelper ();
            return instance;
        }
    }

    /**
     * Returns null for an unknown SKU; for a known one it reads the intro or regular price from
     * the stored details.
     */
    public String getLocalizedPrice (String sku, boolean intro) {

        if (!vPlusDetailsMap.containsKey(sku))
            return null;

        if (intro)
            return vPlusDetailsMap.get(sku).getIntroductoryPrice();
        else
            return vPlusDetailsMap.get(sku).getPrice();

    }

    /**
     * Reads from the subscription details map, so it returns prices only after getProducts'
     * callback has stored details.
     */
    public String getSubPrice(String sku, boolean intro) {

        if (!subscriptionDetailMap.containsKey(sku))
            return null;

        if (intro)
            return subscriptionDetailMap.get(sku).getIntroductoryPrice();
        else
            return subscriptionDetailMap.get(sku).getPrice();


    }

    /**
     * The intro flag picks which campaign map is read; a SKU without that kind of id gives null.
     */
    public String getKayakId (String sku, boolean intro) {

        if (!intro) {
            if (!vPlusKayakIdsMap.containsKey(sku))
                return null;

            return vPlusKayakIdsMap.get(sku);

        }
        else {
            if (!vPlusIntroKayakIdsMap.containsKey(sku))
                return null;

            return vPlusIntroKayakIdsMap.get(sku);
        }

    }

    public Boolean getIntroStatus() {
        return vPlusIntroAvailable;
    }

    /**
     * Replaces any earlier listener instead of adding to a list.
     */
    public void addListener (BillingHelperListener listener) {

        this.listener = listener;

    }

    public void addReadyListener (BillingHelperReadyListener listener) {
        this.readyListener = listener;
    }

    /**
     * Uses the stored details for subscriptionId, so those details must have arrived before the
     * purchase flow is launched.
     */
    public void launchBillingFlow (Activity activity, String subscriptionId) {

        BillingFlowParams builder = BillingFlowParams.newBuilder().setSkuDetails(subscriptionDetailMap.get(subscriptionId)).build();

        billingClient.launchBillingFlow(activity, builder);

    }

    /**
     * Asks the Purchases library for its offerings, but only when the user is logged in.
     */
    public void addRcSKUs(RMActivity activity) {

        if (User.isUserLoggedin(activity)) {

            Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {

                @Override
                public void onReceived(Offerings offerings) {

                    if (offerings.getCurrent() != null)
                        offerings.getCurrent().getAvailablePackages();

                }

                @Override
                public void onError(PurchasesError error) {

                }
            });

        }

    }

    /**
     * Loads all the SKUs and campaign ids from the given JSON and starts the billing connection.
     * @param jsonData JSON with the Android SKU list and the campaign id mappings
     * @param ctx context for the billing client
     */
    public void addSKUs(String jsonData, Context ctx) {

        // A null string leaves the maps and the billing client unchanged.
        if (jsonData == null)
            return;

        try {

            /**
             * Reset all lists
             */
            this.vPlusDetailsMap.clear();
            this.vPlusKayakIdsMap.clear();
            this.vPlusIntroKayakIdsMap.clear();

            JSONArray products;

            JSONObject root = new JSONObject(jsonData);

            JSONObject campaignJs = null;

            /**
             *  Reading campaign mappings, may be null
             */
            if (!root.isNull("kayak_campaign_id"))
                campaignJs = root.getJSONObject("kayak_campaign_id");

            /**
             * Read the Android SKU list
             */
            if (!root.isNull("android")) {

                products = root.getJSONArray("android");

                for (int i = 0; i < products.length(); i++) {

                    /**
                     * Skip double entries
                     */
                    if (!this.vPlusDetailsMap.containsKey(products.getString(i))) {

                        /**
                         * Add it to our details map
                         */
                        this.vPlusDetailsMap.put(products.getString(i), null);

                        /**
                         * Map the introductory and regular campaign ids of this SKU, if present
                         */
                        if (campaignJs != null) {

                            // A campaign entry must be a JSON object, or a JSONException ends
                            // parsing and the connection below is skipped. Example: "android"
                            // ["a","a"] with campaign {"a":{"regular":"r1","introductory":null}}
                            // gives one details entry, and r1 goes only into the regular map.
                            if (campaignJs.has(products.getString(i))) {

                                Object toCheck = campaignJs.getJSONObject(products.getString(i));

                                if (!((JSONObject)toCheck).isNull("introductory")) {

                                    this.vPlusIntroKayakIdsMap.put(products.getString(i), ((JSONObject)toCheck).getString("introductory"));

                                }

                                if (!((JSONObject)toCheck).isNull("regular")) {

                                    this.vPlusKayakIdsMap.put(products.getString(i), ((JSONObject)toCheck).getString("regular"));

                                }
                            }

                        }

                    }

                }

            }

            // Reached only if all of the JSON parsed; any JSONException above skips both building
            // and connecting.
            billingClient = BillingClient.newBuilder(ctx).setListener(this).enablePendingPurchases().build();

            billingClient.startConnection(this);

        }
        catch (JSONException e) {

            e.printStackTrace();

        }

    }

    /**
     * Connects without loading an SKU list; the setup callback still requests the fixed
     * subscription ids.
     */
    public void startGooglePlayBilling(Context ctx) {

        billingClient = BillingClient.newBuilder(ctx).setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(this);

    }

    public void handlePurchase (Purchase p) {

        // Only purchased purchases that are not yet acknowledged get acknowledged, and pending
        // ones are left alone. The result arrives in onAcknowledgePurchaseResponse.
        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            if (!p.isAcknowledged()) {

                AcknowledgePurchaseParams ackPurchase = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(p.getPurchaseToken())
                        .build();

                billingClient.acknowledgePurchase(ackPurchase,this);

            }

        }

    }

    /**
     * Builds a JSON object keyed by SKU. Each entry holds the intro price, the regular price, the
     * identifier, and showIntroOffer as the string "true" or "false". Null details are skipped, so
     * SKUs whose details have not arrived are left out.
     */
    public String getPianoInfo () {

        JSONObject subs = new JSONObject();

        for (SkuDetails subObj : subscriptionDetailMap.values()) {

            if (subObj == null)
                continue;

            JSONObject sub = new JSONObject();

            // Once the intro offer is no longer available, SKUs containing "_action" are dropped.
            if (!vPlusIntroAvailable && subObj.getSku().contains("_action"))
                continue;

            try {
                sub.put("introPrice", subObj.getIntroductoryPrice());
                String Sku = subObj.getSku();
                // Renames the key and identifier, so "x_premium_m" is stored as
                // "x_plus_premium_m".
                if (Sku.contains("premium")) {
                    Sku = Sku.replace("premium","plus_premium");
                }
                sub.put("identifier", Sku);
                sub.put("showIntroOffer", vPlusIntroAvailable.toString());
                sub.put("price", subObj.getPrice());
                subs.put(Sku, sub);

            } catch (JSONException e) {

                e.printStackTrace();

            }

        }

        return subs.toString();

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        // A null list reports only a user cancel; other failures without a list are not passed on.
        if (list == null) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED && listener != null)
                listener.onUserCancelled();

            return;
        }
        else {

            // Only purchased items are reported and pending ones are skipped; acknowledging them
            // is left to handlePurchase.
            for (Purchase single: list) {
                if (listener != null && single.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                    listener.onPurchaseComplete(single);
            }

        }

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {

        // 0 is the OK response code; any other result stops the chain here.
        if (billingResult.getResponseCode() == 0) {

            List<String> subIds = Arrays.asList("at.volnews.v_plus_monthly_regular","at.volnews.v_premium_monthly_regular","at.volnews.v_plus_monthly_action3");

            // Requests three fixed subscription ids through the shared instance; their details
            // reach the map asynchronously.
            BillingHelper.getInstance().getProducts(subIds);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            // Takes the map's keys as they are at this moment, so only SKUs already present are
            // queried.
            List<String> skuList = new ArrayList<>(this.subscriptionDetailMap.keySet());

            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

            billingClient.querySkuDetailsAsync(params.build(), this);

        }

    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

        // A null list still moves on to the history query, so readiness can still be reported.
        if (skuDetailsList == null) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, this);
            return;
        }

        for (SkuDetails detail : skuDetailsList) {

            // Updates only keys already in the map; SKUs it does not know are ignored.
            if (this.subscriptionDetailMap.containsKey(detail.getSku())) {

                this.subscriptionDetailMap.put(detail.getSku(),detail);

            }

        }

        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, this);

    }

    /**
     * The result code is not checked, so the listener is told in every case.
     */
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        if (listener != null)
            listener.onAcknowledgeComplete();

    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {

        if (list == null)
            return;

        // Only the first SKU of each record is checked; any match turns the intro offer off.
        for (PurchaseHistoryRecord r : list) {

            if (r.getSkus().get(0).contains("at.volnews.v_plus"))
                this.vPlusIntroAvailable = false;

        }

        // Fires only after history arrives with a non-null list.
        if (this.readyListener != null)
            this.readyListener.onBillingHelperReady();

    }

    public void getProducts(List<String> skuList) {

        // Does nothing if the client is not connected yet.
        if (billingClient.isReady()) {

            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();

            billingClient.querySkuDetailsAsync(params,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                            // Adds every returned SKU, including ones not already in the map.
                            if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {

                                for (SkuDetails object : skuDetailsList) {
                                    subscriptionDetailMap.put(object.getSku().toString(),object);
                                }

                            }
                        }
                    });

        }

    }

}
