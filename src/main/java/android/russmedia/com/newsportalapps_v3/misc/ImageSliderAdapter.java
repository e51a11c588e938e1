package android.russmedia.com.newsportalapps_v3.misc;

import android.graphics.Bitmap;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListAd;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSliderItem;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.intelligence.AdFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSliderAdapter extends RecyclerView.Adapter<ImageSliderAdapter.ViewHolder> {

    private ArrayList<MediaSliderItem> arrayMs;
    private RMActivity act;
    JSONObject config;
    private boolean showCopyright = false;
    private boolean fullScreen = false;

    public ImageSliderAdapter(ArrayList<MediaSliderItem> arrayMs, RMActivity act, JSONObject config, boolean showCopyright, boolean fullScreen) {
        this.arrayMs = arrayMs;
        this.act = act;
        this.config = config;
        this.showCopyright = showCopyright;
        this.fullScreen = fullScreen;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(act);

        // i is the position of the item (see getItemViewType), which picks the ad or picture layout.
        if (arrayMs.get(i).getPic_url().startsWith("ad//")) {

            // replace strips every "ad//" occurrence, not just the leading one; e.g.
            // "ad//{"id":1}" becomes "{"id":1}".
            String adstring = arrayMs.get(i).getPic_url().replace("ad//", "");

            JSONObject ad_json = null;

            // If the JSON is malformed, the exception is only printed and ad_json stays null. The
            // ad layout is then returned with an empty placeholder.
            try {
                ad_json = new JSONObject(adstring);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Inflated without a parent, so layout_ attributes on the layout's root are not
            // applied, unlike the picture layouts below.
            View view = inflater.inflate(R.layout.gallery_render_ad, null);

            if (ad_json != null) {
                ListAd listAd = JsonParser.process_ad(act.getAdvertisement(), ad_json, null);
                LinearLayout li = (LinearLayout) view.findViewById(R.id.gallery_adview_placeholder);
                AdFactory.init_ad(act, li, listAd, false, config, null, null);
            }

            return new ViewHolder(view);

        } else {

            View view;
            if (fullScreen) {
                view = inflater.inflate(R.layout.aufmacher_mediaslider_item, viewGroup, false);
            } else {
                view = inflater.inflate(R.layout.aufmacher_mediaslider_item_1, viewGroup, false);
            }

            return new ViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder vh, final int i) {
        vh.detail.setText(arrayMs.get(i).getDetail_desc());
        if (arrayMs.get(i).getCopyright() != null && showCopyright) {
            vh.copyright.setText("© " + arrayMs.get(i).getCopyright());
        }

        // Glide is bound to the application context, so the request is not tied to the activity's
        // lifecycle. The bitmap is put into the holder's image once it is ready.
        Glide.with(act.getApplicationContext())
                .asBitmap()
                .load(this.arrayMs.get(i).getPic_url())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        vh.image.setImageBitmap(resource);
                    }
                });


        if (arrayMs.get(i).getEnableOnClick()) {
            try {
                // The item is read again at click time. gallery_id is used when present; otherwise
                // the item value is passed, with the position as index.
                vh.image.setOnClickListener(v -> {
                    if (arrayMs.get(i).getGallery_id() != null) {
                        act.openGalleryLink(arrayMs.get(i).getGallery_id(), i, 0, false);
                    } else {
                        act.openGalleryLink(arrayMs.get(i).getItem(), i, 0, false);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return arrayMs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every item its own view type. A recycled holder is
        // therefore only bound again to the position it was created for, which lets
        // onCreateViewHolder read the item by its type.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;
        private TextView detail;
        private TextView copyright;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.media_slider_img);
            title = view.findViewById(R.id.media_slider_title);
            detail = view.findViewById(R.id.media_slider_detail);
            copyright = view.findViewById(R.id.media_slider_copyright);
        }
    }
}
