/*
 * A lazily created singleton holding a HashMap from url to parsed page. set_data replaces an
 * earlier page for the same url. Nothing is ever removed, so pages stay for as long as the process
 * lives.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;

import java.util.HashMap;

/**
 * Parsed list pages kept in memory by their url.
 */
public class CategoryAufmacher {
    private static CategoryAufmacher instance;

    private final HashMap<String, RMListData> pages = new HashMap<>();

    /**
     * Synchronized so two threads making the first call at the same time still share one instance.
     */
    public static synchronized CategoryAufmacher getInstance() {
        if (instance == null) {
            instance = new CategoryAufmacher();
        }
        return instance;
    }

    /**
     * The page stored for url, or null.
     */
    public RMListData get_data(String url) {
        return pages.get(url);
    }

    public void set_data(String url, RMListData data) {
        pages.put(url, data);
    }
}
