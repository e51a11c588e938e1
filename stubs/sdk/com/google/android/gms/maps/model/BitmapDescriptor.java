/* Stand-in for Google Maps (no map under Robolectric): an image for the map. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
