// Stand-in for Google Play services maps: a line on the map. It keeps its points. Nothing is drawn,
// so remove() has nothing to take off.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private List<LatLng> points;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<LatLng>(options.points);
    }

    /**
     * Empty here; the real polyline leaves the map.
     */
    public void remove() {
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    /**
     * The tag is dropped; the real polyline keeps it.
     */
    public void setTag(Object tag) {
    }
}
