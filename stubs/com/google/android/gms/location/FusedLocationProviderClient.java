// Stand-in for Google Play services location: the fused location provider, handed on to the
// device's android.location.LocationManager GPS provider. Each fix it reports reaches the
// LocationCallback as a LocationResult, on the given Looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final HashMap<LocationCallback, LocationListener> listeners =
            new HashMap<LocationCallback, LocationListener>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Asking again with the same callback replaces its earlier request. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
            Looper looper) {
        LocationListener listener = listeners.get(callback);
        if (listener == null) {
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
            };
            listeners.put(callback, listener);
        }
        // Always the GPS provider at the request's interval, whatever the priority or fastest
        // interval, unlike the real fused client.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0.0f,
                listener, looper);
        return new Task<Void>();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null)
            locationManager.removeUpdates(listener);
        return new Task<Void>();
    }
}
