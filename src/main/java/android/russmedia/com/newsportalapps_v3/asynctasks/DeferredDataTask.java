/*
 * Fetches one URL for a ListServiceWidget. doInBackground tries the JsonCache first when allowed,
 * otherwise downloads and parses, and may store the result. onPostExecute then gives the JSON to
 * the widget and to its row holder on the main thread.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.caching.JsonCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListServiceWidget;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.viewholder.RMRVViewHolder;

import org.json.JSONObject;

/**
 * Loads the data a list item shows after its row is displayed (the service widget's tiles) and
 * hands it to the row's holder. With useCache a copy in the JsonCache younger than CACHE_MINUTES
 * is taken instead of the network; with storeCache a loaded copy is kept there.
 */
public class DeferredDataTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * Lifetime in minutes passed to putJsonObject for each stored copy.
     */
    private static final int CACHE_MINUTES = 5;

    private final ListServiceWidget item;
    private final boolean useCache;
    private final boolean storeCache;
    private final JsonCache jsonCache;

    public DeferredDataTask(ListServiceWidget item, boolean useCache, boolean storeCache, JsonCache jsonCache) {
        this.item = item;
        this.useCache = useCache;
        this.storeCache = storeCache;
        this.jsonCache = jsonCache;
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        // Only the first URL passed to execute is used; a null URL ends the task with no data.
        String url = urls[0];
        if (url == null) {
            return null;
        }
        if (useCache && jsonCache != null) {
            JSONObject cached = jsonCache.getJsonObject(url);
            // A cache miss falls through to the network.
            if (cached != null) {
                return cached;
            }
        }
        JSONObject json = JsonParser.JSONObject(ServiceDataTask.download(url));
        // Only a parsed, non-null result is stored, so a failed download leaves the cache
        // untouched.
        if (json != null && storeCache && jsonCache != null) {
            jsonCache.putJsonObject(url, json, CACHE_MINUTES);
        }
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // A null result changes nothing: the widget keeps its earlier data and the row is not
        // told.
        if (json == null) {
            return;
        }
        item.setData(json);
        RMRVViewHolder holder = item.getRmViewholder();
        // The item keeps the data even when no row holder is attached.
        if (holder != null) {
            holder.on_data_received_after_display(item);
        }
    }
}
