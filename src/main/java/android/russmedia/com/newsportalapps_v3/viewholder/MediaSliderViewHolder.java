package android.russmedia.com.newsportalapps_v3.viewholder;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSlider;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSliderItem;
import android.russmedia.com.newsportalapps_v3.misc.ImageSliderAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

public class MediaSliderViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    private View view;
    private LayoutInflater inflater;
    private InfiniteScrollAdapter isa;
    private DiscreteScrollView currentSlider;
    /**
     * Built slider wrappers keyed by the adapter position they were bound for. Entries are only
     * put, never removed, so each position is inflated once for the life of this holder.
     */
    private HashMap<Integer, View> sliders;
    private RMActivity activity;
    private TextView imagecounter, imagetitle, copyright;
    private int viewtype, nr_of_items, design;
    /**
     * Real item index of the last tracked item. Starting at -1 means the first item change with a
     * config sends a tracking request. One value is shared by every slider this holder has built.
     */
    private int lastPos = -1;


    public MediaSliderViewHolder(View v, int design, int viewtype) {
        super(v);
        view = v;
        this.viewtype = viewtype;
        sliders = new HashMap<>();
        activity = (RMActivity) view.getContext();
        inflater = activity.getLayoutInflater();
        this.design = design;
    }

    @Override
    public void translate(boolean animate) {
    }

    @Override
    public void on_attach() {

    }

    @Override
    public void on_detach() {

    }

    @Override
    public void on_reload() {

    }

    @Override
    public void on_data_received_after_display(DeferredData data) {

    }

    @Override
    public void setCurrentItem(int position, ListObject lo) {
        final MediaSlider mediaSlider = (MediaSlider) lo;
        nr_of_items = mediaSlider.get_itemcount();
        LinearLayout outerWrap = view.findViewById(R.id.aufmacher_mediaslider_holder);
        // Detaches whichever slider wrapper was shown before. A cached wrapper still inside
        // outerWrap would otherwise already have a parent when addView re-adds it, which Android
        // rejects.
        outerWrap.removeAllViews();

        // reuse an already built slider for this position
        if (sliders.containsKey(position)) {
            View sliderWrap = sliders.get(position);
            currentSlider = sliderWrap.findViewById(R.id.media_slider_pager);
            // The listeners set on this slider when it was built read its adapter and texts from
            // these fields.
            isa = (InfiniteScrollAdapter) currentSlider.getAdapter();
            imagetitle = sliderWrap.findViewById(R.id.imagetitle);
            copyright = sliderWrap.findViewById(R.id.copyright);
            imagecounter = sliderWrap.findViewById(R.id.gallery_counter);
            outerWrap.addView(sliderWrap);
        } else {
            // Inflated without a parent, so the wrapper only enters the hierarchy through addView
            // at the end of this branch and can later be moved by the reuse path.
            View sliderWrap = inflater.inflate(R.layout.aufmacher_mediaslider, null);
            imagetitle = sliderWrap.findViewById(R.id.imagetitle);
            copyright = sliderWrap.findViewById(R.id.copyright);
            imagecounter = sliderWrap.findViewById(R.id.gallery_counter);
            // Gimmick, headline and permalink button are filled only for gallery sliders, and each
            // stays in its layout's default state when its value is null.
            if (viewtype == ListObject.List_Type_Galleryslider) {
                if (mediaSlider.getGimmick() != null) {
                    TextView gimmick_tv = sliderWrap.findViewById(R.id.gimmick);
                    gimmick_tv.setVisibility(View.VISIBLE);
                    gimmick_tv.setText(mediaSlider.getGimmick());
                }

                if (mediaSlider.getTitle() != null) {
                    TextView title_tv = sliderWrap.findViewById(R.id.gallery_headline);
                    title_tv.setVisibility(View.VISIBLE);
                    title_tv.setText(mediaSlider.getTitle());
                }

                TextView button = sliderWrap.findViewById(R.id.media_slider_buton);
                final String link = mediaSlider.getPermalink();

                if (link != null) {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(view -> activity.navigateTo(link, null, null, 0));
                }
            }

            final DiscreteScrollView msp = sliderWrap.findViewById(R.id.media_slider_pager);
            ArrayList<MediaSliderItem> list = new ArrayList<>();

            // Copies the items into a fresh list for the adapter, in the order the source
            // collection yields them.
            Enumeration enumeration = Collections.enumeration(mediaSlider.getItems());
            while (enumeration.hasMoreElements()) {
                list.add((MediaSliderItem) enumeration.nextElement());
            }

            // Each slider view built here gets its own infinite wrapper over its own items.
            ImageSliderAdapter adapter;
            // The fourth flag is true for every viewtype except the gallery slider.
            adapter = new ImageSliderAdapter(list, activity, null, viewtype != ListObject.List_Type_Galleryslider, false);
            isa = InfiniteScrollAdapter.wrap(adapter);

            msp.setOrientation(DSVOrientation.HORIZONTAL);
            // With slide-on-fling off, a fling moves to a neighbouring item rather than travelling
            // across several.
            msp.setSlideOnFling(false);
            msp.setAdapter(isa);
            msp.setItemTransitionTimeMillis(100);
            // The centred item is drawn at up to 1.5 times its size and items further out at down
            // to 1.1 times, each scaled around its own centre.
            msp.setItemTransformer(new ScaleTransformer.Builder()
                    .setMaxScale(1.5f)
                    .setMinScale(1.1f)
                    .setPivotX(Pivot.X.CENTER)
                    .setPivotY(Pivot.Y.CENTER)
                    .build());

            ImageButton prev = sliderWrap.findViewById(R.id.media_slider_prev);
            ImageButton next = sliderWrap.findViewById(R.id.media_slider_next);

            msp.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                @Override
                public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                    if (mediaSlider.getItems() != null) {
                        if (mediaSlider.getItems().get(isa.getRealCurrentPosition()) != null) {
                            if (mediaSlider.getItems().get(isa.getRealCurrentPosition()).getTitle() != null) {
                                imagetitle.setText(mediaSlider.getItems().get(isa.getRealCurrentPosition()).getTitle());
                            }
                            if (mediaSlider.getItems().get(isa.getRealCurrentPosition()).getCopyright() != null) {
                                copyright.setText(" © " + mediaSlider.getItems().get(isa.getRealCurrentPosition()).getCopyright());
                            }
                        }

                        // The counter is one-based over get_itemcount, so real position 2 of 5
                        // shows "3/5".
                        imagecounter.setText((isa.getRealCurrentPosition() + 1) + "/" + mediaSlider.get_itemcount());

                        // A tracking task goes out only when the slider has a config and the real
                        // position differs from lastPos. After tracking item 1, settling on item 1
                        // again sends nothing, and moving to item 2 sends one more.
                        if (mediaSlider.getConfig() != null && lastPos != isa.getRealCurrentPosition()) { //log tracking pixel
                            lastPos = isa.getRealCurrentPosition();
                            TrackingTask tt = new TrackingTask(mediaSlider.getConfig(), activity);
                            tt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                    }
                }
            });

            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Wraps backwards: at real position 0 of 5 it scrolls to the nearest wrapped
                    // position showing item 4, otherwise to the item before. getClosestPosition
                    // keeps the scroll short inside the infinite list.
                    if (isa.getRealCurrentPosition() == 0) {
                        msp.smoothScrollToPosition(isa.getClosestPosition(isa.getRealItemCount() - 1));
                    } else {
                        msp.smoothScrollToPosition(isa.getClosestPosition(isa.getRealCurrentPosition() - 1));
                    }
                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Wraps forwards: at the last real item, for example 4 of 5, it scrolls to the
                    // nearest wrapped copy of item 0.
                    if (isa.getRealCurrentPosition() == isa.getRealItemCount() - 1) {
                        msp.smoothScrollToPosition(isa.getClosestPosition(0));
                    } else {
                        msp.smoothScrollToPosition(isa.getClosestPosition(isa.getRealCurrentPosition() + 1));
                    }
                }
            });

            // Records the new slider in currentSlider and in the cache before adding it, so a
            // later bind of this position takes the reuse branch.
            currentSlider = msp;
            sliders.put(position, sliderWrap);

            outerWrap.addView(sliderWrap);
        }
    }
}
