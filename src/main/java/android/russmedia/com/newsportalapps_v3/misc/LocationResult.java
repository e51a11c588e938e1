/*
 * Abstract one-method callback; callers subclass it and receive the location in gotLocation.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.location.Location;

/**
 * Callback of RMActivity.requestLocation: receives the location once it is known.
 */
public abstract class LocationResult {
    public abstract void gotLocation(Location location);
}
