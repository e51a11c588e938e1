/*
 * Pairs an element's list type and config JSON, fixed at construction, with two values set later:
 * the loaded data and the row holder showing the item. dataReady turns true once setData receives
 * a non-null object, and false again after setData(null). Keeping the holder lets a finished load
 * update a visible row directly.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.viewholder.RMRVViewHolder;

import org.json.JSONObject;

/**
 * A list item whose content is loaded after its row is shown (weather, service widget, chart
 * element) or that only needs its element JSON (radio player and charts). A task stores the loaded
 * JSON with setData and then tells the row's holder (on_data_received_after_display).
 */
public class DeferredData extends ListObject {
    private final int listType;
    private final JSONObject config;
    private JSONObject data;
    /**
     * Null while no row is bound to the item.
     */
    private RMRVViewHolder rmViewholder;

    public DeferredData(int listType, JSONObject config) {
        this.listType = listType;
        this.config = config;
    }

    /**
     * The element JSON from the list.
     */
    public JSONObject getConfig() {
        return config;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public boolean dataReady() {
        return data != null;
    }

    public RMRVViewHolder getRmViewholder() {
        return rmViewholder;
    }

    public void setRmViewholder(RMRVViewHolder rmViewholder) {
        this.rmViewholder = rmViewholder;
    }

    @Override
    public int getListType() {
        return listType;
    }
}
