// Stand-in for Google Play services location: how often locations are wanted.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000L;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * Ignored here; the real request keeps this value.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Every update comes from the GPS provider, so the priority changes nothing. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
