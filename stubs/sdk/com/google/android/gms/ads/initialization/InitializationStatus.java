/* Stand-in for Google Mobile Ads (its ads-api is not served): the status handed to the listener (the
 * app reads nothing from it). */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
