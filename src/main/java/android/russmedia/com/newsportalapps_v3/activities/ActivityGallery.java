/*
 * Shows gallery pictures in a horizontal RecyclerView that snaps to one page at a time, with a
 * counter and the picture title updated whenever scrolling comes to rest. The gallery JSON comes
 * either from the intent or from a download tagged REQUEST_GALLERY. show turns its elements into
 * MediaSliderItems, maps the requested start page onto the kept items, hands them to
 * ImageSliderAdapter and tracks the view. showPage reads the counter total and the titles from the
 * same items list that show fills.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSliderItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.misc.ImageSliderAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A gallery, full screen, one picture per page, opened at the picture "page_nr". The gallery is the
 * extra "json" (the slider element that was tapped) or is loaded by the extra "galleryid" from the
 * content API (the same shape: config.title/galleryId and the pictures as elements). Ads between the pictures are kept only with "showAds".
 */
public class ActivityGallery extends RMActivity {

    /**
     * Tag that picks this screen's gallery answer out in jsonReceived.
     */
    private static final int REQUEST_GALLERY = 41;

    private int pageNr;
    private boolean showAds;
    private RecyclerView pager;
    private LinearLayoutManager layoutManager;
    /**
     * Filled by show; showPage indexes into it and is only reached once show has found at least
     * one picture.
     */
    private ArrayList<MediaSliderItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        set_actionbar(null, ACTION_BAR_BACK);

        Bundle extras = getIntent().getExtras();
        String galleryid = extras.getString("galleryid");
        String json = extras.getString("json");
        pageNr = extras.getInt("page_nr");
        showAds = extras.getBoolean("showAds");

        pager = findViewById(R.id.gallery_pager);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        // PagerSnapHelper makes every fling end on exactly one picture, so a completely visible
        // item exists when scrolling stops.
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Only the idle state counts, so the counter changes once per swipe rather than
                // during the motion; NO_POSITION occurs while no item is fully on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && position != RecyclerView.NO_POSITION)
                    showPage(position);
            }
        });

        if (json != null) {
            show(JsonParser.JSONObject(json));
        } else if (galleryid != null) {
            // The gallery path with the id as its last segment is appended to the versioned API
            // base.
            String api = Utils.get_versioned_url(this, getString(R.string.url_api_base), SharedPreferencesCache.getBoolean(this, "devApiActive", false));
            getJson(api + "/at/volat/gallery/" + galleryid, REQUEST_GALLERY);
        }
    }

    @Override
    public void jsonReceived(JSONObject json, int requestTag, boolean finished_networkcall) {
        super.jsonReceived(json, requestTag, finished_networkcall);
        if (requestTag == REQUEST_GALLERY)
            show(json);
    }

    private void show(JSONObject gallery) {
        JSONObject config = JsonParser.getConfig(gallery);
        String galleryId = JsonParser.getString(config, "galleryId");
        JSONArray elements = JsonParser.getJSONArray(gallery, "elements");
        // Example: page_nr 3 with the elements picture, ad, picture, picture and showAds off. The
        // ad at slider index 1 lies before 3, so start becomes 2, which is the same picture in the
        // kept list of three.
        int start = pageNr;
        int sliderIndex = 0;
        // Elements that are neither an ad nor have a src are skipped and do not count towards
        // page_nr.
        for (int i = 0; elements != null && i < elements.length(); i++) {
            JSONObject element = JsonParser.getJSONObject(elements, i);
            if ("ad".equals(JsonParser.getString(element, "type"))) {
                // page_nr counts the ads of the slider, so a left-out ad before it moves the start
                if (showAds)
                    items.add(new MediaSliderItem("ad//" + element, null, null, null, false, galleryId, gallery));
                else if (sliderIndex < pageNr)
                    start--;
                sliderIndex++;
            } else if (JsonParser.getString(element, "src") != null) {
                items.add(new MediaSliderItem(JsonParser.getString(element, "src"), JsonParser.getString(element, "title"),
                        JsonParser.getString(element, "copyright"), JsonParser.getString(element, "description"),
                        false, galleryId, gallery));
                sliderIndex++;
            }
        }
        // With no picture nothing is set up: no title, no adapter and no tracking.
        if (items.isEmpty())
            return;

        set_actionbar(JsonParser.getString(config, "title"), ACTION_BAR_BACK);
        pager.setAdapter(new ImageSliderAdapter(items, this, config, true, true));
        // The start is clamped to the kept items; e.g. page_nr 10 in a gallery of four pictures
        // opens index 3.
        start = Math.max(0, Math.min(start, items.size() - 1));
        pager.scrollToPosition(start);
        // Set directly for the start page, since the listener only reacts to scroll state changes.
        showPage(start);
        track_view(config);
    }

    private void showPage(int position) {
        ((TextView) findViewById(R.id.gallery_counter)).setText((position + 1) + "/" + items.size());
        String title = items.get(position).getTitle();
        ((TextView) findViewById(R.id.gallery_image_title)).setText(title != null ? title : "");
    }

    @Override
    public void apiResponseReceived(String result, int requestTag) {

    }

    @Override
    public String getTag() {
        return "Gallery";
    }

    @Override
    public void navigateTo(String url, String type, String title, int design) {
        navigateTo(url, type, title, design, null, 0);
    }
}
