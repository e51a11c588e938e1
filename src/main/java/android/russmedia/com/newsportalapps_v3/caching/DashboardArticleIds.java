/*
 * Collects article ids in the order they are first seen and ignores repeats. getIds returns the
 * live list itself, so changes made by callers show up here.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;

import java.util.ArrayList;

/**
 * The ids of the articles listed on the shell's pages, in list order (filled by
 * JsonParser.getListElements).
 */
public class DashboardArticleIds {
    private final ArrayList<String> ids = new ArrayList<>();

    public DashboardArticleIds(CubeActivity activity) {
    }

    public void add(String id) {
        // contains is a linear scan, so each add takes time proportional to the number of ids
        // already stored.
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    public ArrayList<String> getIds() {
        return ids;
    }
}
