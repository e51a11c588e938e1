/*
 * List entry that shows a horizontal slider of article teasers. fromJson builds it from a "config"
 * object. init marks it as started and launches a VPlusSliderTask for it, and the init flag lets
 * callers check whether loading was already started. Items arrive through setData. prepare then
 * fills a given view with one inflated tile per item and wires up navigation on click, analytics
 * events and scroll tracking.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.asynctasks.VPlusSliderTask;
import android.russmedia.com.newsportalapps_v3.customviews.HeadlineTextView;
import android.russmedia.com.newsportalapps_v3.helper.RoundedCornerImageView;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VPlusSlider extends ListObject{

    private final String title;
    private final String datasource;
    private final String positionKey;
    /**
     * Not final, because setPrefix can replace it after construction.
     */
    private String prefix;

    /**
     * Null until setData is called; prepare does nothing while it is null.
     */
    private ArrayList<VPlusSliderItem> data;
    private boolean init = false;

    /**
     * Scroll position at the last tracked scroll event, kept across calls of the scroll listener.
     */
    private int lastScrollX = 0;

    /**
     * Returns null unless title, positionKey and datasource.url are all present; a missing
     * "config" object also gives null.
     */
    public static VPlusSlider fromJson(JSONObject json_obj) throws JSONException {

        String title = null;
        String datasource = null;
        String positionKey = null;

        if(json_obj.has("config")){
            JSONObject config_obj = json_obj.getJSONObject("config");

            if(config_obj.has("title"))
                title = config_obj.getString("title");

            if(config_obj.has("positionKey"))
                positionKey = config_obj.getString("positionKey");

            if(config_obj.has("datasource")){
                JSONObject datasource_obj = config_obj.getJSONObject("datasource");

                if(datasource_obj.has("url"))
                    datasource = datasource_obj.getString("url");
            }
        }

        VPlusSlider slider = null;

        if(title != null && datasource != null && positionKey != null)
            slider = new VPlusSlider(title,datasource,positionKey);

        return slider;
    }

    public VPlusSlider(String title, String datasource, String positionKey) {
        this.title = title;
        this.datasource = datasource;
        this.positionKey = positionKey;
        // Empty until setPrefix is called; it is prepended to positionKey as the category of click
        // events.
        prefix = "";
    }

    public void init(Context c){
        // The flag is set before the task starts, so an isInit check made while loading already
        // sees true.
        init = true;
        new VPlusSliderTask(c,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public void prepare(View scroller_view_full, RMActivity act){

        if(data != null) {

            // With fewer than three items the view is left untouched, so the container keeps
            // whatever visibility it had.
            if(data.size() < 3)
                return;

            TextView v_plus_headline = scroller_view_full.findViewById(R.id.vplus_scroller_headline);
            Button v_plus_headline_button = scroller_view_full.findViewById(R.id.vplus_scroller_button);
            HorizontalScrollView scroller_view = scroller_view_full.findViewById(R.id.vplus_scroller);
            RelativeLayout scroller_view_full_cast = scroller_view_full.findViewById(R.id.vplus_scroller_full);
            LinearLayout item_layout = new LinearLayout(scroller_view_full.getContext());
            item_layout.removeAllViews();

            LayoutInflater vi = (LayoutInflater) scroller_view_full.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Sends a tracking hit only after the view has moved more than 200 px from the last
            // tracked position. Example: scrolling from 0 to 150 sends nothing; reaching 250 sends
            // a hit and sets lastScrollX to 250.
            scroller_view.setOnScrollChangeListener(
                    (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                        if (Math.abs(scrollX - lastScrollX) > 200) {
                            lastScrollX = scrollX;
                            TrackingTask.trackOEWA("RedCont/Nachrichten/LokaleNachrichten/moewa/vplus-slider/VOL");
                        }
                    }
            );

            // Item image URLs are relative and are joined to this host; the dev host is used when
            // the devApiActive preference is set.
            String hostname = "https://" + act.getString(R.string.app_host);

            if(SharedPreferencesCache.getBoolean(act,"devApiActive",false)){
                hostname = "https://" + act.getString(R.string.app_host_dev);
            }

            v_plus_headline.setText(this.title);

            v_plus_headline_button.setOnClickListener(v -> {
                // The header button opens the versioned listing URL, passing the same dev flag.
                String datasource_url = Utils.get_versioned_url(act, "https://api.newsportal.example/1.1/at/portal/special/vplus", SharedPreferencesCache.getBoolean(act, "devApiActive", false));
                act.navigateTo(datasource_url, "listview", null, 0);
            });

            for(VPlusSliderItem item : data){

                // Inflated with a null root, so the tile gets its layout params further below.
                RelativeLayout image_layout = (RelativeLayout) vi.inflate(R.layout.pl_vplus_image, null);

                RoundedCornerImageView image = image_layout.findViewById(R.id.story_thumb);

                TextView item_headline = image_layout.findViewById(R.id.vplus_item_headline);
                TextView item_comments_count = image_layout.findViewById(R.id.vplus_item_comment_count);
                HeadlineTextView item_gimmik = image_layout.findViewById(R.id.vplus_item_gimmik);
                ImageView item_provider = image_layout.findViewById(R.id.vplus_item_provider);
                ImageView item_comments = image_layout.findViewById(R.id.vplus_item_comments);
                RelativeLayout item_gradient_top = image_layout.findViewById(R.id.vplus_item_gradient_top);
                RelativeLayout item_gradient_bottom = image_layout.findViewById(R.id.vplus_item_gradient_bottom);

                String branding = item.getBranding();

                // Branding picks the logo overlay: "vol" items in the category "Wann & Wo" get a
                // separate logo, and any unknown or null branding hides the logo.
                if ("vn".equals(branding)) {
                    item_provider.setImageDrawable(ContextCompat.getDrawable(act,R.drawable.vn_transparent_norm));
                    item_provider.setVisibility(View.VISIBLE);
                } else if("neue".equals(branding)){
                    item_provider.setImageDrawable(ContextCompat.getDrawable(act,R.drawable.neue_transparent_norm));
                    item_provider.setVisibility(View.VISIBLE);
                } else if("vol".equals(branding)){

                    if("Wann & Wo".equals(item.getCategory()))
                        item_provider.setImageDrawable(ContextCompat.getDrawable(act,R.drawable.ww_transparent_norm));
                    else
                        item_provider.setImageDrawable(ContextCompat.getDrawable(act,R.drawable.vol_transparent_norm));
                    item_provider.setVisibility(View.VISIBLE);
                } else {
                    item_provider.setVisibility(View.GONE);
                }

                GradientDrawable gradientDrawable_top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{Color.BLACK, Color.TRANSPARENT});
                GradientDrawable gradientDrawable_bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[]{Color.BLACK, Color.TRANSPARENT});

                // The radii array holds x/y pairs for top-left, top-right, bottom-right and
                // bottom-left. The top overlay therefore rounds only its top corners by 36 px and
                // the bottom overlay only its bottom corners.
                gradientDrawable_top.setCornerRadii(new float[]{36.0f, 36.0f, 36.0f, 36.0f, 0.0f, 0.0f, 0.0f, 0.0f});
                gradientDrawable_bottom.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 36.0f, 36.0f, 36.0f, 36.0f});
                item_gradient_top.setBackground(gradientDrawable_top);
                item_gradient_bottom.setBackground(gradientDrawable_bottom);

                item_gimmik.setText(item.getCategory());
                item_headline.setText(item.getTitle());

                // A zero count hides the comment icon, and the count text is then left unset.
                if(item.getCommentCount() != 0) {

                    int comment_count = item.getCommentCount();
                    item_comments_count.setText(String.valueOf(comment_count));
                } else {
                    item_comments.setVisibility(View.GONE);
                }

                // Records an analytics event with category prefix+positionKey, action "click" and
                // the item URL as label, then navigates. The prefix is read at click time, so
                // calling setPrefix after prepare still takes effect.
                image_layout.setOnClickListener(v -> {
                    TrackingTask.trackGAEvent(this.prefix+this.positionKey,"click",item.getUrl(),act);
                    act.navigateTo(item.getUrl(),null,null,0);
                });

                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.placeholder_image)
                        .error(R.drawable.placeholder_image);

                // Exceptions thrown while the load is being set up are printed and the tile is
                // still added; failed loads show the placeholder image.
                try {
                    Glide.with(act.getApplicationContext())
                            .load(hostname + item.getImageUrl())
                            .apply(options)
                            .into(image);
                } catch (Exception e){
                    e.printStackTrace();
                }

                // Each tile gets weight 1 and a 5 px margin on the left and right.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                param.setMargins(5,0,5,0);
                image_layout.setLayoutParams(param);

                item_layout.addView(image_layout);
            }

            // Clears earlier content so that repeated prepare calls do not stack rows; a
            // HorizontalScrollView accepts only one direct child.
            scroller_view.removeAllViews();

            scroller_view.addView(item_layout);
            // The container is made visible only after it has been filled.
            scroller_view_full_cast.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getListType() {
        return List_Type_VPlusSlider;
    }

    public ArrayList<VPlusSliderItem> getData() {
        return data;
    }

    public void setData(ArrayList<VPlusSliderItem> data) {
        this.data = data;
    }

    public boolean isInit() {
        return init;
    }

    public String getTitle() {
        return title;
    }

    public void setPrefix(String prefix){
        this.prefix = prefix;
    }

    public String getDatasource() {
        return datasource;
    }
}
