/* Stand-in for Google Analytics v4 (its impl is not served): sends nothing. Each sent hit is recorded
 * in sentHits() as its parameters plus the tracker's: "&tid" the tracking id, "&cd" the screen name
 * set before, "&t" the hit type ("screenview", "event"), "&cdN" custom dimensions, "&ec"/"&ea"/"&el". */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<>());

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** What was sent, oldest first; a test may clear it. */
    public static List<Map<String, String>> sentHits() {
        return HITS;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>();
        // Only the tracking id and the screen name are added; Google Analytics also adds client,
        // app and device fields to each hit.
        hit.put("&tid", trackingId);
        if (screenName != null) hit.put("&cd", screenName);
        hit.putAll(params);
        HITS.add(hit);
    }
}
