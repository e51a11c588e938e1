/*
 * Runs the subscription paywall screen, showing a price and, on the buy button, starting a
 * RevenueCat purchase for the signed-in user. The price comes from BillingHelper, using the intro
 * flag and an offer identifier read from remote config. That same identifier later picks which
 * packages to buy. A tap configures the shared Purchases instance if needed and tags the customer
 * with a conversion attribute. It then fetches offerings and buys each package whose product id
 * contains the identifier. Logged-out users are sent to the login screen instead, and purchase
 * steps are logged to Google Analytics and Firebase under the "checkout_vplus" event.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.BillingHelper;
import android.russmedia.com.newsportalapps_v3.helper.BillingHelperListener;
import android.russmedia.com.newsportalapps_v3.helper.RevenueCatHelper;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.text.Html;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.GoogleProrationMode;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlusActivity extends RMActivity {


    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void apiResponseReceived(String jsonString, int apiStringsAdTrack) {
        // Only response code 3003 closes the screen; any other code is ignored.
        switch (apiStringsAdTrack){
            case 3003:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        set_actionbar(null, 2);
        setContentView(R.layout.activity_plus);

        Button buyButton = findViewById(R.id.plus_buy);
        TextView textViewDiscount = findViewById(R.id.plus_cancel);
        TextView vPlusPromoText = findViewById(R.id.plus_promo_text);

        vPlusPromoText.setText(Html.fromHtml(
                "Alle Artikel von <b>VN.at NEUE.AT</b> und <b>VOL.AT</b> findest du auf der V+ Spezialseite."
        ));

        // The intro flag and the offer identifier are both passed to getSubPrice, so the price
        // shown depends on both.
        boolean bool = BillingHelper.getInstance().getIntroStatus();
        Log.d("RevCatIntroPlus", String.valueOf(bool));

        // The identifier is captured by the click handler and reused in fetchOffers to match
        // product ids, so the price and the purchased package come from the same remote setting.
        String vplusOfferIdentifier = getRemoteString("vplus_offer_identifier");
        String price = BillingHelper.getInstance().getSubPrice(
                vplusOfferIdentifier,bool);

        textViewDiscount.setOnClickListener(view -> finish());

        // Without a store there are no details, so no price to name.
        buyButton.setText(price != null ? "Jetzt für nur " + price + " testen" : "Jetzt testen");
        buyButton.setOnClickListener(view -> {
            if(User.isUserLoggedin(PlusActivity.this)) {
                // Purchases.configure runs only when the SDK is not yet configured. If it was
                // configured earlier, the app user ID set then stays in place. Otherwise the
                // logged-in user's id becomes the RevenueCat app user ID, so purchases are tied to
                // that account.
                if (!Purchases.isConfigured()) {
                    if (User.isUserLoggedin(PlusActivity.this)) {
                        PurchasesConfiguration p = new PurchasesConfiguration
                                .Builder(PlusActivity.this, "goog_YOUR_REVENUECAT_API_KEY")
                                .appUserID(User.getUserData(PlusActivity.this).user_id)
                                .build();
                        Purchases.configure(p);
                        // The conversion attribute is set in both branches, so every purchase
                        // started from this screen carries the "Subscription Onboarding" label.
                        Map<String, String> attributes = new HashMap<>();
                        attributes.put("app_conversion_url", "Subscription Onboarding");
                        Purchases.getSharedInstance().setAttributes(attributes);
                    }
                } else {
                    if (User.isUserLoggedin(PlusActivity.this)) {
                        Map<String, String> attributes = new HashMap<>();
                        attributes.put("app_conversion_url", "Subscription Onboarding");
                        Purchases.getSharedInstance().setAttributes(attributes);
                    }
                }
                // Called after the configure step, because fetchOffers and the purchase use
                // Purchases.getSharedInstance(), which needs a configured SDK.
                fetchOffers(vplusOfferIdentifier);
            }else{
                // The "permalink" extra names this screen as the origin, matching the label passed
                // to the tracking calls below.
                Intent intent = new Intent(this, ActivityLogin.class);
                intent.putExtra("permalink", "Onboarding-Screen");
                startActivity(intent);
                TrackingTask.trackGAEvent("checkout","iap_paywall_login_shown","Onboarding-Screen",PlusActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString("checkout_step", "iap_paywall_login_shown");
                FirebaseAnalytics.getInstance(this).logEvent("checkout_vplus",bundle);
            }
        });
        // The listener only records analytics. onAcknowledgeComplete logs a successful purchase
        // and onUserCancelled logs a cancellation, both tagged "Onboarding-Screen".
        BillingHelper.getInstance().addListener(new BillingHelperListener() {
            @Override
            public void onPurchaseComplete(Purchase purchase) {

            }

            @Override
            public void onAcknowledgeComplete() {
                TrackingTask.trackGAEvent("checkout","iap_purchase_successful","Onboarding-Screen",PlusActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString("checkout_step", "iap_purchase_successful");
                FirebaseAnalytics.getInstance(PlusActivity.this).logEvent("checkout_vplus",bundle);
            }

            @Override
            public void onUserCancelled() {
                TrackingTask.trackGAEvent("checkout","iap_purchase_canceled","Onboarding-Screen",PlusActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString("checkout_step", "iap_purchase_canceled");
                FirebaseAnalytics.getInstance(PlusActivity.this).logEvent("checkout_vplus",bundle);
            }
        });
    }

    /**
     * Reads the current offering and starts a purchase for each package whose product id contains
     * offerIdentifier as a substring. For example, "abc" matches both "abc" and "abc_trial", which
     * would start two purchase flows. If there is no current offering, nothing happens.
     */
    private void fetchOffers(String offerIdentifier) {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(@NonNull Offerings offerings) {
                if(offerings.getCurrent() != null) {
                    List<Package> packages = offerings.getCurrent().getAvailablePackages();
                    for (Package pack : packages) {
                        String id = pack.getProduct().getId();
                        if (id.contains(offerIdentifier)) {
                            startRevenueCatPurchase(pack);
                        }
                    }
                }
            }
            @Override
            public void onError(@NonNull PurchasesError error) {
            }
        });
    }

    void startRevenueCatPurchase(Package pack) {
        PurchaseParams purchaseParams = new PurchaseParams.Builder(this, pack).build();
        // For a user who already has Plus, the purchase replaces the given old product.
        // IMMEDIATE_AND_CHARGE_FULL_PRICE makes the switch at once and charges the new price in
        // full.
        if (User.isUserPlus(PlusActivity.this)) {
            purchaseParams =  new PurchaseParams.Builder(this, pack)
            .oldProductId("at.volnews.v_plus_monthly_regular")
                    .googleProrationMode(GoogleProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE)
                            .build();
        }
        Purchases.getSharedInstance().purchase(purchaseParams, new PurchaseCallback() {
            @Override
            public void onCompleted(@NonNull StoreTransaction storeTransaction,
                                    @NonNull CustomerInfo customerInfo) {
                // On success, the logged-in user's id, the store order id and the first SKU of the
                // transaction are reported to the backend with the onboarding label.
                UserObject u = User.getUserData(PlusActivity.this);
                String skus = storeTransaction.getSkus().get(0);
                ApiCommunicator.trackPurchaseRV(PlusActivity.this,u.user_id,storeTransaction.getOrderId(),skus,"Subscription Onboarding");
            }

            @Override
            public void onError(@NonNull PurchasesError error, boolean userCancelled) {
            }
        });
        // This runs right after purchase() returns, while the purchase flow is still open, not
        // inside onCompleted.
        RevenueCatHelper revenueCatHelper = new RevenueCatHelper();
        revenueCatHelper.updateSubscriptionStatus(PlusActivity.this);
    }

    @Override
    public void navigateTo(String typeTag, String urlString, String itemTitle, int resultCode) {
        // Navigation requests are ignored on this screen.
        return;
    }

}
