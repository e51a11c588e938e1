/* Stand-in for Google Maps (no map under Robolectric): an image laid on the map (drawn nowhere), made
 * by GoogleMap.addGroundOverlay from its options; it keeps its visibility. */
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private boolean visible;

    public GroundOverlay(GroundOverlayOptions options) {
        visible = options.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
