/*
 * Reads the township from the activity's location manager each time an ad string is requested,
 * then URL-encodes it as UTF-8. The manager itself is fetched only once, in the constructor.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.RMLocationManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Location targeting for ads: the ad string names the township of the device's last known
 * position (sent as glimrString with every ad request).
 */
public class Glimr {

    private final RMLocationManager locationManager;

    public Glimr(RMActivity activity) {
        this.locationManager = activity.getLocationManager();
    }

    /**
     * The URL-encoded township, or null while no position is known.
     */
    public String getAdString() {
        String township = locationManager.get_service_township();
        if (township == null) {
            return null;
        }
        try {
            // Form encoding turns a space in a township name into + and every non-ASCII letter
            // into its UTF-8 bytes as %XX escapes.
            return URLEncoder.encode(township, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
