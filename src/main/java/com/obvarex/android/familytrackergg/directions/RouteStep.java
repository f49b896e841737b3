package com.obvarex.android.familytrackergg.directions;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One step of a directions route: where it starts and ends, and the points of its decoded
 * polyline.
 */
public class RouteStep {
    private LatLng start;
    private LatLng end;
    private List<LatLng> points;

    public RouteStep(LatLng start, LatLng end, List<LatLng> points) {
        this.start = start;
        this.end = end;
        this.points = points;
    }

    public LatLng getStart() {
        return start;
    }

    public LatLng getEnd() {
        return end;
    }

    /**
     * This is the list passed to the constructor, not a copy, so changes to it show in the step.
     */
    public List<LatLng> getPoints() {
        return points;
    }
}
