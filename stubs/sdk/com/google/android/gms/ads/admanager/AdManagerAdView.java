/* Stand-in for Google Mobile Ads (its ads-api is not served): no ad server here, so loading finds no
 * ad and the view stays an empty area. */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class AdManagerAdView extends FrameLayout {
    private String adUnitId;
    private AdSize[] adSizes;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    /** Nothing answers: no ad, nothing shown. */
    public void loadAd(AdManagerAdRequest request) {
    }
}
