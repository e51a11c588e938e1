/*
 * Downloads one station's data, parses it as a top-level JSON array, and on the main thread lets
 * the adapter render it into the page captured at construction. The page view and position are
 * fixed when the task is created, so the result lands in the page that asked for it.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.misc.SailingSlidePagerAdapter;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the hourly data of one sailing station (a JSON array) and renders it into its page.
 */
public class WeatherSailingDataTask extends AsyncTask<String, Void, JSONArray> {

    private final SailingSlidePagerAdapter adapter;
    private final View page;
    private final int position;

    public WeatherSailingDataTask(SailingSlidePagerAdapter adapter, View page, int position) {
        this.adapter = adapter;
        this.page = page;
        this.position = position;
    }

    @Override
    protected JSONArray doInBackground(String... urls) {
        String data = ServiceDataTask.download(urls[0]);
        // A failed download and text that is not a JSON array both end as null. Nothing is
        // rendered then, and the page keeps whatever it showed before.
        if (data == null)
            return null;
        try {
            return new JSONArray(data);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONArray data) {
        if (data != null)
            adapter.render_view(data, page, position);
    }
}
