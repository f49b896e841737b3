// Stand-in for Google Play services maps: the map fragment. It shows a plain view and hands a
// GoogleMap to getMapAsync callers, on the main thread, once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {
    private GoogleMap googleMap;
    private final ArrayList<OnMapReadyCallback> pendingCallbacks = new ArrayList<OnMapReadyCallback>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        googleMap = new GoogleMap();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pendingCallbacks)
            postMapReady(callback);
        pendingCallbacks.clear();
    }

    /**
     * There is no main-thread check here; the real fragment throws when called off it.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null)
            postMapReady(callback);
        else
            pendingCallbacks.add(callback);
    }

    private void postMapReady(final OnMapReadyCallback callback) {
        final GoogleMap map = googleMap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
