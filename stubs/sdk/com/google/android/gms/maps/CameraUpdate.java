/* Stand-in for Google Maps (no map under Robolectric): a camera move. */
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
