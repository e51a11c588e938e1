/*
 * Runs the app's main screen: it shows a loading spinner, sends first-time users through
 * onboarding and consent screens, and then builds one fragment per configured cube page inside a
 * pager with a bottom bar. Page content comes in through view-model observers, whose "load view"
 * and "load more" events are parsed into list elements and handed to the matching fragment. Server
 * replies for autologin, login and push settings are routed by request id in apiResponseReceived.
 * onActivityResult stores menu choices, and onResume replays them. onPause and onResume stop and
 * restart a realtime chart timer. Most pager-related methods check mPager and mAdapter first,
 * because both stay null until init_data_received has run.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import SharedStorage.SharedStorageManager;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.ChartBeatTask;
import android.russmedia.com.newsportalapps_v3.caching.ArticleDetailCache;
import android.russmedia.com.newsportalapps_v3.caching.DashboardArticleIds;
import android.russmedia.com.newsportalapps_v3.customviews.DynamicFlexibleBottomBar;
import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.BottomBarConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MenuItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.PagerItemConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.UpdateScreenConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.fragments.CategoryFragment;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.fragments.WeatherFragment;
import android.russmedia.com.newsportalapps_v3.fragments.WebviewFragment;
import android.russmedia.com.newsportalapps_v3.helper.BillingHelper;
import android.russmedia.com.newsportalapps_v3.helper.EngagementAnimations;
import android.russmedia.com.newsportalapps_v3.helper.GifImageView;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.PushWoosh;
import android.russmedia.com.newsportalapps_v3.helper.RMAlertDialog;
import android.russmedia.com.newsportalapps_v3.helper.RMPermission;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.russmedia.com.newsportalapps_v3.intelligence.VerySimplePagerAdapter;
import android.russmedia.com.newsportalapps_v3.misc.CMPUtil;
import android.russmedia.com.newsportalapps_v3.misc.CubePager;
import android.russmedia.com.newsportalapps_v3.misc.LocationResult;
import android.russmedia.com.newsportalapps_v3.models.ActionBarModel;
import android.russmedia.com.newsportalapps_v3.models.EventModel;
import android.russmedia.com.newsportalapps_v3.settings.UseEngagementSetting;
import android.russmedia.com.newsportalapps_v3.viewholder.StickyVideoWidgetViewHolder;
import android.russmedia.com.newsportalapps_v3.widgets.GirlsWidget;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.MobileAds;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.pushwoosh.Pushwoosh;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.GoogleProrationMode;
import com.revenuecat.purchases.models.StoreTransaction;
import com.tormeto.debugconsole.Logger;
import com.tormeto.engagement.EngagementEngine;
import com.tormeto.onboarding.ActivityWelcomeSlider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CubeActivity. The parent activity that contains the ActionBar and wraps
 * the content fragments in a pager
 */
public class CubeActivity extends RMActivity {

    /**
     * Per-instance log tag, returned by getTag.
     */
    private final String TAG = "CubeActivity";

    /**
     * Always 0. It is the starting position in the page-change listener and the position that
     * first_fragment_loaded focuses.
     */
    private final int pager_position = 0;

    /**
     * Created in onCreate after handleStartPopups has run, and used only to store version numbers.
     */
    private SharedStorageManager sharedStorage;

    /**
     * Request code for ActivityMenu. onActivityResult stores that screen's chosen URL, view type,
     * title, design and locate flag.
     */
    private static final int REQUEST_MENU = 0;
    /**
     * Request code for the update flow. A cancelled result finishes the activity when forceUpdate
     * is set, and a successful one resets update_dialog_counter to 0.
     */
    private static final int REQUEST_UPDATE = 1;
    private static final String TAG_UPDATE = "Updater";

    /**
     * Stays null until replacePlaceHolderWithPager inflates the pager inside init_data_received,
     * so every caller has to check it first.
     */
    public CubePager mPager;

    /**
     * The adapter can be endless, so pager item indexes and fragment indexes can differ.
     * getRealPosition maps one to the other and is used before every getItem or fragmentList
     * lookup.
     */
    public VerySimplePagerAdapter mAdapter;

    /**
     * A Handler built with no arguments binds to the looper of the constructing thread, which is
     * the main thread for an activity. This lets the realtime runnable touch the UI.
     */
    private final Handler realtimeUpdateHandler = new Handler();

    /**
     * Stays null until init_data_received fills it. A non-empty list makes any later
     * init_data_received call return early, so the pages are built only once.
     */
    public ArrayList<RMFragment> fragmentList = null;

    /**
     * Cleared after the first "load view" event for page 0, so that page tracks its config only
     * once per activity instance.
     */
    public boolean first_load = true;

    /**
     * Result code for the onboarding slider. When it returns, onActivityResult continues with
     * manageOTPConsent.
     */
    private static final int ONBOARDING_FINISHED = 72;
    private static final int RESTART_ACTIVITY = 73;
    /**
     * Result code for the consent screen. When it returns, onActivityResult relaunches
     * CubeActivity in a cleared task.
     */
    private static final int ONBOARDING_FINISH_TCF = 75;

    /**
     * Assigned only inside manageOTPConsent.
     */
    private CMPUtil cmpManager;

    /**
     * A deeplink starting with "services" is parked here by onPostResume and consumed once by
     * check_native_service_pushurl, after the pager exists.
     */
    public String native_service_pushurl = null;

    private long timePaused; // Time when activity is paused. Used to scroll the first tab to top if user comes back after 8 minutes
    /**
     * Coin delta recorded at an account switch. Later changes of exactly this size are not treated
     * as collected coins.
     */
    private int ignoreValue;

    public String getTag() {
        return TAG;
    }

    /**
     * Adds nothing to the parent handling. The cached pageconfig is replayed through here with id
     * 26 in extended_init.
     */
    @Override
    public void jsonReceived(JSONObject json, int id, boolean cached) {
        super.jsonReceived(json, id, cached);
    }

    /**
     * Dispatches a raw server reply by request id: 6 is autologin, 24 is login, 21 is the push
     * status check, and 20 is push category registration. Any other id is ignored.
     */
    @Override
    public void apiResponseReceived(String response, int request) {
        if (request == 6) { // autologin

            // 1. process result
            Map<String, String> oldValues = User.autologinGetSavedToken(this);
            // An empty map means no saved autologin token exists, and then the reply is ignored
            // entirely.
            if (!oldValues.isEmpty()) {
                // Stores the autologin result first. User.hasError is read only after this call,
                // because it reports what the handler recorded.
                ApiCommunicator.handle_autologin_result(this, response, oldValues);

                // 2. check if this was a real error
                if (User.hasError(this)) {
                    // display error message on UI
                    RMAlertDialog myDialog = new RMAlertDialog();
                    myDialog.setHeadline("Du wurdest abgemeldet");
                    myDialog.setText(User.getErrorText(this));

                    myDialog.showDialog(this);

                    // Logs out only after the dialog has been shown, so the dialog text still
                    // comes from the error state.
                    User.logout(this); // logout from outdated credentials

                } else { // 3. everything ok
                    UserObject userData = User.getUserData(this);

                    // set user on engagement engine
                    if (userData != null && getAppConfig().cfg().useEngagement()) {
                        // Links the engagement engine to the logged-in user, on the dev API when
                        // the teeDevApiActive preference is set, and then adds the user's query
                        // parameters.
                        EngagementEngine.getInstance().initConnection(this, userData.user_id, userData.user_login,
                                SharedPreferencesCache.getBoolean(this, "teeDevApiActive", false));
                        EngagementEngine.getInstance().addGetParams(Utils.getEngagementParams(userData));
                    }
                    User.disablePurTracking(this);
                }
            }

        } else if (request == 24) { // login
            // Stores the login result. A recorded error is only shown as a long toast here.
            ApiCommunicator.handle_login_result(this, response);

            if (User.hasError(this)) {
                Toast.makeText(this, User.getErrorText(this), Toast.LENGTH_LONG).show();
            }
        } else if (request == 21) {
            // Continues only when the reply has "_status" true and a push token is stored. The
            // token is an empty string when it is missing.
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.has("_status") && obj.getBoolean("_status")) {
                    String token = SharedPreferencesCache.getString(this, "pushtoken", "");
                    String devicehwid = Pushwoosh.getInstance().getHwid();

                    if (!token.equals("")) {
                        // Fetches the push settings for this token. When engagement is on and user
                        // data exists, this also registers the token with the engine.
                        ApiCommunicator.pushnotification_get(this, getString(R.string.setting_push_service), token);
                        if (new UseEngagementSetting().getValue(this)) {
                            if (EngagementEngine.getInstance().getUserDate() != null) {

                                // Registers when pushes are enabled, or when they are not
                                // available at all. It passes the device hwid only when that id is
                                // non-empty.
                                if (EngagementEngine.getInstance().getUserDate().is_pushes_enabled()
                                        || !EngagementEngine.getInstance().getUserDate().is_pushes_available()) {
                                    if (!devicehwid.equals("")) {
                                        EngagementEngine.getInstance().handlePushRegistration(token, devicehwid);
                                    } else {
                                        EngagementEngine.getInstance().handlePushRegistration(token);
                                    }
                                }
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // JSON or push-library failures are printed and then ignored, so the reply has no
                // other effect.
                e.printStackTrace();
            }
        } else if (request == 3002) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("ok")) {
                    String result_string = json.getString("ok");
                    boolean result = "subscription_has_expired".equals(result_string);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(request == 20){
            // Registers all push categories only on a plain true "_status" reply that carries no
            // "notificationStates" object.
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("_status") && !json.has("notificationStates")) {
                    if (json.getBoolean("_status")) {
                        getAppConfig().getPushConfig().registerAllCategs();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public CubeActivity() {
        super();
    }

    private Boolean animationScheduled = false;
    private Boolean updateDialogShown = false;

    private Boolean forceUpdate = false;

    private boolean dashboardNew = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is hidden before the layout is set and before the parent onCreate runs,
        // so it is not shown over the splash spinner.
        hideActionbarForSplashVisibility();
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        // Billing is started before initRevenueCat, which calls BillingHelper.addRcSKUs for
        // logged-in users.
        BillingHelper billingHelper = BillingHelper.getInstance();
        billingHelper.startGooglePlayBilling(this);
        // Decides between the onboarding slider, the consent screen or a consent re-check. It runs
        // before the pages are built, and both screens report back in onActivityResult.
        handleStartPopups();
        initRevenueCat();
        // Caches the dashboard_new flag. onPostResume compares this cache with the stored value to
        // detect a change made while the activity was away.
        dashboardNew = SharedPreferencesCache.getBoolean(this, "dashboard_new", false);
        sharedStorage = new SharedStorageManager(this);

        // The restartConsole extra starts the debug console at once.
        if (getIntent().getBooleanExtra("restartConsole", false)) {
            initConsole();
        }
        // Builds the spinner, the action bar, login, push, ads, the widget state and the video
        // close button. The pager itself is built later by init_data_received.
        extended_init();

        // Stores the build number 282 as the installed version.
        sharedStorage.put("app_version_c", 282);

        UpdateScreenConfig updateScreenConfig = getAppConfig().getUpdateScreenConfig();
        // Copies the server's last supported version and current version into shared storage.
        // Nothing is copied when the update screen config is missing.
        if (updateScreenConfig != null) {
            int latestSupportedVersion = updateScreenConfig.getApi_lastSupported();
            int currentVersion = updateScreenConfig.getApi_currentVersion();
            sharedStorage.put("latest_supported_version", latestSupportedVersion);
            sharedStorage.put("current_version", currentVersion);
        }

    }

    /**
     * Does anything only for logged-in users. It configures the purchases SDK with the user's id,
     * syncs earlier purchases, tags the user with app_version "282" and registers the SKUs with
     * BillingHelper.
     */
    private void initRevenueCat(){

        if (User.isUserLoggedin(this))
        {
            Map<String, String> map = new HashMap<>();
            map.put("app_version", String.valueOf(282));

            Purchases.setDebugLogsEnabled(true);

            Purchases.configure(new PurchasesConfiguration.Builder(this, "YOUR_REVENUECAT_API_KEY")
                    .appUserID(User.getUserData(this).user_id)
                    .build());
            Purchases.getSharedInstance().syncPurchases();
            Purchases.getSharedInstance().setAttributes(map);
            BillingHelper.getInstance().addRcSKUs(this);
        }
    }

    private ArrayList<String> bottomBarTextConfig;

    private ArrayList<String> bottomBarIconConfig;

    private DynamicFlexibleBottomBar bottomBar;

    /**
     * Builds the bottom bar from the text and icon lists. It then wires nav zone i to show cube
     * page i and highlight it, for as many zones as there are icons.
     */
    private void initBottomBar(ArrayList<String> textConfigArray, ArrayList<String> iconConfigArray) {
        bottomBar =  findViewById(R.id.cubeDynamicBar);
        bottomBar.setupView(iconConfigArray, textConfigArray,false, false);
        ArrayList<LinearLayout> navZones = bottomBar.getNavZones();
        for(int i = 0; i < iconConfigArray.size(); i++) {
            // A copy in a final local, because the anonymous listener can only capture effectively
            // final values, and it must keep its own index.
            final int finalI = i;
            navZones.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCubePos(finalI);
                    bottomBar.graphicSelectBottomBar(finalI);
                }
            });
        }
    }

    private LinearLayout bottomNavLinear1;
    private LinearLayout bottomNavLinear2;
    private LinearLayout bottomNavLinear3;
    private LinearLayout bottomNavLinear4;
    private LinearLayout bottomNavLinear5;
    private View underlineBottom1;
    private View underlineBottom2;
    private View underlineBottom3;
    private View underlineBottom4;
    private View underlineBottom5;
    private ImageView bottomNavIcon1;
    private ImageView bottomNavIcon2;
    private ImageView bottomNavIcon3;
    private ImageView bottomNavIcon4;
    private ImageView bottomNavIcon5;

    private void removeAllGraphicBottomBarSelection() {
        underlineBottom1.setVisibility(View.INVISIBLE);
        underlineBottom2.setVisibility(View.INVISIBLE);
        underlineBottom3.setVisibility(View.INVISIBLE);
        underlineBottom4.setVisibility(View.INVISIBLE);
        underlineBottom5.setVisibility(View.INVISIBLE);
        bottomNavIcon1.setColorFilter(getResources().getColor(R.color.gray_bottom_shade));
        bottomNavIcon2.setColorFilter(getResources().getColor(R.color.gray_bottom_shade));
        bottomNavIcon3.setColorFilter(getResources().getColor(R.color.gray_bottom_shade));
        bottomNavIcon4.setColorFilter(getResources().getColor(R.color.gray_bottom_shade));
        bottomNavIcon5.setColorFilter(getResources().getColor(R.color.gray_bottom_shade));
    }

    /**
     * Adds two observers to the parent's: one rebuilds the action bar when a page asks for it, the
     * other delivers parsed page data to fragments.
     */
    @Override
    public void initObservers() {
        super.initObservers();
        ViewModelProviders.of(this).get(ActionBarModel.class).getRequest().observe(this, actionBarRequest -> {
            int controller = actionBarRequest.getPageNr();
            // Ignores requests from pages other than the one on screen. Before the pager exists,
            // get_cube_pos returns -1.
            if (controller != this.get_cube_pos())
                return;
            int backPress = actionBarRequest.getNavigationType();
            String tabTitel = actionBarRequest.getTitle();
            int actionBarDesign = actionBarRequest.getDesign();
            int actionBarMenuIcon = actionBarRequest.getMenuIconRes();

            this.set_actionbar(backPress, tabTitel, actionBarDesign, actionBarMenuIcon);
        });


        ViewModelProviders.of(this).get(EventModel.class).getRequest().observe(this, eventData -> {
            int controller = eventData.getOnPage();
            int eventType = eventData.getEventType();
            JSONObject data = JsonParser.JSONObject(eventData.getEventData());

            // Event type 1 flushes the ad cache, type 4 delivers a full page of list data, and
            // type 5 appends more items. Other types are ignored.
            switch (eventType) {
                case 1: // refresh
                    this.flushAdCache();
                    break;
                case 4: // load view
                    Boolean portraitMode = false;
                    if(getString(R.string.app_name).equals("VOL.AT")) {
                        portraitMode = controller == 0;
                    }
                    // Parses the data into the shared aufmarr field. getChartBeatElement reads the
                    // same list further down.
                    this.aufmarr = JsonParser.getListElements(this, this.getArticleDetailCache(), this.dashboardArticleIds, "CubeActivity", data, false, this.getAdvertisement(), this.getString(R.string.article_template_add_ext), getResources().getBoolean(R.bool.redesign_aufmacher));
                    JSONObject layoutConfig = JsonParser.getConfig(data);
                    RMListData listData = new RMListData(layoutConfig, this.aufmarr);
                    if (this.mAdapter != null) {
                        RMFragment existingFrag = (RMFragment) this.mAdapter.getItem(controller);

                        // When the page-0 fragment is not attached yet, the pager is moved to page
                        // 3 and back to 0 before the data is delivered.
                        if (existingFrag.getPage() == 0 && !existingFrag.isAdded()) {
                            this.showCubePos(3);
                            this.showCubePos(0);
                        }

                        // The true flag goes along with every full load. Load-more events use
                        // insertLoadMore instead.
                        existingFrag.dataReceived(listData, true);

                        // Tracks page 0 with its "config" object only on the first full load.
                        // Later loads of any page skip this.
                        if (existingFrag.getPage() == 0 && this.first_load) {
                            existingFrag.track(JsonParser.getJSONObject(data, "config"));
                            this.first_load = false;
                        }
                    }

                    // Starts the realtime timer when this list contains a chart element and none
                    // was found before.
                    this.getChartBeatElement(this.aufmarr);

                    break;
                case 5: // load more
                    // Load-more appends the new elements to the fragment at the event's page and
                    // tracks the config on every call, unlike the full load.
                    this.aufmarr = JsonParser.getListElements(this, this.getArticleDetailCache(), this.dashboardArticleIds, "CubeActivity", data, false, this.getAdvertisement(), this.getString(R.string.article_template_add_ext), getResources().getBoolean(R.bool.redesign_aufmacher));
                    RMFragment existingFrag = (RMFragment) this.mAdapter.getItem(controller);
                    existingFrag.insertLoadMore(this.aufmarr);
                    existingFrag.track(JsonParser.getJSONObject(data, "config"));
                    break;
            }
        });
    }

    /**
     * Created in extended_init and passed into every JsonParser.getListElements call.
     */
    private DashboardArticleIds dashboardArticleIds;
    private ArticleDetailCache adc;

    /**
     * Lazily created on first use, so callers get one shared cache per activity.
     */
    public ArticleDetailCache getArticleDetailCache() {
        if (this.adc == null) {
            this.adc = new ArticleDetailCache();
        }
        return adc;
    }

    /**
     * articleId can be Url or Permalink
     * @param articleId
     * @return
     */
    public ArticleDetail getArticleDetail(String articleId) {
        int articles_read = SharedPreferencesCache.getInt(this, "articles_read", 0);
        articles_read++;
        SharedPreferencesCache.putInt(this, "articles_read", articles_read);

        ArticleDetail toReturn = null;
        String fromCache = this.getArticleDetailCache().get(articleId);
        if (fromCache != null) {
            toReturn = (ArticleDetail) Utils.deSerialize(fromCache);
        }
        return toReturn;
    }

    private void hideActionbarForSplashVisibility() {
        // Assumes the activity theme provides a support action bar.
        ActionBar ab = getSupportActionBar();

        ab.hide();
    }

    /**
     * Sets up the activity after the start popups have been decided: widget state, the spinner
     * placeholder, the header action bar, autologin, push, engagement, the cached page config,
     * ads, billing and the video close button.
     */
    private void extended_init() {
        String app_name = getString(R.string.app_name);

        // dashboard_new is turned off unless the remote portrait flag is set and the app name
        // matches one fixed value. onPostResume notices the change.
        if(!getRemoteBool("portrait_mode_is_available") || !app_name.equals("VOL.AT")) {
            SharedPreferencesCache.putBoolean(this, "dashboard_new", false);
        }

        // Broadcasts an update to every placed instance of the widget, so each one redraws.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName thisWidget = new ComponentName(this, GirlsWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        sendBroadcast(intent);

        PackageManager pm = getApplicationContext().getPackageManager();

        // Enables or disables the widget component from a remote flag. DONT_KILL_APP keeps the
        // running process alive while the component state changes.
        if(!getRemoteBool("widget_girls_enabled")) {
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GirlsWidget.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GirlsWidget.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        }
        setContentView(R.layout.activity_main);

        // The spinner and its holder stay visible until replacePlaceHolderWithPager adds the pager
        // into the same holder.
        GifImageView spinner = findViewById(R.id.spinner);
        spinner.setGifImageResource(R.drawable.loading_spinner);

        RelativeLayout placeholder = findViewById(R.id.spinner_holder);
        placeholder.setVisibility(View.VISIBLE);

        //Action Bar
        set_actionbar(2, null);

        // Must exist before any page data is parsed, because the observers pass it to JsonParser.
        dashboardArticleIds = new DashboardArticleIds(this);

        // The reply comes back in apiResponseReceived with request id 6.
        User.autologin(this);

        PushWoosh.init(this);
        Resources resources = getResources();
        // Both flags come from resources and are read by processTitle for every action bar title.
        show_nav_titles = resources.getBoolean(R.bool.show_nav_titles);
        uppercase_navtitles = resources.getBoolean(R.bool.uppercase_navtitles);

        if(getAppConfig().cfg().useEngagement()) {
            // Connects the engagement engine without a user. The autologin reply later sets the
            // user, and the currency button gets a remote background color.
            EngagementEngine.getInstance().initConnection(this, null, null,
                    SharedPreferencesCache.getBoolean(this, "teeDevApiActive", false));

            EngagementEngine.getInstance().setCustomPointsBackgroundColor(getRemoteString("navigationbar_tee_button_background_color_hex"));
        }

        if (app_name.equals("VOL.AT")) {
            // For the same fixed app name, the realtime timer is requested, but it only starts
            // once a chart element has been found.
            enableRealtimeDataTimer(true);
        }

        // Seeds the login state that the coin watcher compares with to detect an account switch.
        lastGain_userLoggedIn = User.isUserLoggedin(this);
        User.disablePurTracking(this);
        // Replays the cached page config through jsonReceived with id 26, so pages can be built
        // before any network reply arrives.
        JSONObject pageconfigJSON = getJsonCache().getJsonObject(getString(R.string.pageconfig));
        if (pageconfigJSON != null) {
            this.jsonReceived(pageconfigJSON, 26, false);
        }

        // initialize the ads SDK in the background
        new Thread(() -> MobileAds.initialize(this, initializationStatus -> {
        })).start();

        // Runs once billing is ready. It exits when the remote subscription screen is off or the
        // user already has any of the four subscription flags.
        BillingHelper.getInstance().addReadyListener(() -> {
            if (!getRemoteBool("vplus_screen_enabled")) {
                return;
            }

            UserObject userData = User.getUserData(CubeActivity.this);
            if (userData != null &&
                    (userData.user_plus || userData.user_vn || userData.user_neue || userData.v_plus_valid)) {
                return;
            }

            // Counts app opens, starting from a default of 20. The first counted open stores 21.
            int count = SharedPreferencesCache.getInt(CubeActivity.this, "app_open_since_login", 20);
            count += 1;
            SharedPreferencesCache.putInt(CubeActivity.this, "app_open_since_login", count);

            if (count == 0) {
                return;
            }

            if (userData != null && count == getRemoteInt("vplus_screen_initial")) {
                return;
            }

            int remainder = count % getRemoteInt("vplus_screen_frequency");
        });

        ImageView close_button = findViewById(R.id.video_widget_close);
        LinearLayout youtubeHolder = findViewById(R.id.youtube_holder_cube);
        View brightCoveBlocker = findViewById(R.id.brightcove_blocker);


        // Pauses whichever player exists, turns off autoplay, and hides the close button, the
        // video holder and the blocker view.
        close_button.setOnClickListener(v -> {
            if (videoWidget.getBrightcoveVideoView() != null) {
                videoWidget.getBrightcoveVideoView().pause();
            }

            if (videoWidget.getYouTubePlayer() != null) {
                videoWidget.getYouTubePlayer().pause();
            }
            videoWidget.setAutoPlay(false);
            close_button.setVisibility(View.GONE);

            youtubeHolder.setVisibility(View.GONE);
            brightCoveBlocker.setVisibility(View.GONE);
        });

    }

    /**
     * Picks the start screen. The onboarding slider is shown on first open, while new features are
     * pending, or when the stored latest-supported or current version is above the installed one.
     * Otherwise only consent is handled.
     */
    private void handleStartPopups() {
        boolean checkFirstOpen = SharedPreferencesCache.getBoolean(this, "first_open_check", true);
        // Runs once per install. If an article template is already stored, the app was used
        // before, so first_open is cleared.
        if (checkFirstOpen) {
            String selectedTemplate = SharedPreferencesCache.getString(this, "ArticleTemplate", null);
            if (selectedTemplate != null) {
                // this means the user has opened the app previously on this variant
                SharedPreferencesCache.putBoolean(this, "first_open", false);
            }
            SharedPreferencesCache.putBoolean(this, "first_open_check", false);
        }

        boolean firstopen = SharedPreferencesCache.getBoolean(this, "first_open", true);
        boolean newFeatures = SharedPreferencesCache.getBoolean(this, "first_new_features", true);

        if (firstopen || newFeatures) {
            showPrivacyDialog();
        } else {
            int latest_supported = SharedPreferencesCache.getInt(this, "latest_supported_version", 0);
            // The defaults of 0 and 1000 make both version checks fail when nothing is stored. For
            // example, 290 stored against 282 installed shows onboarding.
            int installed_app_cnt = SharedPreferencesCache.getInt(this, "app_version_c", 1000);
            if (latest_supported > installed_app_cnt) {
                showPrivacyDialog();
            } else {
                int current_app_cnt = SharedPreferencesCache.getInt(this, "current_version", 0);
                if (current_app_cnt > installed_app_cnt) {
                    showPrivacyDialog();
                } else {
                    manageOTPConsent();
                }
            }
        }
    }

    /**
     * With no stored consent string, the consent screen opens for a result. Otherwise the stored
     * consent is checked for re-acceptance.
     */
    private void manageOTPConsent() {
        cmpManager = new CMPUtil(this);
        String ourStoredCmpString = cmpManager.getCmpString();
        if (ourStoredCmpString.isEmpty()) {
            Intent intent = new Intent(this, CmpManageActivity.class);
            intent.putExtras(new Bundle());
            startActivityForResult(intent, ONBOARDING_FINISH_TCF);
        } else {
            cmpManager.checkConsentReAccept(this);
        }
    }

    /**
     * Its result returns with ONBOARDING_FINISHED, which continues with consent handling.
     */
    private void showPrivacyDialog() {
        Intent intent = new Intent(CubeActivity.this, ActivityWelcomeSlider.class);
        intent.putExtras(new Bundle());
        startActivityForResult(intent, ONBOARDING_FINISHED);
    }

    /**
     * Reorders the first four entries so that the first two swap places, for example [A,B,C,D,E]
     * becomes [B,A,C,D]. Entries past index 3 are dropped, at least four are needed, and the menu
     * entries are swapped to match.
     */
    private void radiofm1_no_api_hack(ArrayList<PagerItemConfig> data) {

        PagerItemConfig first = data.get(1);
        PagerItemConfig second = data.get(0);
        PagerItemConfig third = data.get(2);
        PagerItemConfig fourth = data.get(3);
        data.clear();
        data.add(0, first);
        data.add(1, second);
        data.add(2, third);
        data.add(3, fourth);

        getAppConfig().getMenuConfig().swap_entries();
    }

    /**
     * Hides the spinner and inflates the pager into the spinner holder, which stays visible as the
     * pager's container. The root of cube_pager must be a CubePager for the cast to work.
     */
    private void replacePlaceHolderWithPager() {
        ViewGroup With_spinner = (ViewGroup) findViewById(R.id.spinner_holder);
        GifImageView spinner = With_spinner.findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup pager_container = With_spinner;
        ViewGroup cube_pager = (ViewGroup) inflater.inflate(R.layout.cube_pager, pager_container, false);
        pager_container.addView(cube_pager);

        mPager = (CubePager) cube_pager;
    }

    /**
     * Page id of the first fragment. It starts at 3 and is replaced by the id that create_fragment
     * returns for config index 0.
     */
    private int first_fragment = 3;
    private boolean first_fragment_load = true;

    /**
     * Builds the pages once and then sets up the pager, the adapter, the page-change handling, the
     * main action bar and the bottom bar. It returns without changes when there is no cube page
     * config or the pages were already built.
     */
    public void init_data_received(ArrayList<PagerItemConfig> data) {
        if (getAppConfig() == null || getAppConfig().getCubePageConfig() == null)
            return;


        if (this.fragmentList != null && this.fragmentList.size() > 0) // Init executed only once
            return;

        // radiofm1_no_api_hack
        if (getString(R.string.app_name).equals("Radio FM1"))
            radiofm1_no_api_hack(getAppConfig().getCubePageConfig());

        int c = data.size();


        this.fragmentList = new ArrayList<>();

        for (int p = 0; p < c; p++) {


            // A page whose name is neither "social" nor "wetter" and whose type is not "listview"
            // adds no fragment, so fragmentList can end up shorter than data.
            int page_id = create_fragment(p, this.fragmentList, data);

            if (p == 0) {
                first_fragment = page_id;
            }
        }

        this.replacePlaceHolderWithPager();

        this.mAdapter = new VerySimplePagerAdapter(this.getSupportFragmentManager(), this.fragmentList);
        // A non-endless adapter keeps every page alive. For an endless one the limit is 0, which
        // the pager raises to its minimum of 1.
        if (!this.mAdapter.isEndless()) {
            this.mPager.setOffscreenPageLimit(this.fragmentList.size());
        } else {
            this.mPager.setOffscreenPageLimit(0);
        }

        this.mPager.setAdapter(this.mAdapter);

        this.mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int pos = pager_position;
            boolean track = false;

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Maps the selected item to a fragment index and then updates the bottom bar and the
            // status bar color. The sticky video detaches on page 0 and attaches on any other
            // page, and the fragment is focused and tracked.
            public void onPageSelected(int position) {
                pos = position;
                track = true;

                int offsettedPos = mAdapter.getRealPosition(position);

                if (bottomBar != null) {
                    bottomBar.graphicSelectBottomBar(offsettedPos);
                }

                CubeActivity.this.viewChanged(offsettedPos);
                if (videoWidget != null) {
                    if (offsettedPos == 0) {
                        videoWidget.on_detach();
                    } else {
                        videoWidget.on_attach();
                    }

                }

                RMFragment existingFrag = (RMFragment) CubeActivity.this.mAdapter.getItem(offsettedPos);

                existingFrag.onFragmentFocused();
                existingFrag.track(null);

            }
        });

        // Jumps to the adapter's start index without animation, which for an endless adapter can
        // be far from item 0.
        this.mPager.setCurrentItem(this.mAdapter.getStartIndex(), false);

        // Gives page 0 a menu listener. set_actionbar(0) then replaces it with one for the real
        // current position, since the pager now exists.
        this.menu_click_listener = new MenuClicklistener(0, 0);
        set_actionbar(0, null);

        BottomBarConfig bottonBarConfig = getAppConfig().getBottomBarConfig();

        this.bottomBarTextConfig = bottonBarConfig.getTextConfigArray();
        this.bottomBarIconConfig = bottonBarConfig.getIconConfigArray();
        initBottomBar(this.bottomBarTextConfig, this.bottomBarIconConfig);
        // Waits 100 ms so the pager can settle before a parked "services" deeplink is opened.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CubeActivity.this.check_native_service_pushurl();
            }
        }, 100);

    }

    /**
     * True only when the page's first menu item has the type "searchfield". An empty menu gives
     * false.
     */
    private boolean has_searchfield(int page) {
        ArrayList<MenuItem> menuItems =  getAppConfig().getMenuConfig().getCubeMenu(page);

        if (menuItems.isEmpty())
            return false;

        if (menuItems.get(0).type.equals("searchfield"))
            return true;
        return false;
    }

    /**
     * Adds at most one fragment for config index p and returns that page's id: news is 0, radio is
     * 2, and every other name is 1. For example, "news" with type "listview" on the internal API
     * adds a Dashboard CategoryFragment and returns 0.
     */
    public int create_fragment(int p, ArrayList<RMFragment> fragmentList, ArrayList<PagerItemConfig> data) {
        String type = data.get(p).getType();
        String screenname = data.get(p).getName();
        String url = data.get(p).getDataUrl();
        String internal_api_url = getString(R.string.url_api_base);
        internal_api_url = Utils.get_versioned_url(this,internal_api_url, SharedPreferencesCache.getBoolean(this, "devApiActive", false));

        // A URL counts as internal only when it starts with the versioned API base. That base
        // switches with the devApiActive preference.
        boolean is_internal_api_url = url.startsWith(internal_api_url);
        boolean has_search_field = has_searchfield(p);

        // determine page (-> 0 is main)
        RMFragment.Page page = null;
        int page_id = 0;

        if (screenname.equals("news")) {
            page_id = 0;
            page = RMFragment.Page.Dashboard;
        } else if (screenname.equals("radio")) {
            page_id = 2;
            page = RMFragment.Page.Radio;
        } else if (screenname.equals("social")) {
            page_id = 1;
            page = RMFragment.Page.Social;
        } else if (screenname.equals("gemeinde")) {
            page = RMFragment.Page.Hyperlocal;
            page_id = 1;
        } else {
            page_id = 1;
        }

        // The page's config JSON travels to the fragment as a string. It is null when the page has
        // no config.
        PagerItemConfig cubeconf = getAppConfig().getCubePageConfig(p);
        String additional_params = null;
        if (cubeconf != null) {
            JSONObject p_conf = cubeconf.getConfig();
            if (p_conf != null) {
                additional_params = p_conf.toString();
            }
        }

        // Social and weather pages are picked by name alone. Any other page needs the "listview"
        // type and gets a native list for internal URLs or a web view for external ones.
        if (screenname.equals("social")) {
            fragmentList.add(CategoryFragment.newInstance(url,p, 0, RMFragment.Page.Social, additional_params, has_search_field,
                    screenname));
        } else if (screenname.equals("wetter")) {
            fragmentList.add(WeatherFragment.newInstance(p, additional_params, Utils.serialize(getAdvertisement()), has_search_field));
        } else {
            if (type.equals("listview") && is_internal_api_url) {
                fragmentList.add(CategoryFragment.newInstance(url,p, 0, page, additional_params, has_search_field,
                        screenname));
            } else if (type.equals("listview") && !is_internal_api_url) {
                fragmentList.add(WebviewFragment.newInstance(url,p, additional_params, has_search_field));
            }
        }

        return page_id;
    }

    /**
     * Clears the field before navigating, so the deeplink is opened only once.
     */
    public void check_native_service_pushurl() {
        if (native_service_pushurl != null) {
            String u = native_service_pushurl;
            this.native_service_pushurl = null;

            this.navigateTo(u, null, null, 0);
        }
    }

    /**
     * Focuses the start fragment once, when the page whose position equals first_fragment reports
     * that it has loaded.
     */
    public void first_fragment_loaded(int position) {
        if (first_fragment_load && position == first_fragment) {

            first_fragment_load = false;

            int offsettedPos = mAdapter.getRealPosition(pager_position);
            RMFragment frag = (RMFragment) this.mAdapter.getItem(offsettedPos);
            frag.onFragmentFocused();
        }
    }


    private String result_url;
    private String result_viewtype;
    private String result_view_title;
    private int result_design;
    private boolean result_locate = false;

    private boolean show_nav_titles = true;
    private boolean uppercase_navtitles = false;

    @Override
    public void navigateTo(String url, String viewtype, String viewtitle, int design) {
        navigateTo(url, viewtype, viewtitle, design, this, 0);
    }

    /**
     * Finds the page by name. Text after the last "#" becomes a subpage that the fragment opens
     * when focused; for example "x#sub" gives "sub". A page that cannot be mapped returns -1, and
     * then nothing happens.
     */
    public void navigate_to_cubepage(String url_param, String cubepage_name) {
        int index = getAppConfig().findCubePage(cubepage_name);
        int offsettedPos = mAdapter.getRealPosition(index);

        if (offsettedPos == -1)
            return;

        int anchor_pos = url_param.lastIndexOf("#");
        if (anchor_pos != -1) {
            anchor_pos += 1;
            String subpage = url_param.substring(anchor_pos);
            if (!subpage.equals("")) {
                RMFragment frag = (RMFragment) this.mAdapter.getItem(offsettedPos);
                frag.setNavigateTosubpageWhenFocused(subpage);

            }
        }

        this.showCubePos(index);
    }

    public String get_current_title() {
        int index = this.get_cube_pos();
        // Returns null when the current page has no config. Before the pager exists, the position
        // is -1.
        PagerItemConfig pageConfig = getAppConfig().getCubePageConfig(index);
        if (pageConfig == null)
            return null;
        return pageConfig.getTitle();
    }

    public int get_cube_pos() {
        // Returns -1 until the pager and the adapter exist.
        if (this.mPager == null || this.mAdapter == null)
            return -1;
        int pos =  this.mPager.getCurrentItem();
        return this.mAdapter.getRealPosition(pos);
    }

    /**
     * A non-endless pager jumps straight to the page. An endless one moves one item at a time over
     * the signed distance, so a distance of -2 makes two steps of -1.
     */
    public void showCubePos(int pos) {
        if (this.mAdapter == null) {
            return;
        }

        if (!this.mAdapter.isEndless()) {
            this.mPager.setCurrentItem(pos, false);
        } else {
            int directional_hop = this.mAdapter.calculateDistanceToPage(pos, this.mPager.getCurrentItem());
            for (int i = 0; i < Math.abs(directional_hop); i++) {
                this.mPager.setCurrentItem(this.mPager.getCurrentItem() + (directional_hop < 0 ? -1 :  1), false);
            }
        }
    }

    public void scrollToTop() {
        // Passes 0 to the adapter's scrollToTop. The adapter must already exist.
        mAdapter.scrollToTop(0);
    }

    // back press: let the fragment handle it, otherwise go to the first tab, or move the app to the background
    @Override
    public void onBackPressed() {

        // Before the pages exist, the default back behaviour applies.
        if (this.mPager == null || this.mAdapter == null) {
            super.onBackPressed();
            return;
        }

        int index = this.mPager.getCurrentItem();
        int offsetindex = this.mAdapter.getRealPosition(index);

        RMFragment actual_frag = (RMFragment) this.mAdapter.getItem(offsetindex);

        // The current fragment handles the back press first, and only an unhandled press continues
        // below.
        if (actual_frag.onBackPressed()) // returns true if the fragment handled the back press
            return;

        // From any other page, back returns to page 0. From page 0 the task moves to the
        // background instead of finishing.
        if (offsetindex != 0) { // force main
            showCubePos(0);
            bottomBar.graphicSelectBottomBar(0);
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Resumes whichever player exists, playing YouTube directly and sending "play" to the
        // Brightcove emitter.
        if (videoWidget != null) {
            if (videoWidget.getYouTubePlayer() != null) {
                videoWidget.getYouTubePlayer().play();
            }

            if (videoWidget.getBrightcoveVideoView() != null) {
                videoWidget.getBrightcoveVideoView().getEventEmitter().emit("play");
            }
        }

        // dashboard_new can change while the activity is away, for example when extended_init
        // resets it. A change flips the cached flag and reloads the first fragment, once the pages
        // are built (before that, they are built with the flag as it is).
        if (dashboardNew != SharedPreferencesCache.getBoolean(this, "dashboard_new", false)) {
            dashboardNew = !dashboardNew;
            if (fragmentList != null && !fragmentList.isEmpty())
                fragmentList.get(0).reloadFragment(null);
        }

        String url = checkDeeplinkFromIntent();
        // A "services" deeplink is parked until the pager has been built. Any other URL opens as
        // an article with the last menu design.
        if (url != null && url.startsWith("services")) {
            this.native_service_pushurl = url;

        } else if (url != null) {
            openArticle(url, this.result_design, null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the fallback site, using the "_test" key when testRemoteConfig is set. A non-empty
        // value replaces the whole task with an emergency web view.
        String fallbackURL = getRemoteString("fallback_site" + (SharedPreferencesCache.getBoolean(this, "testRemoteConfig", false) ? "_test" : ""));
        if (fallbackURL != null && !fallbackURL.isEmpty()) {
            Intent intent_popup = new Intent(this, ActivityExtWebview.class);
            Bundle b = new Bundle();
            b.putString("urlToLoad", fallbackURL);
            b.putInt("design", 0);
            b.putBoolean("emergency", true);
            intent_popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent_popup.putExtras(b);
            startActivity(intent_popup);
        }

        // 8 minutes is 480000 ms. After a pause that long, the dashboard scrolls to the top, but
        // only with dashboard_new on. A timePaused of 0 means the activity was never paused.
        long millis_diff = 8 * 60 * 1000;

        if (this.timePaused != 0 && this.timePaused + millis_diff < System.currentTimeMillis()) {
            if (SharedPreferencesCache.getBoolean(this, "dashboard_new", false)) {
                scrollToTop();
            }
        }

        User.autologin(this);

        // All remaining work runs only when no forced update is pending.
        if (!forceUpdate) {
            if(getAppConfig().cfg().useEngagement()) {
                // customActionBarView has already been set in extended_init by set_actionbar(2),
                // so the currency view has a place to go.
                ViewGroup insertPoint = (ViewGroup) customActionBarView.findViewById(R.id.ee_wrapper_nav_main);
                EngagementEngine.getInstance().addCurrencyView(insertPoint);
            }
            checkEngagementAnimation();

            enableRealtimeDataTimer(true);

            enableMenuButton(true);

            // Tells the current fragment that data has changed, but only after the pager and the
            // fragments exist.
            if (this.hasDataChanged() && this.mPager != null && this.mAdapter != null && this.fragmentList != null) {
                int offsettedPos = this.mAdapter.getRealPosition(this.mPager.getCurrentItem());
                RMFragment frag = this.fragmentList.get(offsettedPos);
                frag.dataChanged();
            }

            if (this.mPager != null && this.mAdapter != null && this.fragmentList != null) {
                int offsettedPos = this.mAdapter.getRealPosition(this.mPager.getCurrentItem());
                RMFragment frag = this.fragmentList.get(offsettedPos);
                frag.track(null);
            }

            // Replays the menu choice stored by onActivityResult, which runs before onResume, and
            // then clears it so it fires only once.
            if (this.result_url != null && this.result_viewtype != null) {
                this.navigateTo(this.result_url, this.result_viewtype, this.result_view_title, this.result_design);
                this.result_url = null;
                this.result_viewtype = null;
                this.result_view_title = null;
                this.result_design = 0;
            }

            // Clears the cached permission state and the weather location, and then shows a load
            // indicator. result_locate stays true until a location arrives, so each resume until
            // then asks again.
            if (this.result_locate) {
                RMPermission.flush_location_permission_cache(this);
                getLocationManager().change_weather_location(this, null, null); // invalidate below with new location

                int offsettedPos = this.mAdapter.getRealPosition(this.mPager.getCurrentItem());

                final RMFragment frag = this.fragmentList.get(offsettedPos);
                frag.showLoadIndicator();

                requestLocation(new LocationResult() {
                    public void gotLocation(Location location) {
                        // Stores the location, caches hyperlocal service params with the township,
                        // and reloads the fragment with the township URL. For example, "…/%s"
                        // becomes "…/<township>", then versioned for the dev API.
                        result_locate = false;
                        getLocationManager().set_location(CubeActivity.this, location);
                        ServiceParams params = UtilsService.getStandardServiceParams(getLocationManager().get_lat_lon(), UtilsService.ServiceType.HYPERLOCAL);
                        params.setTownship(getLocationManager().get_service_township());
                        UtilsService.setServiceParamsCached(CubeActivity.this, params);
                        // fetch data

                        String hyperlocal_url = getString(R.string.url_township);
                        hyperlocal_url = hyperlocal_url.replace("%s", getLocationManager().get_service_township());
                        hyperlocal_url = Utils.get_versioned_url(CubeActivity.this, hyperlocal_url, SharedPreferencesCache.getBoolean(CubeActivity.this, "devApiActive", false));

                        frag.reloadFragment(hyperlocal_url);
                    }
                });
            }


        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoWidget != null && videoWidget.getBrightcoveVideoView() != null) {
            videoWidget.getBrightcoveVideoView().getEventEmitter().emit("pause");
        }
        // This pause time drives the 8-minute scroll-to-top check in onResume.
        this.timePaused = System.currentTimeMillis();

        // Stops the realtime timer and removes any pending run, so no chart update fires in the
        // background.
        this.enableRealtimeDataTimer(false);
    }

    @Override
    public void onRestart(){
        super.onRestart();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that checkDeeplinkFromIntent reads the new one. Unlike
        // onPostResume, a "services" link is opened here right away.
        this.setIntent(intent);
        String url = checkDeeplinkFromIntent();
        if (url != null && url.startsWith("services")) {
            navigateTo(url, null, null, 0);
        } else if (url != null) {
            openArticle(url, this.result_design, null);
        }
    }

    public void viewChanged(int position) {
        this.changeStatusbarColor(position);
    }

    private ActionBar actionBar;
    private View customActionBarView = null;

    ImageButton drawerBut;
    LinearLayout drawerBut_layout;

    MenuClicklistener menu_click_listener = null;

    /**
     * Uses design 0 and the default menu icon.
     */
    public void set_actionbar(int actionbarOwner, String tabTitel) {
        this.set_actionbar(actionbarOwner, tabTitel, 0 );
    }
    public void set_actionbar(int actionbarOwner, String tabTitel, int actionBarDesign) {
        // A menu icon of -1 keeps the icon from the layout.
        this.set_actionbar(actionbarOwner, tabTitel, actionBarDesign, -1 );
    }

    /**
     * An empty title becomes null, titles are dropped when nav titles are off, and they are
     * upper-cased when configured; for example "Sport" becomes "SPORT". A null result hides the
     * title view.
     */
    private String processTitle(String tab) {
        if (tab != null && tab.equals(""))
            tab = null;

        if (!this.show_nav_titles)
            tab = null;

        if (this.uppercase_navtitles && tab != null) {
            tab = tab.toUpperCase();
        }

        return tab;
    }

    private void switchAppTitle(TextView textView, String tab) {
        if (tab != null) {
            textView.setText(tab);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a fresh custom action bar for the given owner: 0 is a page of the main pager, 1 is
     * a sub page with a back button, 2 is the header. It then wires the logo button and shows the
     * bar.
     */
    public void set_actionbar(int actionbarOwner, String tab, int actionBarDesign, int menuIconRes ) {
        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflater = LayoutInflater.from(this);

        tab = this.processTitle(tab);

        if (actionbarOwner == 0) { // main page navigation
            this.customActionBarView = inflater.inflate(R.layout.action_bar_home,null);
            this.customActionBarView.setBackgroundColor(getAppConfig().getBaseColor());

            // Design 999 paints the main bar white instead of the app's base color.
            if (actionBarDesign == 999) {
                this.customActionBarView.setBackgroundColor(getResources().getColor(R.color.white));
            }

            View vPlus = this.customActionBarView.findViewById(R.id.vplus);
            vPlus.setOnClickListener((View view) ->
                navigate_to_cubepage("", "vplus")
            );

            if (getAppConfig().cfg().useEngagement()) {

                ViewGroup insertPoint = (ViewGroup) this.customActionBarView.findViewById(R.id.ee_wrapper_nav_main);
                EngagementEngine.getInstance().addCurrencyView(insertPoint);
                setupEngagementAnimation(insertPoint);
            } else {
                ViewGroup insertPoint = (ViewGroup) this.customActionBarView.findViewById(R.id.ee_wrapper_nav_main);
                insertPoint.setVisibility(View.INVISIBLE);
            }

            TextView app_text = this.customActionBarView.findViewById(R.id.navbar_home_text);
            // With redesigned titles, the title goes into the activity's app_title view instead of
            // the bar's own text view.
            if (getAppConfig().cfg().redesign_titles()) {
                app_text = this.findViewById(R.id.app_title);
            }
            switchAppTitle(app_text, tab);

            // set menu
            if (this.mPager != null && this.mAdapter != null) {
                int offsettedPos = this.mAdapter.getRealPosition(this.mPager.getCurrentItem());
                this.menu_click_listener = new MenuClicklistener(offsettedPos, actionBarDesign);
            }

            if (this.menu_click_listener != null) {

                drawerBut = this.customActionBarView.findViewById(R.id.navbar_menu);
                drawerBut_layout = this.customActionBarView.findViewById(R.id.navbar_menu_layout);
                drawerBut.setOnClickListener(this.menu_click_listener);
                drawerBut_layout.setOnClickListener(this.menu_click_listener);
                this.enableMenuButton(true);

                if (menuIconRes > -1) {
                    drawerBut.setImageResource(menuIconRes);
                }

                // menu_click_listener is first set in init_data_received after the adapter exists,
                // so the pager and the adapter are available here.
                int offsettedPos = this.mAdapter.getRealPosition(this.mPager.getCurrentItem());

                // The menu button is hidden when the page's menu has 3 or fewer items, and shown
                // otherwise.
                if (getAppConfig().getMenuConfig().getCubeMenu(offsettedPos).size() <= 3) {
                    drawerBut.setVisibility(View.GONE);
                }
                else {
                    drawerBut.setVisibility(View.VISIBLE);
                }
            }

        } else if (actionbarOwner == 1) { // sub page navigation
            if (actionBarDesign == 0) {
                // Only designs 0 and 1 choose a sub page layout.
                this.customActionBarView = inflater.inflate(R.layout.action_bar_back_home, null);
            }
            else if (actionBarDesign == 1) {
                this.customActionBarView = inflater.inflate(R.layout.action_bar_back_1, null);
            }
            this.customActionBarView.setBackgroundColor(getAppConfig().getBaseColor());

            if (getAppConfig().cfg().useEngagement()) {
                ViewGroup insertPoint = (ViewGroup) this.customActionBarView.findViewById(R.id.ee_wrapper_nav_back);
                EngagementEngine.getInstance().addCurrencyView(insertPoint);
            } else {
                ViewGroup insertPoint = (ViewGroup) this.customActionBarView.findViewById(R.id.ee_wrapper_nav_back);
                insertPoint.setVisibility(View.INVISIBLE);
            }

            ImageButton homeIcon = (ImageButton) this.customActionBarView.findViewById(R.id.navbar_back);
            homeIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onNavBarBackClick(v);
                }
            });

            if (getAppConfig().cfg().redesign_titles()) {
                TextView app_text = this.findViewById(R.id.app_title);
                this.switchAppTitle(app_text, tab);
            }

        } else if (actionbarOwner == 2) { // header page navigation
            this.customActionBarView = inflater.inflate(R.layout.action_bar_home, null);
            this.customActionBarView.setBackgroundColor(getAppConfig().getBaseColor());
            if (!getAppConfig().cfg().useEngagement()) {
                ViewGroup insertPoint = (ViewGroup) this.customActionBarView.findViewById(R.id.ee_wrapper_nav_main);
                insertPoint.setVisibility(View.INVISIBLE);
            }

        }

        ImageButton homeButton = (ImageButton) this.customActionBarView.findViewById(R.id.navbar_logo);
        if (homeButton != null) {
            if (getAppConfig().getAppLogoUrl() != null) {

                try {
                    // Loads the remote logo and reveals the vplus button whether the load works or
                    // fails. Returning false lets Glide go on with its normal handling, and any
                    // exception is dropped.
                    Glide.with(this).load(getAppConfig().getAppLogoUrl())
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    customActionBarView.findViewById(R.id.vplus).setVisibility(View.VISIBLE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    customActionBarView.findViewById(R.id.vplus).setVisibility(View.VISIBLE);
                                    return false;
                                }
                            })
                            .into(homeButton);
                } catch (Exception exception) {
                    //swallow
                }
            }



            // Design 1 sets a bundled logo drawable on the button.
            if (actionBarDesign == 1) {
                Drawable logo = ResourcesCompat.getDrawable(getResources(), R.drawable.navigationbar_logo_1, null);
                homeButton.setImageDrawable(logo);
            }
            // Tapping the logo scrolls page 0 to the top, or switches to page 0 from any other
            // page.
            homeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (CubeActivity.this.mPager != null && CubeActivity.this.mAdapter != null) {
                        int index = CubeActivity.this.mPager.getCurrentItem();
                        index = CubeActivity.this.mAdapter.getRealPosition(index);
                        if (index == 0) {
                            CubeActivity.this.scrollToTop();
                        } else {
                            CubeActivity.this.showCubePos(0);
                        }
                    }
                }
            });
            homeButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // A long press starts the debug console only for logged-in users whose nice
                    // name the console config allows.
                    UserObject userData = User.getUserData(CubeActivity.this);
                    if (userData != null) {
                        String nicename = userData.user_nice_name;
                        if (getAppConfig().getConsoleConfig().isUserAllowed(nicename)) {
                            CubeActivity.this.initConsole();
                        }
                    }

                    return false;
                }
            });

        }

        this.actionBar.setCustomView(this.customActionBarView);
        // The margin is removed after the view is set, because it is the attached custom view that
        // gets changed.
        Utils.removeActionbarMargin(customActionBarView);
        this.actionBar.show();
    }

    /**
     * Starts the debug console with four log channels and six preference toggles, seeded from the
     * stored values, and wires its callbacks to preferences, an app restart or a console restart.
     */
    private void initConsole() {
        Logger.getInstance().checkPermission(this);
        ArrayList<String> curVal = new ArrayList<>();
        curVal.add("Websocket");
        curVal.add("Glide");
        curVal.add("Tracking");
        curVal.add("FirebaseAnalytics");

        HashMap<String, Boolean> categories = new HashMap<>();
        categories.put("devApiActive-ra",
                SharedPreferencesCache.getBoolean(this.getApplicationContext(), "devApiActive", false));
        categories.put("testRemoteConfig-rc",
                SharedPreferencesCache.getBoolean(this.getApplicationContext(), "testRemoteConfig", false));
        categories.put("teeDevApiActive-ra",
                SharedPreferencesCache.getBoolean(this.getApplicationContext(), "teeDevApiActive", false));
        categories.put("iapSandbox",
                SharedPreferencesCache.getBoolean(this.getApplicationContext(), "iapSandbox", false));
        categories.put("iapDevApiActive-ra",
                SharedPreferencesCache.getBoolean(this.getApplicationContext(), "iapDevApiActive", false));
        categories.put("forceRemoteConfig-rc",
                SharedPreferencesCache.getBoolean(this.getApplicationContext(), "forceRemoteConfig", false));
        this.setRemoteDefaultsSettings(categories);

        Logger.getInstance().setConsoleListener(new Logger.ConsoleListener() {
            @Override
            public void onSettingChanged(String key, boolean value) {
                // Keys can carry a prefix before ":" and a suffix after "-", and both are
                // stripped. For example "x:devApiActive-ra" becomes the preference "devApiActive".
                if (key.contains(":")) {
                    int di = key.indexOf(":");
                    key = key.substring(di + 1);
                }

                if (key.contains("-")) {
                    int di = key.indexOf("-");
                    key = key.substring(0, di);
                }

                SharedPreferencesCache.putBoolean(getApplicationContext(), key, value, true);
            }

            @Override
            public void onAppRestartRequired() {
                // Wipes the JSON cache and stops the console service before the process is
                // relaunched, so the app starts with fresh data under the new settings.
                CubeActivity.this.getJsonCache().wipeCache();
                Logger.getInstance().stopService();
                ProcessPhoenix.triggerRebirth(CubeActivity.this);
            }

            @Override
            public void onConsoleRestartRequired() {
                Logger.getInstance().stopService();
                CubeActivity.this.initConsole();
            }
        });
        Logger.getInstance().startService(this.getApplicationContext(), curVal, categories);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stores the menu result for onResume, which runs after this and navigates. A missing or
        // unparsable design falls back to 0.
        if (requestCode == REQUEST_MENU && resultCode == RESULT_OK) {
            String url = data.getStringExtra(getString(R.string.menu_item_url_tag));
            String viewtype = data.getStringExtra(getString(R.string.menu_item_viewtype_tag));
            String view_title = data.getStringExtra(getString(R.string.menu_item_title_tag));
            String design_val_str = data.getStringExtra(getString(R.string.menu_item_design_tag));
            int design_val = 0;
            if (design_val_str != null) {
                design_val = Utils.getIntWithFallback(design_val_str, 0);
            }
            boolean locator_set = data.getBooleanExtra(getString(R.string.menu_item_locate_tag), false);
            this.result_url = url;
            this.result_viewtype = viewtype;
            this.result_view_title = view_title;
            this.result_design = design_val;

            this.result_locate = locator_set;
        }

        if (requestCode == ActivityPopup.POPUP_REQUEST && resultCode == RESULT_OK) {
            // A confirmed popup opens its URL in the external browser.
            openExternalBrowser(data.getStringExtra("url"));
        }

        if (requestCode == REQUEST_UPDATE) {
            if (resultCode != RESULT_OK) {
                Log.d(CubeActivity.TAG_UPDATE, "Update flow failed!");
                if(forceUpdate) {
                    Log.d(CubeActivity.TAG_UPDATE, "Closing due to cancelled immediate update");
                    finish();
                }
            } else {
                Log.d(CubeActivity.TAG_UPDATE, "Update flow completed!");
                SharedPreferencesCache.putInt(this, "update_dialog_counter", 0);
            }
        }
        if (requestCode == ONBOARDING_FINISHED) {
            // Onboarding ends in the consent step whatever its result code.
            manageOTPConsent();
        }

        if (requestCode == ONBOARDING_FINISH_TCF) {
            Toast.makeText(this, "Ihre Einstellungen werden geladen", Toast.LENGTH_LONG).show();
            Log.d("255FINISH", "FINISH");
            // After consent, the activity relaunches itself in a cleared task and finishes, so the
            // next start sees the stored consent.
            Intent refresh = new Intent(this, CubeActivity.class );
            refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(refresh);
            finish();
        }
    }

    public void enableMenuButton(Boolean enable){
        try {
            // The menu views exist only after set_actionbar(0) has run. Before that, this does
            // nothing.
            if (drawerBut != null && drawerBut_layout != null) {

                drawerBut.setEnabled(enable);
                drawerBut_layout.setEnabled(enable);

            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Opens ActivityMenu for the page whose real position was captured when the action bar was
     * built, and passes along the bar design.
     */
    private class MenuClicklistener implements View.OnClickListener {

        private int page;
        private final int design;

        public MenuClicklistener(int page, int actionBarDesign) {
            this.page = page;
            this.design = actionBarDesign;
        }

        /**
         * The button stays disabled until onResume enables it again after the menu closes.
         */
        public void onClick(View v) {

            // This disables the menu button so it cannot be clicked again while the menu is opening
            enableMenuButton(false);

            // navigate to menu view
            Intent intent = new Intent(getApplicationContext(), ActivityMenu.class);
            intent.putExtra("cube_position", this.page);
            intent.putExtra("design", design);
            startActivityForResult(intent, REQUEST_MENU);
        }

        public void updatePage(int pagepos) {
            this.page = pagepos;
        }

    }

    /**
     * Login state at the last coin update. A change means the account was switched.
     */
    private Boolean lastGain_userLoggedIn = false;
    private int lastCoinCount = 0;
    /**
     * Coin total that triggers the next animation. 0 means it has not been worked out yet.
     */
    private int engagement_nextAnimationAt = 0;


    private void setupEngagementAnimation(ViewGroup currencyView) {
        try {
            TextView text_element = (TextView) currencyView.findViewById(0);
            // Turns each change of the shown coin count into a delta and schedules a coin
            // animation at each multiple of 100. Deltas caused by an account switch are skipped.
            text_element.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    try {
                        // Keeps the count shown before the change. Non-numeric text leaves the
                        // previous value in place.
                        lastCoinCount = Integer.valueOf(s.toString());
                    } catch (NumberFormatException e) {
                        // s is not an Integer
                        e.printStackTrace();
                    }

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s ) {

                    // parse amount what it can be
                    String str_coins = s.toString();
                    // Dots are removed before parsing, so "1.250" reads as 1250. Unparsable text
                    // counts as 0.
                    if (str_coins.contains(".")) {
                        str_coins = str_coins.replace(".", "");
                    }
                    int total = 0;

                    try {
                        total = Integer.valueOf(str_coins);
                    } catch (NumberFormatException e) {
                        // s is not an Integer
                        e.printStackTrace();
                    }

                    // check if first point is here
                    if (lastCoinCount == 0) {
                        // The first known count becomes the baseline, so that value is not counted
                        // as a gain.
                        lastCoinCount = total;
                    }

                    // calculate delta

                    int delta = total - lastCoinCount;

                    // Rounds up to the next multiple of 100. A total of 250 sets the target to
                    // 300, 300 keeps 300, and anything below 100 sets 100.
                    if (engagement_nextAnimationAt == 0) {
                        if (total >= 100) {
                            int next_scheme_calc = 0;
                            next_scheme_calc = (total + 99)/100;
                            next_scheme_calc *= 100;
                            engagement_nextAnimationAt = next_scheme_calc;
                        } else {
                            engagement_nextAnimationAt = 100;
                        }
                    }

                    // Reaching the target with a real change schedules the animation, which
                    // checkEngagementAnimation plays, and resets the target so the next change
                    // works out a new one.
                    if(total >= engagement_nextAnimationAt && total != lastCoinCount) {
                        lastCoinCount = total;
                        animationScheduled = true;
                        engagement_nextAnimationAt = 0;

                    }

                    // handle account switch cases
                    if (lastGain_userLoggedIn != User.isUserLoggedin(CubeActivity.this)) {
                        if (delta != 0) {
                            lastCoinCount = total;
                            ignoreValue = delta;
                            delta = 0;
                            lastGain_userLoggedIn = User.isUserLoggedin(CubeActivity.this);
                        }


                    }

                    if (delta == 0 || delta == ignoreValue) // ignore the change caused by an account switch
                        return;

                    Bundle interface_data = new Bundle();
                    interface_data.putInt("collected", delta);
                    interface_data.putInt("total", total);

                    lastCoinCount = total;
                }
            });


        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void checkEngagementAnimation() {
        // Plays a scheduled animation once, over the app wrapper, and clears the flag. onResume
        // calls this.
        if(animationScheduled) {
            animationScheduled = false;
            RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.appwrapper);
            EngagementAnimations.animateEngagementCoins(wrapper, this);
        }
    }


    // realtime data
    ListObject chartBeat = null;
    ArrayList<ListObject> aufmarr = new ArrayList<>();

    boolean realtimeDataUpdaterRunning = false;
    /**
     * Runs an update and then reschedules itself every 12 seconds while the running flag is set.
     * Clearing the flag stops the loop at its next run.
     */
    private final Runnable realtimeUpdaterRunnable = new Runnable() {
        public void run() {
            if (CubeActivity.this.realtimeDataUpdaterRunning) {
                CubeActivity.this.performRealtimeDataUpdate();
                realtimeUpdateHandler.postDelayed(this, 12000);
            }
        }
    };

    /**
     * Scans only while no chart element is known. Once one is found, it is kept for the rest of
     * the activity's life.
     */
    public void getChartBeatElement(ArrayList<ListObject> aufmarr) {
        if (this.chartBeat == null) {
            for (int i = 0; i < aufmarr.size(); i++) {
                // The chartbeat list type marks the chart element. The loop keeps scanning, so the
                // last match wins.
                if (aufmarr.get(i).getListType() == ListObject.List_Type_Chartbeat) {
                    this.chartBeat = this.aufmarr.get(i);
                    enableRealtimeDataTimer(true);
                }
            }
        }
    }

    /**
     * Starting needs a known chart element and no loop already running, and the first update comes
     * after 1 second. Stopping clears the flag and removes any pending run.
     */
    private void enableRealtimeDataTimer(Boolean enable) {
        if (enable) {
            if (!realtimeDataUpdaterRunning) {
                if (this.chartBeat != null) { // chart presence needed ...
                    realtimeUpdateHandler.postDelayed(realtimeUpdaterRunnable, 1000);
                    realtimeDataUpdaterRunning = true;
                }
            }
        } else {
            realtimeDataUpdaterRunning = false;
            realtimeUpdateHandler.removeCallbacks(realtimeUpdaterRunnable);
        }
    }

    private void performRealtimeDataUpdate() {
        ChartBeatTask task = new ChartBeatTask(this, this.chartBeat);

        // Uses the shared thread pool, so a slow update does not hold up the next one.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    }

    private StickyVideoWidgetViewHolder videoWidget;

    /**
     * Until this is called, videoWidget is null, and the resume, pause and page-change code skip
     * the player.
     */
    public void setVideoWidget(StickyVideoWidgetViewHolder videoWidget) {
        this.videoWidget = videoWidget;
    }

    /**
     * A logged-in user gets the purchases SDK configured if needed and tagged with a "DirectLink"
     * conversion attribute, and then the offers for the SKU are fetched. Anyone else is sent to
     * the login screen.
     */
    public void handleDirectPurchase(String sku) {
        if(User.isUserLoggedin(CubeActivity.this)) {
            if (!Purchases.isConfigured() && User.isUserLoggedin(CubeActivity.this)) {
                Purchases.configure(new PurchasesConfiguration.Builder(this, "YOUR_REVENUECAT_API_KEY")
                        .appUserID(User.getUserData(CubeActivity.this).user_id)
                        .build());
                Map<String, String> map = new HashMap<>();
                map.put("app_conversion_url", "DirectLink");
                Purchases.getSharedInstance().setAttributes(map);
            } else if (User.isUserLoggedin(CubeActivity.this)) {
                Map<String, String> map = new HashMap<>();
                map.put("app_conversion_url", "DirectLink");
                Purchases.getSharedInstance().setAttributes(map);
            }
            fetchOffers(sku);
        } else {
            Intent register = new Intent(CubeActivity.this, ActivityLogin.class);
            register.putExtra("permalink", "Onboarding-Screen");
            startActivity(register);
        }
    }

    private void fetchOffers(String sku){
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(Offerings offerings) {
                // Starts a purchase for every package in the current offering whose product id
                // contains the SKU text. Without a current offering, nothing happens.
                if (offerings.getCurrent() != null) {
                    for (com.revenuecat.purchases.Package p : offerings.getCurrent().getAvailablePackages()) {
                        if (p.getProduct().getId().contains(sku)) {
                            startRevenueCatPurchase(p);
                        }
                    }
                }
            }

            @Override
            public void onError(PurchasesError purchasesError) {

            }
        });
    }


    void startRevenueCatPurchase(com.revenuecat.purchases.Package p) {
        PurchaseParams params = new PurchaseParams.Builder(this, p).build();

        // Existing plus users get params that replace a fixed old product with immediate,
        // full-price proration, in place of the default params.
        if (User.isUserPlus(this)) {
            // upgrade from the existing monthly subscription
            params = new PurchaseParams.Builder(this, p).oldProductId("at.volnews.v_plus_monthly_regular")
                    .googleProrationMode(GoogleProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE).build();
        }


        Purchases.getSharedInstance().purchase(params, new PurchaseCallback() {
            @Override
            public void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
                UserObject userData = User.getUserData(CubeActivity.this);
                // On success, the purchase is reported with the user id, the order id and the
                // first SKU of the transaction.
                String productID = storeTransaction.getSkus().get(0);

                ApiCommunicator.trackPurchaseRV(CubeActivity.this,userData.user_id, storeTransaction.getOrderId(), productID, "Subscription Onboarding");
            }

            @Override
            public void onError(PurchasesError purchasesError, boolean b) {

            }
        });
    }



}
