/*
 * Creates ad views, adds each to the given LinearLayout and starts its load at once. init_ad picks
 * the kind of view from the ListAd type: a JavaScript web view or an AppNexus banner.
 * init_native_ad builds an ad manager view for a NativeAdvertisement. Both methods are static and
 * keep no state. The tag set on every view is the only link that later code has back to the view.
 */
package android.russmedia.com.newsportalapps_v3.intelligence;

import android.annotation.SuppressLint;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListAd;
import android.russmedia.com.newsportalapps_v3.dataobjects.NativeAdvertisement;
import android.russmedia.com.newsportalapps_v3.webclients.DfpWebViewClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.appnexus.opensdk.BannerAdView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.json.JSONObject;

/**
 * Builds the ad views of lists and galleries into their container. Every ad view is tagged with
 * its alias (native ads: their title), so the rows find it again and keep it in the AdCache.
 */
public class AdFactory {

    // AppNexus banner size in dp
    private static final int BANNER_WIDTH = 320;
    private static final int BANNER_HEIGHT = 250;

    /**
     * A web view ad (type 2) loads the ad server page for the list's config (Advertisement adds
     * the targeting); an AppNexus ad (type 3) loads the banner of the alias. In a list a failed web
     * ad may show the fallback picture, elsewhere it is hidden.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void init_ad(RMActivity act, LinearLayout lay, ListAd ad, boolean inList, JSONObject config, String articleId, String tcfString) {
        // A null ad or layout adds and loads nothing. A type other than the two handled below also
        // leaves the layout unchanged.
        if (ad == null || lay == null) {
            return;
        }
        if (ad.get_type() == ListAd.AD_TYPE_WEBVIEW) {
            WebView adView = new WebView(act);
            adView.setTag(ad.get_alias());
            adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            adView.getSettings().setJavaScriptEnabled(true);
            adView.getSettings().setDomStorageEnabled(true);
            // The client gets inList and tcfString, so how a failed load is shown depends on where
            // the ad sits.
            adView.setWebViewClient(new DfpWebViewClient(act, inList, tcfString));
            lay.addView(adView);
            // The view is already in the layout at this point. Without an ad URL or a config it
            // stays there empty, at wrap-content height.
            if (ad.get_url() != null && config != null) {
                adView.loadUrl(act.getAdvertisement().get_webview_url(ad.get_url(), act, config, ad, articleId));
            }
        } else if (ad.get_type() == ListAd.AD_TYPE_APPNEXUS) {
            BannerAdView adView = new BannerAdView(act);
            adView.setTag(ad.get_alias());
            // The alias serves as both tag and placement id, so the two always match.
            adView.setPlacementID(ad.get_alias());
            // The size request is fixed at 320 x 250. The slot below wraps its content, so the
            // layout takes the size of the banner that loads.
            adView.setAdSize(BANNER_WIDTH, BANNER_HEIGHT);
            lay.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            adView.loadAd();
        }
    }

    /**
     * An ad manager view for the native ad's unit.
     */
    public static void init_native_ad(RMActivity act, LinearLayout wrapper, NativeAdvertisement ad) {
        // Nothing is checked for null here: a null ad or wrapper throws before any view is added.
        AdManagerAdView adView = new AdManagerAdView(act);
        adView.setTag(ad.getTitle());
        adView.setAdUnitId(ad.getAdUnit());
        // Either a medium rectangle (300 x 250) or a fluid ad may fill this slot.
        adView.setAdSizes(AdSize.MEDIUM_RECTANGLE, AdSize.FLUID);
        wrapper.addView(adView);
        adView.loadAd(new AdManagerAdRequest.Builder().build());
    }
}
