/*
 * Pairs a page's config with its parsed ListObject items. sort reorders the teasers in place.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A parsed list page: its "config" and its items.
 */
public class RMListData {
    private final JSONObject config;
    private final ArrayList<ListObject> listData;

    public RMListData(JSONObject config, ArrayList<ListObject> listData) {
        this.config = config;
        this.listData = listData;
    }

    public JSONObject get_config() {
        return config;
    }

    public ArrayList<ListObject> get_list_data() {
        return listData;
    }

    /**
     * Sorts the teasers by the page's sort key: "date" newest first, "title" A to Z. Only the
     * teasers (ListNews) change places among themselves; every other item keeps its position.
     * Other keys leave the order as it is.
     */
    public void sort(String sortKey) {
        Comparator<ListNews> order;
        if ("date".equals(sortKey)) {
            // Newest first through reverseOrder; teasers without a date go to the end.
            order = Comparator.comparing(ListNews::get_date, Comparator.nullsLast(Comparator.reverseOrder()));
        } else if ("title".equals(sortKey)) {
            // German collation sorts umlauts next to their base letter, whereas plain String order
            // would put them after z.
            Collator collator = Collator.getInstance(Locale.GERMAN);
            order = Comparator.comparing(ListNews::get_title, Comparator.nullsLast(collator::compare));
        } else {
            return;
        }
        // Records each teaser's index and the teaser itself; after sorting, the i-th sorted teaser
        // is written back to the i-th recorded index. E.g. [ad, N2, widget, N1] sorted by date
        // becomes [ad, N1, widget, N2] when N1 is newer.
        ArrayList<Integer> slots = new ArrayList<>();
        ArrayList<ListNews> news = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            if (listData.get(i) instanceof ListNews) {
                slots.add(i);
                news.add((ListNews) listData.get(i));
            }
        }
        // List.sort is stable, so teasers with equal keys keep their relative order.
        news.sort(order);
        for (int i = 0; i < slots.size(); i++) {
            listData.set(slots.get(i), news.get(i));
        }
    }
}
