/* Stand-in for Google Maps (no map under Robolectric): the map's UI switches (no controls are drawn). */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
