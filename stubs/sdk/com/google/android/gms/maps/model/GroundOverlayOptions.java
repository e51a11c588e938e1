/* Stand-in for Google Maps (no map under Robolectric): how a ground overlay is to be made; only its
 * visibility matters here (nothing is drawn). */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    boolean visible = true;

    /**
     * The image, bounds and transparency are ignored here; Google's options keep them for drawing.
     */
    public GroundOverlayOptions image(BitmapDescriptor image) {
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
