/* Stand-in for Google Maps (the real one never calls back under Robolectric): a fragment whose view
 * is a plain, empty View. Once that view exists, each getMapAsync callback gets the fragment's
 * GoogleMap on the main thread. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap();
        for (OnMapReadyCallback callback : pending) deliver(callback);
        pending.clear();
        return new View(inflater.getContext());
    }

    /**
     * Any thread is accepted here, whereas Google's getMapAsync throws IllegalStateException off
     * the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) pending.add(callback);
        else deliver(callback);
    }

    private void deliver(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
