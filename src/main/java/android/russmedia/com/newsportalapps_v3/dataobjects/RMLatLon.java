/*
 * A mutable latitude and longitude pair. It is Serializable so it can be placed in a Bundle or
 * Intent.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.io.Serializable;

/**
 * A position in degrees.
 */
public class RMLatLon implements Serializable {
    public double lat;
    public double lon;

    public RMLatLon(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
