/*
 * Feeds a category page's RecyclerView from one growing list of ListObjects. Each item's list type
 * doubles as its view type, so onCreateViewHolder picks a layout and holder class per type, and
 * RecyclerView reuses a holder only for rows of the same type. onBindViewHolder hands each item to
 * its holder through RMRVViewHolder.setCurrentItem, which every holder created here must
 * implement. addItems appends a next page with a range insert, while refreshItems swaps the whole
 * list after a reload.
 */
package android.russmedia.com.newsportalapps_v3.intelligence;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListTwitter;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWebview;
import android.russmedia.com.newsportalapps_v3.dataobjects.VPlusSlider;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.viewholder.AdsViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.AufmacherViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.MediaSliderViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.MediacenterViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.MostEverythingViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.NativeAdsViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.PremiumContentCountViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.PremiumContentViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.RMRVViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.RadiochartsViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.RadioplayerViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.ServiceWidgetViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.StickyVideoWidgetViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.WeatherViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;

/**
 * The list of a category page: one row per ListObject, the row holder chosen by the item's list
 * type. Items that carry their own view code (twitter, webview, V+ slider) are bound through it.
 */
public class RMListRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Inflates every row and is handed to the holders that need it (ads, service widget,
     * MostEverything, premium rows) and to VPlusSlider loading.
     */
    private final RMActivity activity;
    /**
     * Passed unchanged to every teaser (Aufmacher) holder.
     */
    private final RMFragment.Page pageType;
    /**
     * Source of the ad config and page for both ad holders; these are read each time an ad row
     * holder is created, not at construction.
     */
    private final RMFragment fragment;
    /**
     * Passed to the teaser, media slider and MostEverything holders.
     */
    private final int design;
    /**
     * The new dashboard pages through full-screen cards, so its tiktok items fill the list's
     * height.
     */
    private final boolean dashboardNewPaging;
    /**
     * Adapter positions are indexes into this list; addItems and refreshItems change it and notify
     * the view to match.
     */
    private final ArrayList<ListObject> items = new ArrayList<>();

    public RMListRVAdapter(RMActivity activity, RMFragment.Page pageType, RMFragment fragment, int design, boolean dashboardNewPaging) {
        this.activity = activity;
        this.pageType = pageType;
        this.fragment = fragment;
        this.design = design;
        this.dashboardNewPaging = dashboardNewPaging;
    }

    /** Appends the items of a next page. */
    public void addItems(ArrayList<ListObject> newItems) {
        // A null page is ignored and nothing is notified.
        if (newItems == null) {
            return;
        }
        // The insert starts at the old size: with 20 items and a page of 10,
        // notifyItemRangeInserted(20, 10) announces positions 20 to 29 and leaves the rows already
        // shown bound as they are.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    /** Replaces all items, after a reload of the page. */
    public void refreshItems(ArrayList<ListObject> newItems) {
        // Clearing first means a null or empty reload leaves an empty list; notifyDataSetChanged
        // then rebinds every row, since old and new positions no longer correspond.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it are not announced to the
     * RecyclerView.
     */
    public ArrayList<ListObject> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's list type constant is the key switched on in onCreateViewHolder; two items
        // share a recycled holder only when their list types are equal.
        return items.get(position).getListType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Grouped cases share one layout and one holder class; of the holders created here, only
        // MediaSliderViewHolder receives the view type itself.
        switch (viewType) {
            case ListObject.List_Type_Big:
            case ListObject.List_Type_Big_Teaser:
            case ListObject.List_Type_Special:
            case ListObject.List_Type_Special_Visual:
            case ListObject.List_Type_Marquee:
            case ListObject.List_Type_Live:
            case ListObject.List_Type_Big_First:
            case ListObject.List_Type_Aufmacher_Extended:
                return new AufmacherViewHolder(inflater.inflate(R.layout.aufmacher_big, parent, false), pageType, design);
            case ListObject.List_Type_Small:
            case ListObject.List_Type_Sponsored:
                return new AufmacherViewHolder(inflater.inflate(R.layout.aufmacher_small, parent, false), pageType, design);
            case ListObject.List_Type_Small_Half: {
                // two half rows side by side
                View v = inflater.inflate(R.layout.aufmacher_small, parent, false);
                // The flex basis is set only when the parent supplies FlexboxLayoutManager params.
                // At 0.49 of the width, two half rows take 0.98 together and fit on one line;
                // under another layout manager the row keeps the layout's own width.
                if (v.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
                    ((FlexboxLayoutManager.LayoutParams) v.getLayoutParams()).setFlexBasisPercent(0.49f);
                }
                return new AufmacherViewHolder(v, pageType, design);
            }
            case ListObject.List_Type_Weather:
                return new WeatherViewHolder(inflater.inflate(R.layout.aufmacher_weather, parent, false));
            case ListObject.List_Type_Ad:
            case ListObject.List_Type_Banner:
                // Both ad holders get the fragment's config and page at the moment the holder is
                // created.
                return new AdsViewHolder(activity, inflater.inflate(R.layout.aufmacher_ad, parent, false), fragment.config, fragment.getPage());
            case ListObject.List_Type_Ad_Native:
                return new NativeAdsViewHolder(activity, inflater.inflate(R.layout.aufmacher_ad, parent, false), fragment.config, fragment.getPage());
            case ListObject.List_Type_Radioplayer:
                return new RadioplayerViewHolder(inflater.inflate(R.layout.aufmacher_radioplayer, parent, false));
            case ListObject.List_Type_Radiocharts:
                return new RadiochartsViewHolder(inflater.inflate(R.layout.aufmacher_radiocharts, parent, false));
            case ListObject.List_Type_Slider:
            case ListObject.List_Type_Mediaslider:
            case ListObject.List_Type_Galleryslider:
                // Slider, media slider and gallery slider share one row layout, so the view type
                // passed on is the only thing that tells the three apart here.
                return new MediaSliderViewHolder(inflater.inflate(R.layout.aufmacher_mediaslider_row, parent, false), design, viewType);
            case ListObject.List_Type_Servicewidget:
                return new ServiceWidgetViewHolder(activity, inflater.inflate(R.layout.aufmacher_service_widget, parent, false));
            case ListObject.List_Type_MostEverything:
                return new MostEverythingViewHolder(inflater.inflate(R.layout.aufmacher_most_everything, parent, false), activity, design);
            case ListObject.List_Type_Mediacenter:
                return new MediacenterViewHolder(inflater.inflate(R.layout.aufmacher_mediacenter, parent, false));
            case ListObject.List_Type_LiveVideo:
                return new StickyVideoWidgetViewHolder(inflater.inflate(R.layout.aufmacher_sticky_video, parent, false));
            case ListObject.List_Type_PremiumContent:
                return new PremiumContentViewHolder(inflater.inflate(R.layout.aufmacher_premium_content, parent, false), activity);
            case ListObject.List_Type_PremiumContentCount:
                return new PremiumContentCountViewHolder(inflater.inflate(R.layout.aufmacher_premium_content_count, parent, false), activity);
            case ListObject.List_Type_Twitter:
                return new ElementViewHolder(inflater.inflate(R.layout.aufmacher_twitter, parent, false));
            case ListObject.List_Type_Webview:
            case ListObject.List_Type_Instagram:
                return new ElementViewHolder(inflater.inflate(R.layout.aufmacher_webview, parent, false));
            case ListObject.List_Type_VPlusSlider:
                return new ElementViewHolder(inflater.inflate(R.layout.aufmacher_vplus_slider, parent, false));
            // Unknown types also land here, and ElementViewHolder binds nothing for an item that
            // is none of its three classes.
            default:
                // types without a view of their own (e.g. the chartbeat element) take no space
                return new ElementViewHolder(inflater.inflate(R.layout.aufmacher_empty, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created above implements RMRVViewHolder; the cast below relies on that, so
        // a new holder class without it fails here with a ClassCastException.
        ListObject item = items.get(position);
        // Only with the new dashboard paging does a tiktok row get the display's height in pixels,
        // not the list's height; on a 2340-pixel-tall screen the row becomes 2340 pixels high.
        if (dashboardNewPaging && item.isTikTok()) {
            holder.itemView.getLayoutParams().height = activity.getResources().getDisplayMetrics().heightPixels;
        }
        ((RMRVViewHolder) holder).setCurrentItem(position, item);
    }

    /**
     * Row of an item that draws itself: twitter feed, webview or V+ slider.
     */
    class ElementViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

        ElementViewHolder(View v) {
            super(v);
        }

        /**
         * Chooses the branch by the item's runtime class. Each branch empties its container first,
         * because a recycled row still holds the views of the item bound before. The item object
         * then builds its own views into itemView. An item of none of the three classes leaves the
         * row as inflated.
         */
        @Override
        public void setCurrentItem(int position, ListObject obj) {
            if (obj instanceof ListTwitter) {
                LinearLayout wrapper = itemView.findViewById(R.id.twitter_wrapper);
                wrapper.removeAllViews();
                ((ListTwitter) obj).set_view(itemView);
            } else if (obj instanceof ListWebview) {
                LinearLayout holder = itemView.findViewById(R.id.webview_holder);
                holder.removeAllViews();
                ((ListWebview) obj).init(itemView);
            } else if (obj instanceof VPlusSlider) {
                VPlusSlider slider = (VPlusSlider) obj;
                // the first bind loads the slider's items; the load ends in a rebind of the list
                if (!slider.isInit()) {
                    slider.init(activity);
                }
                // prepare runs on every bind, including the first one right after init, so the row
                // shows whatever items the slider holds at that moment.
                slider.prepare(itemView, activity);
            }
        }

        /**
         * The lifecycle callbacks do nothing for these rows, but the attach listener and other
         * callers can still invoke them on any RMRVViewHolder.
         */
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
        public void translate(boolean b) {
        }

        @Override
        public void on_data_received_after_display(DeferredData deferredData) {
        }
    }
}
