/*
 * Holds a slider row: its config JSON, a list of items, a title, a gimmick string, and a list type
 * chosen by the caller rather than fixed by the class. get_itemcount and getPermalink give
 * null-tolerant reads: zero items, or a null permalink when the data is missing.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaSlider extends ListObject {

    private JSONObject config = null;
    private ArrayList<MediaSliderItem> items = null;
    /**
     * Returned as-is by getListType, so one class can stand for several slider codes.
     */
    private int listType;
    private String gimmik;
    private String title;

    public MediaSlider(JSONObject config, ArrayList<MediaSliderItem> items,String gimmik,String title,int listType) {
        this.config = config;
        this.items = items;
        this.listType = listType;
        this.gimmik = gimmik;
        this.title=title;
    }

    public JSONObject getConfig() {
        return config;
    }

    public ArrayList<MediaSliderItem> getItems() {
        return items;
    }

    /**
     * Returns 0 when items is null, so callers can count without checking for null first.
     */
    public int get_itemcount() {
        int item_count = 0;

        if (this.items != null) {
            item_count = this.items.size();
        }

        return item_count;
    }

    /**
     * Follows config.meta.permalink and returns null when any level is missing or cannot be read.
     */
    public String getPermalink() {
        String toReturn = null;

        try {
            if (this.config != null && this.config.has("meta")) {
                JSONObject config_meta = this.config.getJSONObject("meta");

                if (config_meta.has("permalink")) {
                    toReturn = config_meta.getString("permalink");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     * Returns the value stored from the constructor's gimmik argument.
     */
    public String getGimmick() {
        return gimmik;
    }
    public String getTitle() {
        return title;
    }

    public int getListType() {
        return this.listType;
    }

}
