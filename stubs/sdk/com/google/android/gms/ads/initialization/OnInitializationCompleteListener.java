/* Stand-in for Google Mobile Ads (its ads-api is not served): told when initialising is done. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
