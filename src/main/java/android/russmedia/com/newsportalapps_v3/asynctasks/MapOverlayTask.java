/*
 * Each task handles one frame of the radar animation. doInBackground downloads and decodes the
 * image at urls[0]. onPostExecute sets the image on the shared GroundOverlayOptions, adds the
 * overlay to the map and stores it at index in the shared overlays list. That list must already
 * hold total slots, null until filled, for set to work. Each finished task counts the filled
 * slots, and the one whose frame brings the count to total calls added_all_overlays.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.helper.RMWeatherRadarHandler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads one radar frame (an image) and adds it to the map as the ground overlay at index. The
 * handler hears once all total overlays of the list are there.
 */
public class MapOverlayTask extends AsyncTask<String, Void, Bitmap> {

    private final FragmentActivity activity;
    private final RMWeatherRadarHandler handler;
    private final GoogleMap gmap;
    private final GroundOverlayOptions options;
    private final ArrayList<GroundOverlay> overlays;
    private final int index;
    private final int total;

    public MapOverlayTask(FragmentActivity activity, RMWeatherRadarHandler handler, GoogleMap gmap, GroundOverlayOptions options,
                          ArrayList<GroundOverlay> overlays, int index, int total) {
        this.activity = activity;
        this.handler = handler;
        this.gmap = gmap;
        this.options = options;
        this.overlays = overlays;
        this.index = index;
        this.total = total;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // An IO failure is logged and gives a null bitmap, so that frame's slot stays null.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.i("MapOverlayTask", "no radar frame " + index + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap frame) {
        // the page is gone: nothing to draw on
        if (frame == null || activity == null || activity.isFinishing())
            return;
        // options is shared, and its image is replaced before each addGroundOverlay; this holds
        // because AsyncTask runs onPostExecute calls one at a time on the main thread.
        options.image(BitmapDescriptorFactory.fromBitmap(frame));
        overlays.set(index, gmap.addGroundOverlay(options));

        // Counting non-null slots makes the check independent of the order in which frames finish:
        // with total 6, the sixth frame to arrive, whatever its index, calls the handler. A frame
        // that failed keeps its slot null, so the count then stays below total.
        int added = 0;
        for (GroundOverlay overlay : overlays) {
            if (overlay != null)
                added++;
        }
        if (added == total)
            handler.added_all_overlays();
    }
}
