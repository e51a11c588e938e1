/*
 * Downloads a service page's text with download on a background thread. In onPostExecute it parses
 * the text, caches only a successful parse under the request url, and always forwards the raw text
 * to the activity. download is a static GET helper that other tasks reuse. url is written in
 * doInBackground and read in onPostExecute, so each instance serves exactly one request.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.ActivityService;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Loads the data of a service page off the main thread, keeps it in the activity's JsonCache for a
 * few minutes under its url and hands it to ActivityService.apiResponseReceived.
 */
public class ServiceDataTask extends AsyncTask<String, Void, String> {

    /**
     * Minutes the parsed answer stays in the JsonCache before it expires.
     */
    private static final int CACHE_MINUTES = 5;

    private final ActivityService activity;
    /**
     * Set on the background thread and read in onPostExecute. AsyncTask runs these two in that
     * order.
     */
    private String url;

    public ServiceDataTask(ActivityService activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... urls) {
        url = urls[0];
        return download(url);
    }

    @Override
    protected void onPostExecute(String data) {
        // data is null when the download failed. Only a non-null parse is cached, but the raw
        // text, null or not, still reaches apiResponseReceived with request code 0.
        JSONObject json = JsonParser.JSONObject(data);
        if (json != null)
            activity.getJsonCache().putJsonObject(url, json, CACHE_MINUTES);
        activity.apiResponseReceived(data, 0);
    }

    /**
     * The body of a GET of url as text, or null when it fails.
     */
    public static String download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200, including redirects and 204, gives null without the body
            // being read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // The body is collected in memory and decoded as UTF-8 only once it is complete,
                // so a multi-byte character split across two 8 KB reads stays intact.
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Log.i("ServiceDataTask", "no data from " + url + ": " + e);
            return null;
        } finally {
            // The connection is released on every path, including the early null return and the
            // exception path.
            if (connection != null)
                connection.disconnect();
        }
    }
}
