/*
 * Notified once BillingHelper has processed the purchase history.
 */
package android.russmedia.com.newsportalapps_v3.helper;

public interface BillingHelperReadyListener {

    void onBillingHelperReady();

}
