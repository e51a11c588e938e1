/*
 * Renders a service dashboard whose tiles come from a JSON "elements" array, fetched from a URL
 * built from ServiceParams and the current location. On creation, the params cached for the
 * intent's service type are reused if present, and standard params are built otherwise. A cached
 * JSON response renders at once, while an uncached one is fetched by ServiceDataTask and rendered
 * in apiResponseReceived. Choosing a township from the menu, or pressing locate-me there, re-runs
 * init with new params. A spinner covers the content while a load is in progress.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.ServiceDataTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.helper.GifImageView;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.RMPermission;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.misc.LocationResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;

import com.tormeto.engagement.EngagementEngine;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityService extends RMActivity {

    /**
     * Read from the "serviceType" intent extra. It selects the cached params and the default
     * params.
     */
    private UtilsService.ServiceType serviceType;
    /**
     * Action bar variant: 1 picks action_bar_back_1, and any other value picks the default layout.
     * Only positive extras override 0.
     */
    private int design = 0;
    private String TAG = "Service";
    static final int REQUEST_MENU = 0;

    private ScrollView content;
    private GifImageView progressBar;

    public void show_load_indicator() {
        content.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hide_load_indicator() {
        content.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void setExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        serviceType = (UtilsService.ServiceType) intent.getSerializableExtra("serviceType");
        if (extras != null) {
            int d = extras.getInt("design");
            if (d > 0)
                design = d;
        }
    }

    private void initUI() {
        // The window feature is requested before setContentView, which Android requires.
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_service);
        progressBar = findViewById(R.id.spinner);
        progressBar.setGifImageResource(R.drawable.loading_spinner);
        content = findViewById(R.id.content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initUI();
        super.onCreate(savedInstanceState);
        setExtras();
        set_actionbar();
        ServiceParams cachedParams = UtilsService.getServiceParamsCached(this, serviceType);
        init(cachedParams);
    }

    /**
     * The params of the most recent init. Later re-inits carry over getExtra() from here, and
     * apiResponseReceived renders with them.
     */
    private ServiceParams serviceParams;

    /**
     * Null means nothing was cached, so standard params built from the current latitude and
     * longitude are used. Whichever params are chosen are cached right away, so the next launch of
     * this service type restores them.
     */
    public void init(ServiceParams overrideParams) {
        show_load_indicator();
        if (overrideParams == null) {
            overrideParams = UtilsService.getStandardServiceParams(getLocationManager().get_lat_lon(), serviceType);
        }
        UtilsService.setServiceParamsCached(this, overrideParams);

        String url = UtilsService.getDataUrl(this, overrideParams, getLocationManager().get_lat_lon());

        serviceParams = overrideParams;

        // A cache hit renders synchronously and removes the spinner. A miss leaves the spinner
        // showing until apiResponseReceived runs.
        JSONObject obj = getJsonCache().getJsonObject(url);
        if (obj != null) {
            initBody(obj, overrideParams);
            hide_load_indicator();
        } else {
            new ServiceDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
        }
    }

    public void set_actionbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            return;

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = LayoutInflater.from(this);
        int layoutID = design == 1 ? R.layout.action_bar_back_1 : R.layout.action_bar_back;
        View v = inflater.inflate(layoutID, null);
        ImageButton nb = v.findViewById(R.id.navbar_back);
        // The back button is optional in the inflated layout and is wired only when present.
        if (nb != null)
            nb.setOnClickListener(this::onNavBarBackClick);
        // The currency view is added only when engagement is enabled in the app config and the
        // layout has an ee_wrapper_nav_back container.
        if (getAppConfig().cfg().useEngagement()) {
            ViewGroup ee_container = v.findViewById(R.id.ee_wrapper_nav_back);
            EngagementEngine.getInstance().addCurrencyView(ee_container);
        }
        actionBar.setCustomView(v);
        Utils.removeActionbarMargin(v);
        actionBar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only RESULT_OK from the REQUEST_MENU request. Cancelled or other results change
        // nothing.
        if (requestCode == REQUEST_MENU && resultCode == Activity.RESULT_OK) { // get location from menu
            String url = data.getStringExtra(getString(R.string.menu_item_url_tag));
            String title = data.getStringExtra(getString(R.string.menu_item_title_tag));
            boolean clicked_locate_me_btn = data.getBooleanExtra(getString(R.string.menu_item_locate_tag), false);
            if (url != null && title != null) {
                // The township id is taken from the "township" query parameter of the chosen menu
                // URL.
                String townshipID = Utils.getUrlParam(url, "township");
                init(new ServiceParams(serviceType, townshipID, serviceParams.getExtra(), true, isPositionEnabled()));
            }
            // This runs independently of the township branch, so a result carrying both triggers
            // init twice, with the location-based init issued last.
            if (clicked_locate_me_btn)
                reinitWithNewLocation();
            setDataChanged();
        }
    }

    /**
     * Rebuilds the tile list from scratch: existing views are removed and each element is mapped
     * by its "type" string to a view builder. Unknown types, or builders returning null, add
     * nothing. A null obj leaves the current tiles untouched.
     */
    public void initBody(JSONObject obj, ServiceParams params) {
        if (obj == null)
            return;

        LinearLayout mainlayout = findViewById(R.id.additionalTileWrapper);
        Context c = getBaseContext();
        // The township name is resolved once and used only by "serviceheadline" tiles.
        String townShipName = UtilsService.getTownship(this, params);
        mainlayout.removeAllViews();
        JSONArray elements = JsonParser.getJSONArray(obj, "elements");
        if (elements != null) {
            for (int i = 0; i < elements.length(); i++) {
                JSONObject e = JsonParser.getJSONObject(elements, i);
                String type = JsonParser.getString(e, "type");
                View v = null;
                if ("service".equals(type))
                    v = UtilsService.initWidget(c, e);
                else if ("serviceheadline".equals(type))
                    v = UtilsService.initHeadline(c, e, townShipName);
                else if ("gasstationInfo".equals(type))
                    v = UtilsService.getGasstationView(c, e);
                else if ("servicebuttons".equals(type))
                    v = UtilsService.getServiceButtons(c, this, e, params);
                else if ("emergencyInfo".equals(type))
                    v = UtilsService.getEmergencyView(c, e);
                else if ("trafficInfo".equals(type))
                    v = UtilsService.getTrafficView(c, e);
                else if ("servicenumbers".equals(type))
                    v = UtilsService.getServiceNumbers(c, e);
                if (v != null)
                    mainlayout.addView(v);
            }
        }
    }

    /**
     * The location-permission cache is flushed before asking for a location again. Once a location
     * arrives, init runs with no township id and the previous params' extra.
     */
    public void reinitWithNewLocation() {
        RMPermission.flush_location_permission_cache(this);
        requestLocation(new LocationResult() {
            @Override
            public void gotLocation(Location location) {
                init(new ServiceParams(serviceType, null, serviceParams.getExtra(), false, true));
            }
        });
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void apiResponseReceived(String data, int reqID) {
        // The spinner is hidden even when parsing yields null, in which case initBody keeps
        // whatever tiles were already shown.
        JSONObject obj = JsonParser.JSONObject(data);
        initBody(obj, serviceParams);
        hide_load_indicator();
    }

    @Override
    public void navigateTo(String url, String section, String parent, int anim_mode) {
        // Forwards to the six-argument overload, with null and 0 for the extra arguments.
        navigateTo(url, section, parent, anim_mode, null, 0);
    }

}
