/*
 * Fetches the chart element's data in the background and then stores it on the main thread.
 * doInBackground reads config.url from the DeferredData's config, downloads it with
 * ServiceDataTask.download and parses it. onPostExecute calls setData and, when a view holder is
 * attached, on_data_received_after_display.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.viewholder.RMRVViewHolder;

import org.json.JSONObject;

/**
 * One update of the realtime chart element (list type 19): loads its config.url and gives the
 * answer to the element and its row. CubeActivity repeats it every 12 s while it runs.
 */
public class ChartBeatTask extends AsyncTask<String, Void, JSONObject> {

    private final CubeActivity activity;
    private final ListObject element;

    public ChartBeatTask(CubeActivity activity, ListObject element) {
        this.activity = activity;
        this.element = element;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // An element that is not DeferredData yields null, which onPostExecute ignores, so its
        // cast is reached only for DeferredData.
        if (!(element instanceof DeferredData)) {
            return null;
        }
        JSONObject config = JsonParser.getJSONObject(((DeferredData) element).getConfig(), "config");
        String url = JsonParser.getString(config, "url");
        // With no url in the config, no request is made at all.
        if (url == null) {
            return null;
        }
        return JsonParser.JSONObject(ServiceDataTask.download(url));
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // Skipped when the download or parsing gave nothing, and when the activity is finishing,
        // so a closing screen gets no update.
        if (json == null || activity.isFinishing()) {
            return;
        }
        DeferredData chart = (DeferredData) element;
        chart.setData(json);
        RMRVViewHolder holder = chart.getRmViewholder();
        // The holder is null while the element has no row attached; the data is still kept in the
        // element.
        if (holder != null) {
            holder.on_data_received_after_display(chart);
        }
    }
}
