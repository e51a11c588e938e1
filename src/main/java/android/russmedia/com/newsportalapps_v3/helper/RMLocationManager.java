/*
 * Finds the device position and stores it, together with a township name, in the shared
 * preferences, where get_lat_lon and get_service_township read it back. getLocation takes the
 * newest cached fix of all enabled providers, or otherwise asks the network or GPS provider for
 * one update, and deliver stores that fix and hands it to the waiting LocationResult. Without
 * permission a request is started, and the permission answer must call getLocation again with a
 * null result to finish the job. change_weather_location sets or clears the stored position by
 * hand. The township comes from the Geocoder's locality, or else from the nearest of four fixed
 * towns.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMLatLon;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.misc.LocationResult;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;

/**
 * The device position through Android's LocationManager. The last position and the township it
 * lies in are kept in the preferences, so every screen (weather, hyperlocal news, services, ads)
 * reads the same one.
 */
public class RMLocationManager {

    /**
     * Latitude and longitude are stored as text; get_lat_lon parses them back and treats any value
     * it cannot read as no position.
     */
    private static final String PREF_LAT = "location_lat";
    private static final String PREF_LON = "location_lon";
    private static final String PREF_TOWNSHIP = "location_township";

    // the district towns, used when the geocoder names no locality
    private static final String[] TOWNSHIPS = {"Bregenz", "Dornbirn", "Feldkirch", "Bludenz"};
    /**
     * Each row is a latitude and longitude pair, compared in township_of with lat and lon, for the
     * name at the same index in TOWNSHIPS; both arrays must keep the same length and order.
     */
    private static final double[][] TOWNSHIP_POSITIONS = {{47.5031, 9.7471}, {47.4125, 9.7417}, {47.2379, 9.5981}, {47.1547, 9.8221}};

    /**
     * Application context taken from the activity; deliver, which may run later from the update
     * callback, and the getters use it, so they do not depend on that screen still being alive.
     */
    private final Context context;
    /**
     * The one LocationResult waiting for a position. A newer non-null request replaces it, and
     * deliver clears it, so each result is served at most once.
     */
    private LocationResult pendingResult;

    public RMLocationManager(RMActivity activity) {
        this.context = activity.getApplicationContext();
    }

    /**
     * Delivers the position to result. Without the location permission it is asked for first; the
     * permission answer calls this again with a null result, which then serves the waiting one.
     */
    public void getLocation(RMActivity act, LocationResult result) {
        // A null result keeps the earlier pending one; that is how the call made after the
        // permission answer knows whom to serve.
        if (result != null) {
            pendingResult = result;
        }
        if (ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only a call with a real result asks for permission. The null-result call after a
            // refusal just returns, so no request loop starts, and the pending result stays
            // unserved.
            if (result != null) {
                RMPermission.request_gps_location_permissions(act);
            }
            return;
        }
        LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        Location best = null;
        // Of all cached fixes of enabled providers, the one with the largest getTime wins: a fix
        // taken 5 minutes ago beats one taken 25 minutes ago, whatever the provider.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        if (best != null) {
            deliver(best);
            return;
        }
        // With no cached fix, one fresh update is asked for, network preferred over GPS. With
        // neither enabled nothing is asked, and the pending result keeps waiting.
        String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider != null) {
            // The update arrives on the main looper, so deliver and the result's gotLocation run
            // on the UI thread.
            lm.requestSingleUpdate(provider, this::deliver, Looper.getMainLooper());
        }
    }

    /**
     * Stores the fix before serving the result, so code in gotLocation already sees the new
     * position through get_lat_lon and get_service_township.
     */
    private void deliver(Location location) {
        set_location(context, location);
        LocationResult result = pendingResult;
        pendingResult = null;
        if (result != null) {
            result.gotLocation(location);
        }
    }

    public void set_location(Context ctx, Location location) {
        if (location == null) {
            return;
        }
        SharedPreferencesCache.putString(ctx, PREF_LAT, String.valueOf(location.getLatitude()));
        SharedPreferencesCache.putString(ctx, PREF_LON, String.valueOf(location.getLongitude()));
        // township_of may call the Geocoder, which blocks on the calling thread while it looks the
        // position up.
        SharedPreferencesCache.putString(ctx, PREF_TOWNSHIP, township_of(ctx, location.getLatitude(), location.getLongitude()));
    }

    /**
     * Sets the position the weather and local pages use (null: forget it, so the next request
     * takes a fresh one) and drops the cached weather data.
     */
    public void change_weather_location(RMActivity act, RMLatLon latLon, String township) {
        if (latLon == null) {
            // Removing all three keys makes get_lat_lon and get_service_township return null until
            // a new fix is stored.
            SharedPreferencesCache.removeValue(act, PREF_LAT);
            SharedPreferencesCache.removeValue(act, PREF_LON);
            SharedPreferencesCache.removeValue(act, PREF_TOWNSHIP);
        } else {
            SharedPreferencesCache.putString(act, PREF_LAT, String.valueOf(latLon.lat));
            SharedPreferencesCache.putString(act, PREF_LON, String.valueOf(latLon.lon));
            // A township given by the caller wins; otherwise it is looked up the same way as for a
            // device fix.
            SharedPreferencesCache.putString(act, PREF_TOWNSHIP, township != null ? township : township_of(act, latLon.lat, latLon.lon));
        }
        // The cached weather data go in both branches, so the next weather load uses the new or a
        // fresh position.
        act.getJsonCache().removeObject("weatherdata");
    }

    /**
     * The last known position, or null when there is none.
     */
    public RMLatLon get_lat_lon() {
        String lat = SharedPreferencesCache.getString(context, PREF_LAT, null);
        String lon = SharedPreferencesCache.getString(context, PREF_LON, null);
        if (lat == null || lon == null) {
            return null;
        }
        try {
            return new RMLatLon(Double.parseDouble(lat), Double.parseDouble(lon));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The township of the last known position, or null when there is none.
     */
    public String get_service_township() {
        return SharedPreferencesCache.getString(context, PREF_TOWNSHIP, null);
    }

    /**
     * Takes the locality of the Geocoder's first address. With no Geocoder, an I/O error, invalid
     * coordinates or no locality it falls back to the nearest listed town, so it never returns
     * null.
     */
    private static String township_of(Context ctx, double lat, double lon) {
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(ctx).getFromLocation(lat, lon, 1);
                if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
                    return found.get(0).getLocality();
                }
            } catch (IOException | IllegalArgumentException e) {
                // no geocoder answer: the nearest district town below
            }
        }
        int nearest = 0;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < TOWNSHIPS.length; i++) {
            double dLat = TOWNSHIP_POSITIONS[i][0] - lat;
            // Longitude differences are scaled by cos(latitude) so that both axes count about the
            // same distance; at latitude 47.4, cos is about 0.68, so one degree east weighs like
            // 0.68 degrees north.
            double dLon = (TOWNSHIP_POSITIONS[i][1] - lon) * Math.cos(Math.toRadians(lat));
            // Squared distances are enough to compare, so no square root is taken; on a tie the
            // earlier town in the list is kept.
            double d = dLat * dLat + dLon * dLon;
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        return TOWNSHIPS[nearest];
    }
}
