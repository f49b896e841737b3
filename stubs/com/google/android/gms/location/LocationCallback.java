// Stand-in for Google Play services location: receives the locations FusedLocationProviderClient
// delivers.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
