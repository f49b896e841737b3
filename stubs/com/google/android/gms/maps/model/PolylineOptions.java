// Stand-in for Google Play services maps: what a new polyline should look like;
// GoogleMap.addPolyline makes a Polyline from it. Only the points are kept: nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions() {
    }

    /**
     * The color is ignored here, unlike the real options.
     */
    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points)
            this.points.add(point);
        return this;
    }
}
