/*
 * Logs a tracking event as "event: data"; a null data layer logs nothing, and a null or empty
 * event name is logged as "pageview".
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.util.Log;

/**
 * Passes the page's digital-data layer (a JSON string from the tracking config) on as a tracking
 * event; here the events go to the log.
 */
public class DigitalDataMessageBus {

    private static final String TAG = "DigitalData";

    public static void trackEvent(String event, String digitalData) {
        if (digitalData == null) {
            return;
        }
        Log.i(TAG, (event == null || event.isEmpty() ? "pageview" : event) + ": " + digitalData);
    }
}
