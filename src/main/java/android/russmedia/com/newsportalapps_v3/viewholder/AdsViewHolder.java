/*
 * Binds a RecyclerView row to an ad and reuses one ad view per page and ad alias, kept in the
 * activity's AdCache. setCurrentItem branches on the ad type. On a cache hit it detaches the
 * cached view from its old container and adds it to this row's container. On a miss,
 * AdFactory.init_ad fills the container, and the view it created is found by tag and cached. Both
 * branches then call setMargins, and the interface callbacks are left empty.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.caching.AdCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListAd;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.intelligence.AdFactory;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.appnexus.opensdk.BannerAdView;

import org.json.JSONObject;

public class AdsViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    public View convertView;
    JSONObject config;
    RMActivity act;
    /**
     * Prefixed to the ad alias for the cache key, so the same ad alias on different pages gets
     * separate cached views.
     */
    private int on_page;

    public AdsViewHolder(RMActivity act, View v, JSONObject config, int on_page){
        super(v);
        convertView=v;
        this.config=config;
        this.on_page=on_page;
        this.act=act;
    }

    @Override
    public void translate(boolean translateToLeft) {

    }

    @Override
    public void on_data_received_after_display(DeferredData dd) {

    }
    @Override
    public void on_attach(){

    }
    @Override
    public void on_detach(){

    }
    @Override
    public void on_reload(){

    }
    @Override
    public void setCurrentItem(final int position, ListObject item){
        Log.d("Flushed", String.valueOf(position));
        ListAd listAd= (ListAd) item;
        // Only the WebView and AppNexus types are handled; any other type leaves the row's
        // container as it was.
        int adtype=listAd.get_type();
        WebView _adv=null;
        BannerAdView smAdv=null;

        AdCache ac=act.getAdCache();

    if(adtype==ListAd.AD_TYPE_WEBVIEW){ //WebView ad
        // Cache key, e.g. on_page 3 with alias "top" gives "3_top".
        String alias=on_page+"_"+listAd.get_alias();

        LinearLayout lay= (LinearLayout) convertView.findViewById(R.id.aufmacher_ad);
        if(ac.containsKey(alias)){ //ad is in cache

            Log.d("Flushed11", alias);
            if(lay!=null){
                lay.removeAllViews();
            }
            _adv= (WebView) ac.get(alias);
            // A view can have only one parent, and addView throws if it still has one, so the
            // container it was last shown in is emptied first.
            LinearLayout laytmp= (LinearLayout) _adv.getParent();
            if(laytmp!=null){
                laytmp.removeAllViews();
            }
            if(lay!=null){
                lay.addView(_adv);
            }
        }else{ //ad is not in cache
            Log.d("Flushed12", alias);
            lay.removeAllViews();
            AdFactory.init_ad(act, lay, listAd, true, config, null, null);

            // The factory tags the new view with the plain alias, while the cache stores it under
            // the page-prefixed key.
            _adv= (WebView)convertView.findViewWithTag(listAd.get_alias());
            ac.put(alias, _adv);
        }
        setMargins(lay, position);
    } else if(adtype==ListAd.AD_TYPE_APPNEXUS){ //AppNexus banner ad
        String alias=on_page+"_"+listAd.get_alias();
        LinearLayout lay= (LinearLayout) convertView.findViewById(R.id.aufmacher_ad);

        Log.d("Flushed3", String.valueOf(position));

        if(ac.containsKey(alias)){ //ad is in cache
            if(lay!=null){
                lay.removeAllViews();
            }
            smAdv= (BannerAdView) ac.get(alias);
            // Same detach-before-reattach step as the WebView branch, because a cached banner may
            // still sit in a recycled row.
            LinearLayout laytmp= (LinearLayout) smAdv.getParent();
            if(laytmp!=null){
                laytmp.removeAllViews();
            }
            if(lay!=null){
                lay.addView(smAdv);
            }
        }else{ //ad is not in cache
            Log.d("Flushed4", String.valueOf(position));

            lay.removeAllViews();
            AdFactory.init_ad(act, lay, listAd, true, config, null, null);
            // Found by the tag that init_ad gave the banner; it is cached so later binds on this
            // page reuse it instead of building a new one.
            smAdv= (BannerAdView) convertView.findViewWithTag(listAd.get_alias());
            ac.put(alias, smAdv);
        }
        setMargins(lay, position);
    }

    }

    /**
     * Replaces the container's layout params with full width, wrap-content height and a bottom
     * margin chosen by row position.
     */
    public void setMargins(LinearLayout layout, int position){

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Rows after the first get 23dp below the ad, converted to pixels by screen density (23dp
        // at density 2.0 gives 46px, with the cast dropping any fraction). Row 0 gets no margin.
        if (position>0) {
            layoutParams.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, convertView.getContext().getResources().getDisplayMetrics()));
        }else{
            layoutParams.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, convertView.getContext().getResources().getDisplayMetrics()));
        }
        layout.setLayoutParams(layoutParams);
    }
}
