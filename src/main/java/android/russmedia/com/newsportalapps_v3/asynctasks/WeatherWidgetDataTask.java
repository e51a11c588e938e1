/*
 * Builds the request url when the task is constructed. In the background it returns the forecast
 * cached under CACHE_KEY, or downloads, parses and caches a new one. On the main thread the object
 * is stored in the ListWeather item and, if the item is already bound to a row, passed to that
 * row's holder. A failed load changes nothing.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWeather;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.RMLocationManager;
import android.russmedia.com.newsportalapps_v3.viewholder.RMRVViewHolder;

import org.json.JSONObject;

/**
 * Loads the forecast for the weather teaser: for the chosen township, else for the position. The
 * answer is kept in the JsonCache under "weatherdata" for CACHE_MINUTES (a new position or a
 * newly chosen place drops it), then given to the item and its row.
 */
public class WeatherWidgetDataTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * One fixed key regardless of url, so one cached forecast serves every task until it expires
     * or is dropped.
     */
    public static final String CACHE_KEY = "weatherdata";
    /**
     * Minutes a downloaded forecast is reused before a new download.
     */
    private static final int CACHE_MINUTES = 30;

    private final RMActivity activity;
    private final ListWeather item;
    private final String url;

    public WeatherWidgetDataTask(RMActivity activity, ListWeather item, RMLocationManager locationManager) {
        this.activity = activity;
        this.item = item;
        // read on the main thread, where the preferences and the location are set
        this.url = UtilsService.getDataUrl(activity,
                UtilsService.getServiceParams(activity, UtilsService.ServiceType.WEATHER),
                locationManager.get_lat_lon());
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // The lookup uses the key alone, so a hit is returned even when this task's url differs
        // from the one that filled the cache.
        JSONObject cached = activity.getJsonCache().getJsonObject(CACHE_KEY);
        if (cached != null) {
            return cached;
        }
        JSONObject json = JsonParser.JSONObject(ServiceDataTask.download(url));
        if (json != null) {
            // Only a parsed object is cached. After a failed download the cache stays empty, so
            // the next task tries again.
            activity.getJsonCache().putJsonObject(CACHE_KEY, json, CACHE_MINUTES);
        }
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json == null) {
            return;
        }
        item.setData(json);
        // With no holder the item has no row yet, and only the item keeps the data.
        RMRVViewHolder holder = item.getRmViewholder();
        if (holder != null) {
            holder.on_data_received_after_display(item);
        }
    }
}
