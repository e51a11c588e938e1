/* Stand-in for the Chartbeat SDK (not served): sends nothing; views tracked after setupTracker are
 * recorded in trackedViews() as "<view id> <title>". */
package com.chartbeat.androidsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
    private static final List<String> VIEWS = Collections.synchronizedList(new ArrayList<>());
    private static String accountId;

    /**
     * The domain is ignored here; Chartbeat reports views under it.
     */
    public static synchronized void setupTracker(String accountId, String domain, Context context) {
        Tracker.accountId = accountId;
    }

    public static synchronized void trackView(Context context, String viewId, String title) {
        if (accountId != null) VIEWS.add(viewId + " " + title);
    }

    /** What was tracked, oldest first; a test may clear it. */
    public static List<String> trackedViews() {
        return VIEWS;
    }
}
