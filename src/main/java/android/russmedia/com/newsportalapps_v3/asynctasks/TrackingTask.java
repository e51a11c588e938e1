/*
 * Reads the "meta>tracking" block of a page config on a background thread and sends one hit to
 * each analytics service whose key is present: NetMetrix, OEWA, Google Analytics, Chartbeat, IVW
 * and digitalData. NetMetrix is a plain HTTP request. It reuses a cookie kept in shared
 * preferences, or stores one from the first response. GA and IVW hits go out only when their
 * preference flags are on, and a missing flag counts as on. trackOEWA, trackGAEvent and
 * getConfigIfTrackingCallIsNotFromApi are static, so they work without running the task.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.helper.AppIomb;
import android.russmedia.com.newsportalapps_v3.helper.DigitalDataMessageBus;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.util.Log;

import com.chartbeat.androidsdk.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import de.infonline.lib.IOLSession;
import de.infonline.lib.IOLSessionType;
import de.infonline.lib.IOLViewEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingTask extends AsyncTask<String, Void, Void> {
    JSONObject config;

    RMActivity activity;

    /**
     * Serves two purposes: it is the shared-preferences key for the stored cookie and the prefix
     * that marks which Set-Cookie header to keep.
     */
    static final String COOKIE_NAME = "i00";
    static final String COOKIES_HEADER = "Set-Cookie";


    public static final Integer TYPE_IVW = 0;
    public static final Integer TYPE_GA = 1;

    /**
     * Preference keys for the IVW and GA on/off flags; doInBackground reads both with a default of
     * true.
     */
    public static final String CACHE_KEY_IVW = "TRACKIVW";
    public static final String CACHE_KEY_GA = "TRACKGA";
    /**
     * Selector value accepted by getConfigIfTrackingCallIsNotFromApi.
     */
    public static final int CONFIG_NETMETRIX = 0;

    public TrackingTask(JSONObject config, RMActivity activity) {
        this.config = config;
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // With no config the task sends nothing.
        if (config == null) {
            return null;
        }

        if(config.has("meta")){
            try {
                JSONObject meta = config.getJSONObject("meta");
                if(meta.has("tracking")){
                    // NetMetrix fires whenever "tracking" exists, whatever keys it holds, as long
                    // as the URL resource is non-empty.
                    String netmetrixString = activity.getString(R.string.tracking_netmetrix_url);
                    if(!netmetrixString.equals("")){
                        trackNetMetrix(netmetrixString);
                    }

                    // A JSONException from here or any later getter jumps to the outer catch, so
                    // every tracker after the failing one is skipped.
                    JSONObject tracking = meta.getJSONObject("tracking");
                    if(tracking.has("oewa")){
                        String oewa = tracking.getString("oewa");
                        // A JSON null value comes back from getString as the text "null", so this
                        // check skips it.
                        if(!"null".equals(oewa)){
                            trackOEWA(oewa);

                            Log.i("Tracking", "Tracked OEWA with value: "+oewa);
                        }
                    }
                    if(tracking.has("ga") && activity != null){
                        // "ga" may be an array or a plain string: getJSONArray throws when it is
                        // not an array, and the catch sends it through the string overload
                        // instead.
                        try {
                            JSONArray gaArray = tracking.getJSONArray("ga");
                            trackGA(gaArray, SharedPreferencesCache.getBoolean(activity, CACHE_KEY_GA, true),
                                    activity.getTracker(TrackerName.APP_TRACKER), activity);
                        }catch(JSONException e){
                            String gaString = tracking.getString("ga");
                            trackGA(gaString, SharedPreferencesCache.getBoolean(activity, CACHE_KEY_GA, true),
                                    activity.getTracker(TrackerName.APP_TRACKER), activity);
                        }
                    }
                    if(tracking.has("chartbeat")){
                        // Both "title" and "url" must be present; if either is missing, getString
                        // throws, and IVW and digitalData are then skipped.
                        JSONObject chartbeat = tracking.getJSONObject("chartbeat");
                        trackChartbeat(chartbeat.getString("title"), chartbeat.getString("url"), activity);
                    }
                    if(tracking.has("ivw")){
                        String ivw = tracking.getString("ivw");
                        trackIvw(ivw, SharedPreferencesCache.getBoolean(activity,  CACHE_KEY_IVW, true));
                    }
                    if(tracking.has("digitalData")){
                        trackDigitalData(JsonParser.getString(tracking, "digitalData"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Logs a view event to the OEWA session and also passes the same value to AppIomb.
     */
    public static void trackOEWA(String oewaString){
        IOLViewEvent event = new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, oewaString, null);
        IOLSession.getSessionForType(IOLSessionType.OEWA).logEvent(event);

        new AppIomb().trackEvent(oewaString);
    }

    /**
     * Logs to the SZM session only when the preference flag allows it.
     */
    public void trackIvw(String ivw, boolean useIvwTrack){
        if(useIvwTrack){
            IOLViewEvent event = new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, ivw, null);
            IOLSession.getSessionForType(IOLSessionType.SZM).logEvent(event);
        }
    }

    public void trackDigitalData(String digitalData){
        DigitalDataMessageBus.trackEvent("", digitalData);
    }

    public void trackChartbeat(String title, String url, Context context){
        if(title != null && url != null){
            // The tracker is set up again on every call, using the id and host string resources
            // and the application context.
            Tracker.setupTracker(context.getString(R.string.chartbeat_id), context.getString(R.string.chartbeat_host), context.getApplicationContext());
            Tracker.trackView(context.getApplicationContext(), url, title);
        }
    }

    private void trackNetMetrix(String url) {
        // Adds the current epoch milliseconds as "?d=", so each request has a different URL.
        String uniqueUrl = url + "?d=" + System.currentTimeMillis();

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(uniqueUrl).openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (urlConnection == null) {
            return;
        }
        // Redirects are not followed, so headers are read from the tracking server's own response.
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android-phone)");

        String cookie = SharedPreferencesCache.getString(activity, COOKIE_NAME, null);


        if (cookie != null) {
            urlConnection.setRequestProperty("Cookie", cookie);
        } else {
            // getHeaderFields sends the request and reads the response headers. From a header such
            // as "i00=abc; Path=/", only "i00=abc" is stored, and later calls send it as the
            // Cookie.
            Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
            if (headerFields != null) {
                List<String> cookieList = headerFields.get(COOKIES_HEADER);
                if (cookieList != null) {
                    for (String string : cookieList) {
                        if (string.startsWith(COOKIE_NAME)) {
                            String valueString = string.split(";")[0];
                            SharedPreferencesCache.putString(activity, COOKIE_NAME, valueString);
                        }
                    }
                }
            }
        }

        int stat = 0;

        try {
            urlConnection.connect();

            // Once the headers have been read, connect() does nothing more and this returns the
            // response already received. A status other than 200 is only logged.
            stat = urlConnection.getResponseCode();

            if(stat==HttpURLConnection.HTTP_OK)
                Log.i("Request Status", "This is success response status from server: "+stat);
            else
                Log.i("Request Status", "This is failure response status from server: "+stat);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * With four or more elements the array is one flat entry whose index 3 is the screen path.
     * Otherwise each element must be an inner array, and only those whose index 2 is "Article" are
     * sent. For example [["a","b","Article","123"]] gives "/news/123". Custom dimension 14 carries
     * the "dashboard_new" preference as "true" or "false".
     */
    private void trackGA(JSONArray gaArray, boolean track, com.google.android.gms.analytics.Tracker tracker, Context context) {
        if (track) {

            try {
                if(gaArray.length() >= 4){
                    Object screenPath = gaArray.get(3);

                    tracker.setScreenName(screenPath.toString());
                    tracker.send(new HitBuilders.ScreenViewBuilder()
                            .setCustomDimension(14, Boolean.toString(SharedPreferencesCache.getBoolean(context, "dashboard_new", false)))
                            .build());

                    Log.i("GA Tracked", screenPath.toString());
                }else{
                    for(int i = 0; i < gaArray.length(); i++){
                        JSONArray array = (JSONArray)gaArray.get(i);
                        if(array.get(2).toString().equals("Article")){
                            String screenPath = "/news/"+array.get(3).toString();

                            tracker.setScreenName(screenPath);
                            tracker.send(new HitBuilders.ScreenViewBuilder()
                                    .setCustomDimension(14, Boolean.toString(SharedPreferencesCache.getBoolean(context, "dashboard_new", false)))
                                    .build());

                            Log.i("GA Tracked", screenPath);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends the string unchanged as the screen name, with the same custom dimension 14 as the
     * array form.
     */
    private void trackGA(String gaString, boolean track, com.google.android.gms.analytics.Tracker tracker, Context context) {
        if (track) {
            tracker.setScreenName(gaString);
            tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(14, Boolean.toString(SharedPreferencesCache.getBoolean(context, "dashboard_new", false)))
                    .build());

            Log.i("GA Tracked", gaString);
        }
    }

    /**
     * Sends a GA event hit.
     *
     * @param category event category
     * @param action   event action
     * @param label    event label
     */
    public static void trackGAEvent(String category, String action, String label, RMActivity activity) {
        // Uses the same app tracker that doInBackground uses for screen views.
        com.google.android.gms.analytics.Tracker mTracker = activity.getTracker(TrackerName.APP_TRACKER);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    // Builds a minimal tracking config for tracking calls that do not come from the API
    public static JSONObject getConfigIfTrackingCallIsNotFromApi(int config_tracking) {
        if (config_tracking == CONFIG_NETMETRIX) {
            String trackString = "{\"meta\":{\"tracking\":{%}}}";
            // The result is {"meta":{"tracking":{"netmetrix":{}}}}. It has only a tracking block,
            // so doInBackground runs just the NetMetrix request. Any other selector returns null,
            // which makes the task do nothing.
            trackString = trackString.replace("%", "\"netmetrix\":{}");
            return JsonParser.JSONObject(trackString);
        } else {
            return null;
        }
    }

    /**
     * Key passed to RMActivity.getTracker; APP_TRACKER is its only value.
     */
    public enum TrackerName {
        APP_TRACKER
    }

}
