/*
 * A plain HashMap of ad views: callers use the map's own put and get, and flush is the same as
 * clear.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import android.view.View;

import java.util.HashMap;

/**
 * Ad views already built, by "<page>_<alias>", so a row scrolled back into view shows the same ad
 * instead of loading a new one. flush() drops them all (pull to refresh).
 */
public class AdCache extends HashMap<String, View> {

    public void flush() {
        clear();
    }
}
