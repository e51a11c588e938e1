/*
 * Configures the RevenueCat Purchases SDK for the logged-in user and maps that user's active store
 * subscriptions onto the level stored through User. checkInitStatus configures the shared SDK with
 * the user's id as app user ID and reports whether it is configured. updateSubscriptionStatus
 * calls it first, then fetches customer info asynchronously and writes "plus", "premium", "pur" or
 * "none".
 */
package android.russmedia.com.newsportalapps_v3.helper

import android.russmedia.com.newsportalapps_v3.activities.RMActivity
import android.russmedia.com.newsportalapps_v3.dataobjects.User

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback

class RevenueCatHelper {

    val PUR = "pur"
    val TRIAL = ""
    /**
     * These product identifiers are compared by exact string match against the entries of
     * activeSubscriptions.
     */
    val REGULAR =            "at.volnews.v_plus_monthly_regular:p1m"
    val ACTION =             "at.volnews.v_plus_monthly_action:p1m"
    val ACTION3 =            "at.volnews.v_plus_monthly_action3:p1m"
    val IPOFFER =            "at.volnews.v_plus_monthly_lpoffer:p1m"
    val PREMIUM =            "at.volnews.v_plus_premium_monthly_regular:p1m"


    /**
     * Returns false only when the SDK is unconfigured and no user is logged in. Because
     * isConfigured is tested first, configure runs at most once.
     */
    fun checkInitStatus(act: RMActivity): Boolean {
        if (!Purchases.isConfigured && User.isUserLoggedin(act)) {
            val builder = PurchasesConfiguration.Builder(act, "goog_YOUR_REVENUECAT_API_KEY")
                .appUserID(User.getUserData(act).user_id)
            Purchases.configure(builder.build())
            return true
        } else if (Purchases.isConfigured) {
            return true
        }
        return false
    }

    fun updateSubscriptionStatus(act: RMActivity){
        checkInitStatus(act)
        Purchases.sharedInstance.getCustomerInfo(object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) {
                val activeSubscriptions: Set<String> = customerInfo.activeSubscriptions
                if (activeSubscriptions.isNotEmpty()) {
                    // Each active subscription overwrites the stored value, so the last one
                    // iterated wins: REGULAR then PREMIUM leaves "premium", but the set's order
                    // decides which comes last.
                    for (sub in activeSubscriptions) {
                        when (sub.toString()) {
                            REGULAR -> {
                                User.setUserSubscription(act, "plus")
                            }

                            ACTION -> {
                                User.setUserSubscription(act, "plus")
                            }

                            ACTION3 -> {
                                User.setUserSubscription(act, "plus")
                            }

                            IPOFFER -> {
                                User.setUserSubscription(act, "plus")
                            }

                            PREMIUM -> {
                                User.setUserSubscription(act, "premium")
                            }

                            PUR -> {
                                User.setUserSubscription(act, "pur")
                            }

                            else -> {
                                // Any product id not listed above, including new ones, is recorded
                                // as plus.
                                User.setUserSubscription(act, "plus")
                            }
                        }
                    }
                } else {
                    // An empty set means no active subscription, so the stored level is reset to
                    // none.
                    User.setUserSubscription(act, "none")
                }
            }
            // On failure the previously stored subscription level stays as it was.
            override fun onError(error: PurchasesError) {
                // Errors are ignored
            }
        })

    }

}
