/*
 * Shows a web page inside the app's fragment framework, with pull-to-refresh, back navigation
 * through page history and page-view analytics. newInstance puts the URL, page position and an
 * optional JSON config into the arguments. onCreate reads them and fetches a consent string, which
 * load_view appends to the URL before loading. onCreateView builds the view once and reuses it,
 * attaching an ArticleDetailViewClient that is given this fragment. onFragmentFocused resets
 * tracking, updates the action bar and loads a pending subpage, either at once or, if the WebView
 * does not exist yet, through url_toloadAfter on the next load_view.
 */
package android.russmedia.com.newsportalapps_v3.fragments;

import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;
import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.ActionBarRequest;
import android.russmedia.com.newsportalapps_v3.helper.GifImageView;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.misc.CMPUtil;
import android.russmedia.com.newsportalapps_v3.models.ActionBarModel;
import android.russmedia.com.newsportalapps_v3.models.EventModel;
import android.russmedia.com.newsportalapps_v3.webclients.ArticleDetailViewClient;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONObject;

public class WebviewFragment extends RMFragment {

    /**
     * Null until onCreateView; scrollToTop, onBackPressed and onFragmentFocused check for that
     * before using it.
     */
    private WebView extWebView = null;
    private SwipeRefreshLayout swipeContainer;
    private GifImageView progress;
    private RelativeLayout wrapper;
    private View view;
    /**
     * Consent string from CMPUtil; it is passed to the view client and appended to the loaded URL.
     */
    private String jsToPass = "";
    /**
     * url_toloadAfter holds a subpage requested before the WebView existed; load_view hands it to
     * the view client and clears it.
     */
    private String url_toload, url_toloadAfter;
    private ArticleDetailViewClient viewClient;

    private ActionBarModel actionBarModel;
    private EventModel eventModel;

    public static WebviewFragment newInstance (String url, int cubePos, String config, boolean hasSearchField) {

        WebviewFragment fr = new WebviewFragment();
        fr.setHasSearchField(hasSearchField);

        Bundle args = new Bundle();
        args.putString("url_toload",url);
        args.putInt("cubePos",cubePos);
        args.putString("config",config);

        fr.setArguments(args);
        return fr;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The arguments must be set, as newInstance does; without them the reads below throw.
        Bundle args = getArguments();

        url_toload = args.getString("url_toload");

        // requireActivity() throws when the fragment is not attached, so this call must stay in
        // onCreate or later.
        jsToPass = new CMPUtil(requireActivity()).getCmpString();

        setPage(args.getInt("cubePos"));
        set_page_type(Page.Webview);

        // The config argument is optional; when it is absent, the inherited config keeps its
        // current value.
        if (args.getString("config") != null)
            config = JsonParser.JSONObject(args.getString("config"));

    }

    @Override
    public void loadmore() {

    }

    @Override
    public void scrollToTop() {

        if (extWebView != null) {

            // Scrolls by running a javascript: URL in the current page, not by scrolling the view
            // itself.
            extWebView.loadUrl("javascript:scroll(0,0)");

        }
    }

    @Override
    public void dataChanged() {

    }

    @Override
    public void reloadFragment(String action) {

    }

    @Override
    public void initObservers() {

        // Both models are scoped to the activity, so other fragments of the same activity share
        // these instances.
        this.actionBarModel = ViewModelProviders.of(getActivity()).get(ActionBarModel.class);
        this.eventModel = ViewModelProviders.of(getActivity()).get(EventModel.class);

    }

    @Override
    public void firebaseTracking() {

        Bundle pl = new Bundle();

        // Uses the inflated view's context, so tracking must run after onCreateView.
        Utils.addDefaultFirebaseTrack(view.getContext(),pl);

        pl.putString("page_type", "webview");
        pl.putString("page_url", url_toload);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());

        mFirebaseAnalytics.logEvent("page_view", pl);

    }

    @Override
    public void navigateTo(String position, String link, final String pageName) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated once and cached; later calls return the same view, which keeps the
        // loaded page and its history instead of reloading.
        if (view == null) {

            view = inflater.inflate(R.layout.fr_rm_webview, container, false);

            extWebView = view.findViewById(R.id.rmwebview);

            progress = view.findViewById(R.id.prog_bar);

            progress.setGifImageResource(R.drawable.loading_spinner);

            wrapper = view.findViewById(R.id.webviewWrapper);

            Utils.processWebViewSettings(view.getContext(),extWebView);

            // URLs containing this substring get overview mode and a wide viewport, so the page is
            // laid out at full width and zoomed out to fit.
            if (url_toload.contains("radiocity.")) {

                extWebView.getSettings().setLoadWithOverviewMode(true);
                extWebView.getSettings().setUseWideViewPort(true);
            }
            // The client must exist before load_view runs, because load_view may pass it a
            // deferred URL.
            viewClient = new ArticleDetailViewClient((RMActivity)getActivity(), getDesign(), null, this, false, jsToPass);

            extWebView.setWebViewClient(viewClient);

            // load_view needs both extWebView and viewClient, so this call must come after both
            // are set.
            load_view();

            swipeContainer = view.findViewById(R.id.swipeContainer);

            // Pull-to-refresh reloads the current page; hideLoadIndicator stops the refresh
            // spinner.
            swipeContainer.setOnRefreshListener(() -> {
                extWebView.reload();
            });

            swipeContainer.setColorSchemeResources(R.color.rm_theme_color);

        }

        return view;
    }

    @Override
    public void showLoadIndicator() {

    }

    /**
     * Reveals the web content and hides both the GIF spinner and the refresh spinner; it uses
     * views from onCreateView, so it must not run before that.
     */
    @Override
    public void hideLoadIndicator() {
        wrapper.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void insertLoadMore(ArrayList<ListObject> items) {

    }

    @Override
    public void dataReceived(RMListData data, boolean pagination) {

    }

    private void load_view() {

        if (url_toloadAfter != null) {
            viewClient.setLoadAfter(url_toloadAfter);
            url_toloadAfter = null;
        }

        // Adds the mobilecmp parameter; the next line then appends the consent string after
        // "&#cmpimport=".
        this.url_toload = Utils.appendQueryParam(url_toload, "mobilecmp", "consentmanager");

        // The assignment inside the log call is what changes url_toload, so removing this log line
        // would load the URL without the consent part. Each call to load_view appends to the
        // stored URL again.
        Log.d("URLTOLOAD", (this.url_toload = url_toload + "&#cmpimport=" + this.jsToPass));

        extWebView.loadUrl(url_toload);

    }

    @Override
    public boolean onBackPressed () {

        // Back first walks the WebView's history; returning false lets the caller handle the back
        // press.
        if (extWebView != null && extWebView.canGoBack()) {
            extWebView.goBack();
            return true;
        }
        else {
            return false;
        }

    }

    @Override
    public void onFragmentFocused() {

        // reset page tracking
        tracked = false;

        if (actionBarModel != null) {
            // Asks the shared action bar model to show this page's design and position.
            actionBarModel.setRequest(new ActionBarRequest(0, null, getDesign(),-1,getPage()));
        }

        String subpageToLoad = getSubpage();

        // The pending subpage is cleared in both branches, so it is loaded only once.
        if (subpageToLoad != null) {
            if (extWebView != null) {
                extWebView.loadUrl(subpageToLoad);
                setNavigateTosubpageWhenFocused(null);
            }
            else {
                // Deferred until load_view passes it to the view client.
                url_toloadAfter = subpageToLoad;
                setNavigateTosubpageWhenFocused(null);
            }
        }
    }

    @Override
    public void jsonReceived(JSONObject result, int fromNrActiveRequests) {
    }

}
