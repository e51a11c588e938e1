/*
 * Shows a native ad list item. It clears its wrapper, lets AdFactory build the ad into it, and
 * then stores the ad view found by the ad's title tag in the activity's AdCache. The other holder
 * callbacks do nothing.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.caching.AdCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.NativeAdvertisement;
import android.russmedia.com.newsportalapps_v3.intelligence.AdFactory;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.json.JSONObject;

public class NativeAdsViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    public View convertView;
    JSONObject config;
    RMActivity act;
    private int on_page;

    public NativeAdsViewHolder(RMActivity act, View v, JSONObject config, int on_page) {
        super(v);
        convertView = v;
        this.config = config;
        this.on_page = on_page;
        this.act = act;
    }

    @Override
    public void setCurrentItem(int position, ListObject lo) {
        NativeAdvertisement ad = (NativeAdvertisement) lo;
        AdCache adcache = act.getAdCache();
        // The cache key joins the page number and the ad title, so page 2 with title "top" gives
        // "2_top". The same title on different pages gets separate entries.
        String id = on_page + "_" + ad.getTitle();
        LinearLayout wrapper = convertView.findViewById(R.id.aufmacher_ad);
        // Clears the ad from an earlier bind so the wrapper holds only the ad built below.
        wrapper.removeAllViews();
        AdFactory.init_native_ad(act, wrapper, ad);
        Log.d("ADDEBUG3", "init native");
        // The lookup runs after init_native_ad, so it searches what that call placed under this
        // row. The tag searched for is the ad title.
        adcache.put(id, (AdManagerAdView) convertView.findViewWithTag(ad.getTitle()));
    }

    @Override
    public void on_attach() {
    }

    @Override
    public void on_detach() {
    }

    @Override
    public void on_data_received_after_display(DeferredData data) {

    }

    @Override
    public void translate(boolean animate) {

    }

    @Override
    public void on_reload() {

    }
}
