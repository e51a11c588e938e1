/*
 * Lists subscription kinds and looks one up by its constant name.
 */
package android.russmedia.com.newsportalapps_v3.helper

enum class SubscriptionTypes(subType: String) {
    REGULAR("at.volnews.v_plus_monthly_regular:p1m"),
    PREMIUM("Android 9.0"),
    PROMO("Android 10.0"),
    R("Android 11"),
    S("Android 12"),
    T("Android 13");

    companion object {
        /**
         * Compares against the constant's name, not its constructor string, so "PREMIUM" gives
         * PREMIUM and unknown text gives null.
         */
        fun getSubscriptionByName(name: String): SubscriptionTypes? {
            for (subV in values()) {
                if (subV.name == name) {
                    return subV
                }
            }
            return null
        }
    }
}
