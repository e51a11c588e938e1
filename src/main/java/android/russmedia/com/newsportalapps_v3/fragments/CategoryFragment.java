/*
 * Shows one page of the app as a flex-wrapped, scrollable list of feed items loaded from a URL.
 * newInstance packs the URL, page number, design, page type, config JSON, search flag and name
 * into the arguments, and onCreate unpacks them. onCreateView builds the RecyclerView once and
 * calls init, which may replay cached JSON and then requests the URL through getJson. jsonReceived
 * caches first-page responses and forwards every response as an EventData to the activity-scoped
 * EventModel; dataReceived takes finished list data, creates or refreshes the adapter and pushes
 * the action bar state. A background Timer keeps re-running init until an adapter exists, and
 * paging goes through loadmore and insertLoadMore under the isloading guard.
 */
package android.russmedia.com.newsportalapps_v3.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.asynctasks.ConfigReceivedTask;
import android.russmedia.com.newsportalapps_v3.caching.CategoryAufmacher;
import android.russmedia.com.newsportalapps_v3.caching.JsonCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListStickyVideoWidget;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediacenterElement;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.ActionBarRequest;
import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.EventData;
import android.russmedia.com.newsportalapps_v3.helper.FlexibleFlexboxLayoutManager;
import android.russmedia.com.newsportalapps_v3.helper.GifImageView;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.RMListRVAdapter;
import android.russmedia.com.newsportalapps_v3.listeners.ListOnChildAttachStateChange;
import android.russmedia.com.newsportalapps_v3.listeners.ListOnScroll;
import android.russmedia.com.newsportalapps_v3.models.ActionBarModel;
import android.russmedia.com.newsportalapps_v3.models.EventModel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.JustifyContent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends RMFragment {
    public String TAG = "CategoryFragment";
    public static final int DASHBOARD = 0;
    public static final int CATEGORY = 1;
    public static final int RADIO = 2;
    public static final int UNKNOWN = 3;
    /**
     * onBackPressed fills this and mce by scanning the adapter; once mce is set, the scan is
     * skipped on later back presses.
     */
    private ListObject mediacenter;
    MediacenterElement mce;
    RecyclerView recyclerView;
    private ListOnScroll onScrollListener;
    private SnapHelper snapHelper;


    /**
     * Null until dataReceived runs with an attached activity, and reset to null by reloadFragment;
     * MyTimerTask treats null as the signal to retry loading.
     */
    RMListRVAdapter adapter = null;

    private String name;
    /*
    link, which provides data for object
     */
    private String url = null;
    /**
     * Set by loadmore and cleared by insertLoadMore or when nextPage can't be read, so repeated
     * loadmore calls during one fetch don't send duplicate next-page requests.
     */
    private boolean isloading = false;
    /**
     * Kept across onCreateView calls, so the layout and its listeners are built only once per
     * fragment instance; later calls reuse it and only reload data.
     */
    private View view = null;
    private GifImageView progress;
    private RelativeLayout catlistWrapper;

    private SwipeRefreshLayout swipeContainer;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Title from the last config handled by dataReceived; onFragmentFocused reuses it to restore
     * the action bar.
     */
    private String nav_title = null;
    private ActionBarModel actionBarModel;

    private EventModel eventModel;
    private ServiceParams serviceParams;
    private JsonCache jsonCache;

    private int actual_actionbar = 0;

    /**
     * The page number is set directly and also stored in the arguments; onCreate reads it back
     * from the Bundle, so the Bundle copy is the one that survives re-creation of the fragment.
     */
    public static CategoryFragment newInstance(
            String url,
            int page_nr,
            int design,
            Page page,
            String config,
            boolean hasSearchField,
            String name
    ) {
        CategoryFragment pageFragment = new CategoryFragment();
        pageFragment.setPage(page_nr);
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("hasSearchField", hasSearchField);
        args.putInt("page_nr", page_nr);
        args.putInt("design", design);
        args.putSerializable("pagetype", page);
        args.putString("config", config);
        args.putString("name",name);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        url = args.getString("url", null);
        name = args.getString("name",null);
        setHasSearchField(args.getBoolean("hasSearchField", false));
        setPage(args.getInt("page_nr"));
        // Must exist before init and jsonReceived run, because both read or write it under the
        // current url.
        if(jsonCache == null) {
            jsonCache = new JsonCache(getContext());
        }


        String configData = args.getString("config");
        if (configData != null) {
            this.config = JsonParser.JSONObject(configData);
        }
        // set_page_type also derives a design from resources, so the explicit setDesign after it
        // must come second for the argument's design to win.
        set_page_type((Page) args.getSerializable("pagetype"));
        setDesign(args.getInt("design"));

        // Starts a retry loop timed by a background Timer thread. The first check is at 5 s, then
        // every 10 s (5 s, 15 s, 25 s …) until an adapter exists or the fragment is destroyed.
        Timer timer1 = new Timer();
        long delay = 10 * 1000l;
        timer1.schedule(new MyTimerTask(timer1, delay), 5 * 1000l);
    }

    @Override
    public void initObservers() {
        // Both models are scoped to the activity, so the activity and other fragments share them;
        // this runs from RMFragment.onCreate, before the rest of this class's onCreate, so
        // eventModel is ready for the timer and onCreateView.
        actionBarModel = ViewModelProviders.of(getActivity()).get(ActionBarModel.class);
        eventModel = ViewModelProviders.of(getActivity()).get(EventModel.class);
    }


    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        if (getContext() != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        }
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fr_category, container, false);
            // Gives each inflated copy of the layout a distinct id instead of sharing the id from
            // the XML.
            view.setId(View.generateViewId());
            swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

            Page type = getPageType();

            // For Hyperlocal pages the argument url is replaced by the url_township template, with
            // %s set to the cached township; the devApiActive preference is passed to
            // Utils.get_versioned_url. Without cached params or a township, the original url
            // stays.
            if (type != null) {
                if (type.equals(Page.Hyperlocal)) {
                    serviceParams = UtilsService.getServiceParamsCached(getContext(), UtilsService.ServiceType.HYPERLOCAL);
                    if (serviceParams != null) {
                        if (getContext() != null && serviceParams.getTownship() != null) {
                            url = Utils.get_versioned_url(getContext(), getString(R.string.url_township), SharedPreferencesCache.getBoolean(getContext(), "devApiActive", false)).replace("%s", serviceParams.getTownship());
                        }
                    }
                }
            }

            progress = (GifImageView) view.findViewById(R.id.progressBarCategory);
            progress.setGifImageResource(R.drawable.loading_spinner);
            catlistWrapper = (RelativeLayout) view.findViewById(R.id.catlistWrapper);
            // Called only after progress and catlistWrapper are found, because showLoadIndicator
            // does nothing while either is null.
            showLoadIndicator();
            recyclerView = (RecyclerView) view.findViewById(R.id.categoryListView);
            snapHelper = new PagerSnapHelper();
            // Page-by-page snapping is attached only to page 0 of a Dashboard with the
            // dashboard_new preference on; every other case detaches it. reloadFragment repeats
            // the same rule.
            if (SharedPreferencesCache.getBoolean(getContext(), "dashboard_new", false) && getPage() == 0) {
                if (getPageType() == Page.Dashboard) {
                    snapHelper.attachToRecyclerView(recyclerView);
                } else {
                    snapHelper.attachToRecyclerView(null);
                }
            } else {
                snapHelper.attachToRecyclerView(null);
            }
            FlexibleFlexboxLayoutManager layoutManager = new FlexibleFlexboxLayoutManager(getContext());
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setJustifyContent(JustifyContent.SPACE_AROUND);
            recyclerView.setLayoutManager(layoutManager);
            onScrollListener = new ListOnScroll(layoutManager, recyclerView, this);
            recyclerView.addOnScrollListener(onScrollListener);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                }
            });
            recyclerView.addOnChildAttachStateChangeListener(
                    new ListOnChildAttachStateChange(recyclerView)
            );
            // Setup refresh listener which triggers new data loading
            swipeContainer.setOnRefreshListener(() -> {
                tracked = false;
                init(true);
                eventModel.setRequest(new EventData(getPage(), 1, null));
                track(config);
            });
            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(
                    R.color.rm_theme_color
            );
            Page pageType = this.getPageType();
            if (pageType != null) {
                // Uses url after any Hyperlocal replacement above, with the enum constant's name
                // as the type.
                requestChallenges(view, url, pageType.toString());
            }
        }
        // Runs on every onCreateView, including when the cached view is reused, so each view
        // creation replays the cache and requests fresh data.
        this.init(true);
        return view;
    }

    @Override
    public void firebaseTracking() {
        Bundle bundle = new Bundle();
        // Builds the page_view event from config.meta: page_section comes from
        // category.description, and town fields are added when that description contains
        // meinegemeinde and a mytown object exists.
        Utils.addDefaultFirebaseTrack(view.getContext(), bundle);
        if (this.config != null && this.config.has("meta")) {
            JSONObject jsonMeta = JsonParser.getJSONObject(this.config, "meta");
            if (jsonMeta.has("category")) {
                JSONObject jsonCat = JsonParser.getJSONObject(jsonMeta, "category");
                if (jsonCat.has("description")) {
                    String category_name = JsonParser.getString(jsonCat, "description");
                    bundle.putString("page_section", category_name);
                    if (category_name.contains("meinegemeinde") && jsonMeta.has("mytown")) {
                        JSONObject townObject = JsonParser.getJSONObject(jsonMeta, "mytown");
                        String town_name = null;
                        if (townObject.has("town_name")) {
                            town_name = JsonParser.getString(townObject, "town_name");
                        }
                        String town_region = null;
                        if (townObject.has("town_region")) {
                            town_region = JsonParser.getString(townObject, "town_region");
                        }
                        bundle.putString("town_name", town_name);
                        bundle.putString("town_name_cookie", category_name);
                        bundle.putString("town_region", town_region);
                        // town_name and town_region may be put as null, but the region cookie is
                        // added only when a region exists.
                        if (town_region != null) {
                            bundle.putString("town_region_cookie", "tp:meinegemeinde:" + town_region);
                        }
                    }
                }
            }
            if (jsonMeta.has("permalink")) {
                bundle.putString("page_url", JsonParser.getString(jsonMeta, "permalink"));
                String permalink = JsonParser.getString(jsonMeta, "permalink");
                // Keywords are checked in the order homepage, special, category, feature, article,
                // and the first match wins; a permalink containing both special and article is
                // reported as special. With no match, page_type is put as null.
                String page_type = null;
                if(permalink.contains("homepage")) {
                    page_type = "homepage";
                } else if(permalink.contains("special")) {
                    page_type = "special";
                } else if(permalink.contains("category")) {
                    page_type = "category";
                } else if(permalink.contains("feature")) {
                    page_type = "feature";
                } else if(permalink.contains("article")) {
                    page_type = "article";
                }
                bundle.putString("page_type",page_type);
            }
        }
        FirebaseAnalytics.getInstance(view.getContext()).logEvent("page_view", bundle);

    }

    /**
     * When forced, cached JSON for url is emitted at once as event code 4, the same code
     * jsonReceived uses for fresh first-page data, so content can show before the request with id
     * 30 returns. Otherwise stored list data from CategoryAufmacher is used, and the network is
     * asked only when none is stored.
     */
    public void init(boolean forceNewDataLoading) {
        if (forceNewDataLoading) {
            JSONObject cachedJSON = jsonCache.getJsonObject(url);
            if(cachedJSON != null) {
                eventModel.setRequest(new EventData(getPage(),4,cachedJSON.toString()));
            }
            getJson(url, 30);
        } else {
            RMListData data = CategoryAufmacher.getInstance().get_data(url);
            if (data == null) {
                getJson(url, 30);
            } else {
                dataReceived(data, false);
            }
        }
    }

    //load the next page of items
    @Override
    public void loadmore() {
        // Requests config's nextPage with id 32, which jsonReceived forwards as event code 5;
        // config is the one dataReceived last stored.
        if (!isloading) {
            isloading = true;
            if (config.has("nextPage")) {
                try {
                    getJson(config.getString("nextPage"), 32);
                } catch (JSONException e) {
                    isloading = false;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends the next page to the adapter's existing items and releases the isloading guard set
     * by loadmore.
     */
    @Override
    public void insertLoadMore(ArrayList<ListObject> items) {
        adapter.addItems(items);
        isloading = false;
    }

    /**
     * Reads meta.sortKey from the config; dataReceived sorts only when the result is non-null.
     */
    private String getSortKey(JSONObject object) {
        JSONObject meta = JsonParser.nestedJSONObject(object, "meta");

        return JsonParser.getString(meta, "sortKey");
    }

    @Override
    public void dataReceived(RMListData input_data, boolean set_ac_home_color) {
        // Hidden before the null check, so the spinner also disappears when input_data is null and
        // nothing else happens.
        hideLoadIndicator();
        if (input_data == null) {
            return;
        }
        JSONObject configdata = input_data.get_config();
        // A config is replaced only when the new data carries one, so the previous config and its
        // nextPage stay in effect otherwise.
        if (configdata != null) {
            config = configdata;
        }

        // init passes false when it reuses stored data, so ConfigReceivedTask runs only when the
        // caller asks for it, on the shared thread pool.
        if (config != null && set_ac_home_color) {
            RMActivity activity = (RMActivity) getActivity();
            new ConfigReceivedTask(config, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

        if (config != null) {
            String sortKey = getSortKey(config);
            if (sortKey != null) {
                input_data.sort(sortKey);
            }
        }

        // Read after the possible config swap, so the action bar gets the newest title at position
        // 0.
        nav_title = JsonParser.getString(config, "title");
        set_actionbar(0, nav_title);

        ArrayList<ListObject> items = input_data.get_list_data();

        if (getActivity() instanceof CubeActivity && getPageType() == Page.Dashboard) {
            for (ListObject item : items) {
                if (item instanceof ListStickyVideoWidget) {
                    items.indexOf(item);
                    break;
                }
            }
        }

        // The first data creates the adapter, and its dashboard flag uses the same condition as
        // the snap setup in onCreateView. Without an activity the adapter stays null, setAdapter
        // receives null and the retry timer keeps trying; later data goes to refreshItems instead.
        if (adapter == null) {
            RMActivity activity = (RMActivity) getActivity();
            if (activity != null) {
                adapter = new RMListRVAdapter(activity, getPageType(), this, getDesign(), getPageType() == Page.Dashboard && getPage() == 0 && SharedPreferencesCache.getBoolean(getContext(), "dashboard_new", false));
                adapter.addItems(items);
            }

            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
            }
        } else {
            adapter.refreshItems(items);
        }

        try {
            // Ends the pull-to-refresh spinner once data has been applied.
            if (swipeContainer != null) {
                swipeContainer.setRefreshing(false);
            }
        } catch (Exception ignored) {

        }


    }

    @Override
    public void navigateTo(String url, String title, String nextpage) {
        // do nothing
    }


    @Override
    public void scrollToTop() {
        Utils.animateScrollToTop(recyclerView);
    }

    /**
     * Dropping the adapter makes the next dataReceived build a new one instead of refreshing
     * items. A null urlfromNav keeps the current url, and the request uses id 30 like init.
     */
    public void reloadFragment(String urlfromNav) {
        showLoadIndicator();
        if (adapter != null) {
            adapter = null;
        }
        if (SharedPreferencesCache.getBoolean(getContext(), "dashboard_new", false) && getPage() == 0) {
            if (getPageType() == Page.Dashboard) {
                snapHelper.attachToRecyclerView(recyclerView);
            } else {
                snapHelper.attachToRecyclerView(null);
            }
        } else {
            snapHelper.attachToRecyclerView(null);
        }

        if (urlfromNav != null) {
            this.url = urlfromNav;
        }
        getJson(this.url, 30);
    }

    /**
     * Does nothing until both views exist; otherwise it swaps the list wrapper for the spinner.
     */
    public void showLoadIndicator() {
        if (progress != null && catlistWrapper != null) {
            progress.setVisibility(View.VISIBLE);
            progress.setGifImageResource(R.drawable.loading_spinner);
            catlistWrapper.setVisibility(View.GONE);
        }
    }

    public void hideLoadIndicator() {
        if (progress != null && catlistWrapper != null) {
            progress.setVisibility(View.GONE);
            catlistWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first time, all adapter items are scanned and the last mediacenter item wins. After that
     * the cached element is asked to leave fullscreen and its answer is returned; without a
     * mediacenter the result is false.
     */
    @Override
    public boolean onBackPressed() {
        if (mce == null) {
            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItems().get(i).getListType() == ListObject.List_Type_Mediacenter) {
                        mediacenter = adapter.getItems().get(i);
                        mce = (MediacenterElement) mediacenter;
                    }
                }
            }
        }
        if (mce != null) {
            return mce.setFullscreen(false);

        }
        return false;
    }

    @Override
    public void dataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clearing tracked lets the next track call send OEWA again, and the action bar is restored
     * with the last known title.
     */
    @Override
    public void onFragmentFocused() {
        tracked = false;
        set_actionbar(actual_actionbar, nav_title);

    }

    /**
     * Skipped until initObservers has set actionBarModel. For the page named vplus the title is
     * dropped and design 999 is sent instead of the page's design.
     */
    private void set_actionbar(int viewpos_actionbar, String nav_title) {
        if (actionBarModel == null) {
            return;
        }
        int design = getDesign();
        if ("vplus".equals(name)) {
            nav_title = null;
            design = 999;
        }
        actionBarModel.setRequest(new ActionBarRequest(viewpos_actionbar,nav_title,design, getMenuIcon(),getPage()));

    }

    /**
     * Id 30 (first-page loads) is stored in jsonCache under the current url and emitted as event
     * code 4; id 32 (next pages) is not cached and is emitted as code 5. Any other id is ignored.
     */
    @Override
    public void jsonReceived(JSONObject result, int requestID) {
        if (requestID == 30) {
            jsonCache.putJsonObject(url,result,0);
            eventModel.setRequest(new EventData(getPage(),4,result.toString()));
        } else if (requestID == 32) {
            eventModel.setRequest(new EventData(getPage(),5,result.toString()));
        }
    }

    // retries loading until the adapter has been created
    class MyTimerTask extends TimerTask {
        private final Timer timer;
        private final long nextScheduleDelay;

        MyTimerTask(Timer timer, long nextScheduledDelay) {
            this.timer = timer;
            this.nextScheduleDelay = nextScheduledDelay;

        }

        @Override
        public void run() {
            // The check and the reload run on the main thread, as the fragment's other loads do.
            new Handler(Looper.getMainLooper()).post(() -> {
                // A destroyed fragment is below CREATED, so retries stop with it. cancel ends the
                // Timer's background thread once an adapter exists.
                if (adapter == null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    init(true);
                    timer.schedule(new MyTimerTask(timer, nextScheduleDelay), nextScheduleDelay);
                } else {
                    timer.cancel();
                }
            });
        }
    }
}
