/*
 * Fills a grid of tappable thumbnails, read from the JSON array held by the Girls singleton, when
 * the screen is created. Items are inflated one by one and grouped into horizontal row layouts of
 * three, each row added to the vertical container once full, with a short last row added after the
 * loop. Tapping an item opens its gallery through openGalleryLink with the item's numeric id.
 * Entry and back navigation both use the bottom-in/bottom-out slide animations.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.Girls;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGirls extends RMActivity {

    private String TAG = "Girls";
    /**
     * Upper bound on rendered items: the loop stops at index 200, even if the array is longer.
     */
    private int maxItems = 200;
    /**
     * Number of items per row; it also sets each item's width share, 1/itemsPerLine.
     */
    private int itemsPerLine = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_girls);
        overridePendingTransition(R.anim.bottom_in, R.anim.stay_in_place);

        set_actionbar(null, 0);

        LinearLayout main_layout = findViewById(R.id.girls_layout);

        JSONArray items = Girls.getInstance().get_data();
        if (items != null) {
            int nitems = items.length();
            LayoutInflater li = LayoutInflater.from(this);
            LinearLayout l = null;
            // Each item's layout weight. With 3 per line, every item gets 1/3 of the row's width.
            float equal_portion = 1.0f / itemsPerLine;
            for (int i = 0; i < nitems; i++) {
                JSONObject obj = null;
                try {
                    obj = items.getJSONObject(i);
                    // Rendering stops once the index reaches maxItems, so indices 0 to 199 are
                    // shown.
                    if (i >= maxItems)
                        break;

                    // A new row is inflated lazily, when the previous one was handed to
                    // main_layout or none exists yet.
                    if (l == null) {
                        View v_line = li.inflate(R.layout.activity_girls_line, null);
                        l = v_line.findViewById(R.id.girls_line);
                    }

                    View view = li.inflate(R.layout.activity_girls_item, null);
                    RelativeLayout v = view.findViewById(R.id.girls_single_item);

                    if (itemsPerLine > 1) {
                        LinearLayout.LayoutParams params;
                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                                , LinearLayout.LayoutParams.MATCH_PARENT);
                        // A freshly built LayoutParams has weight 0, so this check always assigns
                        // equal_portion.
                        if (params.weight < 1.0f)
                            params.weight = equal_portion;
                        view.setLayoutParams(params);
                    }

                    TextView tv = v.findViewById(R.id.girls_desc);
                    tv.setText(obj.getString("title"));

                    ImageView iv = view.findViewById(R.id.girls_button);
                    String url = obj.getString("thumbnail");
                    Log.v("ActivityGirl/Picasso", url);
                    Picasso.get().load(url).resize(185, 185).into(iv);

                    // Copied into a final local so the click listener captures this item's id and
                    // not a later one.
                    final String galleryid = Integer.toString(obj.getInt("id"));
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGalleryLink(galleryid, 0, 0, true);
                        }
                    });

                    l.addView(v);
                    // Rows break on the item index, not on how many items were added. If an item
                    // throws a JSONException, its row is not flushed at that index and keeps
                    // collecting items until the next multiple of 3.
                    if ((i + 1) % itemsPerLine == 0) {
                        main_layout.addView(l);
                        l = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Adds a partly filled last row. Example: 7 items give rows of 3, 3 and, here, 1.
            if (l != null)
                main_layout.addView(l);
        }
    }

    @Override
    public void apiResponseReceived(String data, int reqID) {

    }

    @Override
    public void navigateTo(String url, String section, String parent, int anim_mode) {

    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        // The exit animation is set before super.onBackPressed finishes the activity.
        overridePendingTransition(R.anim.stay_in_place, R.anim.bottom_out);
        super.onBackPressed();
    }

}
