/* Stand-in for Google Mobile Ads (its ads-api is not served): the ad sizes the app asks for, in dp
 * (FLUID: width and height follow the content). */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize FLUID = new AdSize(-3, -4);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
