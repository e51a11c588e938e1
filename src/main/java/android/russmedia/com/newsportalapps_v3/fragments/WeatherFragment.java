/*
 * Shows the weather page. onCreateView builds the views once, starts the radar map asynchronously
 * and calls load, which stores the url, shows the spinner and requests JSON through getJson;
 * jsonReceived then renders the headline, one tile per forecast day and, once only, the sailing
 * pager. The url comes from the stored WEATHER parameters and the position, unless reloadFragment
 * receives a township. view, url and loaded are shared state: most methods return early while view
 * is null. onPause and onResume pause and restart the radar timer once the map has produced a
 * handler.
 */
package android.russmedia.com.newsportalapps_v3.fragments;

import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.dataobjects.WeatherConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.ActionBarRequest;
import android.russmedia.com.newsportalapps_v3.helper.GifImageView;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.RMWeatherRadarHandler;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.misc.SailingSlidePagerAdapter;
import android.russmedia.com.newsportalapps_v3.models.ActionBarModel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The weather page: the forecast of the chosen township (or of the position) as day tiles of the
 * weather widget, the rain radar and the sailing stations.
 */
public class WeatherFragment extends RMFragment {

    /**
     * Passed to getJson and checked in jsonReceived, so responses for other ids are ignored.
     */
    private static final int REQUEST_WEATHER = 1;

    /**
     * Inflated once and reused by later onCreateView calls. It stays null until then, which the
     * early returns use to tell that no views exist yet.
     */
    private View view;
    private GifImageView progress;
    private ScrollView content;
    private TextView headline;
    private LinearLayout days;
    private SeekBar radarSeekBar;
    private TextView radarTime;
    private ViewPager sailingPager;

    private WeatherConfig weatherConfig;
    private RMWeatherRadarHandler radarHandler;
    /**
     * Set only when onPause actually paused a handler, so onResume never resumes a timer it did
     * not pause.
     */
    private boolean radarPaused = false;
    private ActionBarModel actionBarModel;

    // the url of the data shown (or loading)
    private String url;
    /**
     * Becomes true on the first response and is never reset.
     */
    private boolean loaded = false;

    /**
     * The arguments go into a Bundle so the system can re-create the fragment with them; onCreate
     * reads them back.
     */
    public static RMFragment newInstance(int cubePos, String configJson, String serializedAdvertisement, boolean hasSearchField) {
        WeatherFragment fr = new WeatherFragment();
        fr.setHasSearchField(hasSearchField);

        Bundle args = new Bundle();
        args.putInt("cubePos", cubePos);
        args.putString("config", configJson);
        args.putString("advertisement", serializedAdvertisement);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        setPage(args.getInt("cubePos"));
        set_page_type(Page.Weather);
        // Parsed only when present, so a page without a config leaves the inherited field as it
        // was.
        if (args.getString("config") != null)
            config = JsonParser.JSONObject(args.getString("config"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and loaded only on the first call; later calls return the same view
        // without reloading.
        if (view == null) {
            view = inflater.inflate(R.layout.fr_weather, container, false);

            progress = view.findViewById(R.id.weather_progress);
            progress.setGifImageResource(R.drawable.loading_spinner);
            content = view.findViewById(R.id.weather_content);
            headline = view.findViewById(R.id.weather_headline);
            days = view.findViewById(R.id.weather_days);
            radarSeekBar = view.findViewById(R.id.weather_radar_seekbar);
            radarTime = view.findViewById(R.id.weather_radar_time);
            sailingPager = view.findViewById(R.id.weather_sailing_pager);

            weatherConfig = new WeatherConfig(view.getContext());

            // The map is added as a child fragment and delivers its GoogleMap asynchronously.
            // Until then radarHandler is null, which onPause and onResume guard against.
            SupportMapFragment map = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.weather_radar_map, map).commit();
            map.getMapAsync(googleMap -> radarHandler = new RMWeatherRadarHandler(this, googleMap, radarSeekBar, radarTime));

            // Runs after the views are looked up, because load shows the spinner through them.
            load(getDataUrl());
        }
        return view;
    }

    /**
     * The weather url of the township last chosen for the weather, else of the position.
     */
    private String getDataUrl() {
        RMActivity act = (RMActivity) getActivity();
        ServiceParams params = UtilsService.getServiceParams(act, UtilsService.ServiceType.WEATHER);
        return UtilsService.getDataUrl(act, params, act.getLocationManager().get_lat_lon());
    }

    private void load(String url) {
        // Stored before the request, so firebaseTracking and onFragmentFocused see the address
        // while it is still loading.
        this.url = url;
        showLoadIndicator();
        getJson(url, REQUEST_WEATHER);
    }

    @Override
    public void jsonReceived(JSONObject jsonobj, int id) {
        // Drops responses with other ids, and any that arrive while no view exists, because render
        // writes into the views.
        if (id != REQUEST_WEATHER || view == null)
            return;
        // Set before rendering, so any response for this id, even an empty one, counts as loaded.
        loaded = true;
        render(jsonobj);
        hideLoadIndicator();
    }

    private void render(JSONObject weather) {
        // The "%s" in the headline template is replaced with the region's nicename. Without a
        // nicename the text is set to null, which a TextView shows as empty.
        String nicename = JsonParser.getString(JsonParser.getJSONObject(weather, "region"), "nicename");
        headline.setText(nicename != null ? getString(R.string.weather_headline).replace("%s", nicename) : null);

        // Old tiles are removed first, so a reload replaces the days instead of appending them.
        days.removeAllViews();
        JSONArray dayList = JsonParser.getJSONArray(weather, "day");
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // dayList is checked on every pass, so a missing "day" array yields no tiles.
        for (int i = 0; dayList != null && i < dayList.length(); i++) {
            JSONObject day = JsonParser.getJSONObject(dayList, i);
            // days is passed as the parent for layout parameters, but the tile is attached later
            // by addView. The first tile (i == 0) gets a fixed today label instead of its
            // dayofweek.
            View tile = inflater.inflate(R.layout.pl_weather_aufmacher_tile, days, false);

            String state = JsonParser.getString(day, "weather_state");
            // Lowercased so that get_weather_icon's endsWith("_m") also matches an upper-case
            // suffix.
            if (state != null)
                state = state.toLowerCase();
            ((ImageView) tile.findViewById(R.id.weather_aufmacher_icon)).setImageResource(weatherConfig.get_weather_icon(state));
            ((TextView) tile.findViewById(R.id.weather_aufmacher_day)).setText(i == 0 ? "Heute" : JsonParser.getString(day, "dayofweek"));
            ((TextView) tile.findViewById(R.id.weather_aufmacher_status)).setText(JsonParser.getString(day, "weather_text"));
            // Integer, not int, so a missing temperature is null and left out of the text. tempmax
            // 12 with tempmin 3 gives "12° / 3°"; tempmax alone gives "12°"; tempmin alone gives "
            // / 3°".
            Integer tmax = JsonParser.getInt(day, "tempmax");
            Integer tmin = JsonParser.getInt(day, "tempmin");
            ((TextView) tile.findViewById(R.id.weather_aufmacher_temp)).setText(
                    (tmax != null ? tmax + "°" : "") + (tmin != null ? " / " + tmin + "°" : ""));
            days.addView(tile);
        }

        // The pager is set up only on the first response that arrives while stations are
        // configured. Its day or night look follows that response's sun times and is not updated
        // by later reloads.
        if (sailingPager.getAdapter() == null && !weatherConfig.get_sailing_cfg().isEmpty())
            sailingPager.setAdapter(new SailingSlidePagerAdapter(weatherConfig, isNight(JsonParser.getJSONObject(weather, "detail"))));
    }

    /**
     * Night is before sunrise or from sunset on ("HH:mm" in detail); day when either is missing.
     */
    private static boolean isNight(JSONObject detail) {
        // E.g. sunrise "06:30" is 390 and sunset "19:45" is 1185. At 05:00 (300) or 20:00 (1200)
        // it is night; at 12:00 (720) it is day.
        int sunrise = minutes(JsonParser.getString(detail, "sunrise"));
        int sunset = minutes(JsonParser.getString(detail, "sunset"));
        if (sunrise < 0 || sunset < 0)
            return false;
        Calendar now = Calendar.getInstance();
        // Minutes since midnight in the device's time zone.
        int n = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return n < sunrise || n >= sunset;
    }

    private static int minutes(String hhmm) {
        // Accepts one or two hour digits and exactly two minute digits, so "7:05" gives 425, while
        // "07:05:00" or null gives -1. Values are not range-checked: "25:99" gives 1599.
        if (hhmm == null || !hhmm.matches("\\d{1,2}:\\d{2}"))
            return -1;
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /**
     * Another township was chosen (its url names it in "township"): its weather is loaded.
     * Without a township in the url the weather of the stored parameters (or position) is.
     */
    @Override
    public void reloadFragment(String url) {
        // Returns early without a view or host, since load and getDataUrl need both.
        if (view == null || getActivity() == null)
            return;
        String township = Utils.getUrlParam(url, "township");
        if (township == null) {
            load(getDataUrl());
            return;
        }
        RMActivity act = (RMActivity) getActivity();
        // Built here, not read from storage: the township is used and the position is not.
        ServiceParams params = new ServiceParams(UtilsService.ServiceType.WEATHER, township, null, true, false);
        load(UtilsService.getDataUrl(act, params, act.getLocationManager().get_lat_lon()));
    }

    @Override
    public void dataChanged() {
        // Reloads from the stored parameters, but only while attached and after the views exist.
        if (view != null && getActivity() != null)
            load(getDataUrl());
    }

    @Override
    public void onFragmentFocused() {
        tracked = false;
        // actionBarModel stays null until initObservers has run. Navigation type 0 and a null
        // title are sent for this page.
        if (actionBarModel != null)
            actionBarModel.setRequest(new ActionBarRequest(0, null, getDesign(), getMenuIcon(), getPage()));
        // url is null here only when no load has started or when getDataUrl returned null, so
        // focusing retries that case; a load in progress or finished is not repeated.
        if (!loaded && view != null && url == null)
            load(getDataUrl());
    }

    @Override
    public void initObservers() {
        actionBarModel = ViewModelProviders.of(getActivity()).get(ActionBarModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume, and one before the map arrived, does nothing.
        if (radarHandler != null && radarPaused) {
            radarPaused = false;
            radarHandler.resume_timer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (radarHandler != null) {
            radarPaused = true;
            radarHandler.pause_timer();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void scrollToTop() {
        // content is null until onCreateView, so earlier calls do nothing.
        if (content != null)
            content.smoothScrollTo(0, 0);
    }

    @Override
    public void showLoadIndicator() {
        if (view == null)
            return;
        // INVISIBLE keeps the content's space in the layout while loading; afterwards GONE removes
        // the spinner's space.
        progress.setVisibility(View.VISIBLE);
        content.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoadIndicator() {
        if (view == null)
            return;
        progress.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    @Override
    public void firebaseTracking() {
        if (view == null)
            return;
        Bundle pl = new Bundle();
        Utils.addDefaultFirebaseTrack(view.getContext(), pl);
        pl.putString("page_type", "weather");
        // The address of the data shown or still loading; it is null if getDataUrl returned null.
        pl.putString("page_url", url);
        FirebaseAnalytics.getInstance(view.getContext()).logEvent("page_view", pl);
    }

    /**
     * List callbacks of RMFragment that this page leaves empty; it receives its data through
     * jsonReceived instead.
     */
    @Override
    public void dataReceived(RMListData rmListData, boolean b) {
    }

    @Override
    public void navigateTo(String url, String title, String nextpage) {
    }

    @Override
    public void loadmore() {
    }

    @Override
    public void insertLoadMore(ArrayList<ListObject> items) {
    }
}
