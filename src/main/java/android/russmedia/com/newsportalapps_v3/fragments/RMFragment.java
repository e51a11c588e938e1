/*
 * Base for the app's page fragments: it holds the page number, page type, design id, config JSON
 * and tracking state, and declares the callbacks that hosts and helpers call for focus, back
 * presses, data arrival and paging. getJson builds one Volley queue per fragment with a 10 MB disk
 * cache on first use, sends GET requests and passes each parsed JSON object, with the caller's
 * request id, to the subclass's jsonReceived. onDestroy stops the queue. onCreate calls
 * initObservers before a subclass's own onCreate body continues. track logs a Firebase page view
 * on every call and an OEWA value from the config once per tracked cycle.
 */
package android.russmedia.com.newsportalapps_v3.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.tormeto.engagement.EngagementEngine;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RMFragment extends Fragment {

    public abstract boolean onBackPressed();

    /*
    called when fragment is selected
     */
    public abstract void onFragmentFocused();

    public abstract void dataChanged();

    /*
    called when all data for a list element is arrived
     */
    public abstract void dataReceived(RMListData rmListData, boolean b);

    public abstract void navigateTo(String url, String title, String nextpage);

    public abstract void scrollToTop();

    public abstract void reloadFragment(String url);

    /**
     * Shared with subclasses; replaced by dataReceived in subclasses and by track whenever a
     * non-null config is passed.
     */
    public JSONObject config = null;
    /**
     * Read from config the first time it is found and then reused; track does not read it again
     * while it is set.
     */
    private String oewa;
    private String subpage;
    /**
     * Set once OEWA has been sent; subclasses clear it on focus or refresh to allow another send.
     */
    public boolean tracked = false;
    private boolean hasSearchField;
    private int on_page;
    private RequestQueue queue;

    public enum Page {
        Category,
        Dashboard,
        Social,
        Radio,
        News,
        Webview,
        Weather,
        Hyperlocal
    }

    private Page page;
    private int design = 0;

    /**
     * setDesign calls getResources, so this needs the fragment attached to a context. Hyperlocal
     * has no branch there, so its design keeps its previous value.
     */
    public void set_page_type(Page page) {
        this.page = page;
        setDesign();
    }

    public Page getPageType() {
        return page;
    }

    private void setDesign() {
        Resources res = getResources();
        if (page == Page.Category) {
            this.design = res.getInteger(R.integer.Category);
        } else if (page == Page.Dashboard) {
            this.design = res.getInteger(R.integer.Dashboard);
        } else if (page == Page.Social) {
            this.design = res.getInteger(R.integer.Social);
        } else if (page == Page.Radio) {
            this.design = res.getInteger(R.integer.Radio);
        } else if (page == Page.News) {
            this.design = res.getInteger(R.integer.News);
        } else if (page == Page.Webview) {
            this.design = res.getInteger(R.integer.Webview);
        } else if (page == Page.Weather) {
            this.design = res.getInteger(R.integer.Weather);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before a subclass's onCreate body continues, so models created here are usable in
        // the rest of onCreate.
        initObservers();
    }

    public abstract void initObservers();

    public int getDesign() {
        return design;
    }

    public void setDesign(int design) {
        this.design = design;
    }

    public int getPage() {
        return on_page;
    }

    public void setPage(int on_page) {
        this.on_page = on_page;
    }

    public abstract void showLoadIndicator();

    public abstract void hideLoadIndicator();

    public abstract void firebaseTracking();

    public void setHasSearchField(boolean hasSearchField) {
        this.hasSearchField = hasSearchField;
    }

    public boolean hasSearchField() {
        return hasSearchField;
    }

    /**
     * -1 signals that the action bar should show no menu icon.
     */
    public int getMenuIcon() {
        if (this.hasSearchField()) {
            return R.drawable.search_icon;
        } else {
            return -1;
        }
    }

    public void track(JSONObject config) {
        // Also protects firebaseTracking, which needs a context.
        if (!isAdded()) {
            return;
        }
        firebaseTracking();
        if (config != null) {
            this.config = config;
        }

        // A missing meta or tracking key makes getJSONObject throw, and the exception is caught,
        // leaving oewa unset; the string "null" is treated as absent too.
        if (this.config != null && !tracked) {
            if (oewa == null) {
                try {

                    JSONObject meta = this.config.getJSONObject("meta");
                    if (meta.has("tracking")) {
                        JSONObject tracking = meta.getJSONObject("tracking");
                        if (tracking.has("oewa")) {
                            String oewaTmp = (tracking.getString("oewa"));
                            if (!"null".equals(oewaTmp)) {
                                oewa = oewaTmp;
                            }
                        }
                    }
                } catch (JSONException e) {
                    //silent catch -> assume, that config does not have such properties
                }
            }

            if (oewa != null) {
                TrackingTask.trackOEWA(oewa);
                Log.i("Tracking", "Tracked OEWA with value: " + oewa);
                tracked = true;
            }
        }
    }


    /*
     let fragment navigate to a specific page of a fragment
     call on list_object has to call set_fragment_focus too, from 'onFragmentFocused'
     set to 'empty string' if nothing should be done
     */
    public void setNavigateTosubpageWhenFocused(String subpage) {
        this.subpage = subpage;
    }

    public String getSubpage() {
        return subpage;
    }

    /*
    fetches json data from the url and passes it to jsonReceived together with the given id
     */

    public void getJson(String url, final int id) {

        // One queue serves all the fragment's requests; it is stopped in onDestroy.
        if (queue == null) {
            // setUpQueue returns null without an activity; the request is then not sent, and the
            // next call tries to build the queue again.
            queue = setUpQueue(10);
        }
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                //OnResponse
                response -> {
                    JSONObject jsonobj = JsonParser.JSONObject(response);
                    if (jsonobj != null) {
                        jsonReceived(jsonobj, id);
                    }
                },
                error -> Log.i("VolleyError", error.toString())
        );
        // 10 s timeout per attempt, with Volley's default retry count and backoff multiplier.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (queue != null) {
            queue.add(getRequest);
        }
    }
    /*
    recieved json data
     */
    public abstract void jsonReceived(JSONObject jsonobj, int id);

    /**
     * The cache size is given in megabytes: 10 becomes 10 × 1024 × 1024 = 10485760 bytes, stored
     * in the activity's cache directory.
     */
    private RequestQueue setUpQueue(int megabytes) {
        RequestQueue queue = null;
        if (getActivity() != null) {
            /*
            Initialize 'cache'
             */

            Cache cache = new DiskBasedCache(getActivity().getCacheDir(), megabytes * 1024 * 1024);
            // Set up the network to use HttpURLConnection as the HTTP client.
            Network network = new BasicNetwork(new HurlStack());

            // Instantiate the RequestQueue with the cache and network.

            queue = new RequestQueue(cache, network);

            // Start the queue
            queue.start();
        }
        return queue;
    }

    public abstract void loadmore();

    public abstract void insertLoadMore(ArrayList<ListObject> items);


    public void requestChallenges(View view, String url, String type) {
        // Casts the activity to RMActivity, and registers only when the app config enables
        // engagement.
        if (((RMActivity) getActivity()).getAppConfig().cfg().useEngagement()) {
            EngagementEngine.getInstance().registerChallengesFor(view, url, type);
        }
    }

    public void on_view_click(View view) {
        ((RMActivity) getActivity()).on_view_click(view);
    }

    @Override
    public void onDestroy() {
        System.out.println("fragment destroyed");
        if (queue != null) {
            // Shuts down the queue started in setUpQueue, whose dispatcher threads would otherwise
            // keep running after the fragment is gone.
            queue.stop();
        }

        super.onDestroy();
    }


}
