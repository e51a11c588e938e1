/* Stand-in for the AppNexus SDK (not served): no ad server here. A banner with a placement id "loads"
 * a blank area of the ad size; without one it stays empty. */
package com.appnexus.opensdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {
    private String placementID;
    private int adWidth;
    private int adHeight;

    public BannerAdView(Context context) {
        this(context, null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlacementID(String placementID) {
        this.placementID = placementID;
    }

    /** Size in dp. */
    public void setAdSize(int width, int height) {
        adWidth = width;
        adHeight = height;
    }

    public void loadAd() {
        if (placementID == null || placementID.isEmpty()) return;
        setMinimumWidth(dp(adWidth));
        setMinimumHeight(dp(adHeight));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
