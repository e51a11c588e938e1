/*
 * Resolves a link by sending HEAD requests with automatic redirects turned off and following each
 * Location header by hand, for at most MAX_REDIRECTS hops. The last url reached, or the current
 * one when a request fails, goes to onPostExecute on the main thread. There it is passed to the
 * activity's navigateTo unless the activity is already finishing.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows the redirects of a link (short links, ad click counters) to its real target and lets
 * the activity open that.
 */
public class RedirectTask extends AsyncTask<String, Void, String> {

    /**
     * Caps the hops so a redirect loop still ends. After ten 3xx answers, the url from the tenth
     * Location is returned without being requested.
     */
    private static final int MAX_REDIRECTS = 10;
    private final RMActivity activity;

    public RedirectTask(RMActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... urls) {
        String url = urls[0];
        for (int i = 0; i < MAX_REDIRECTS; i++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are followed by hand so each relative Location can be resolved and
                // each hop counted. HEAD avoids downloading any bodies.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                // Any non-3xx code, or a 3xx without a Location, ends the chain at the current
                // url. For example, a 200 returns the url as it is.
                if (code < 300 || code >= 400 || location == null) {
                    return url;
                }
                url = new URL(new URL(url), location).toString();
            } catch (IOException e) {
                Log.i("RedirectTask", e.toString());
                // On a network error the last url reached is still returned, so navigation happens
                // with the best link known so far.
                return url;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return url;
    }

    @Override
    protected void onPostExecute(String url) {
        if (url != null && !activity.isFinishing()) {
            activity.navigateTo(url, null, null, 0);
        }
    }
}
