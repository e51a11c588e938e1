/*
 * Callbacks through which BillingHelper reports completed purchases, user cancellation and
 * acknowledgement.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import com.android.billingclient.api.Purchase;

public interface BillingHelperListener {

    void onPurchaseComplete (Purchase p);
    void onUserCancelled ();
    void onAcknowledgeComplete ();

}
