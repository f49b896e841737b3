// Stand-in for Google Play services maps: a marker on the map. It keeps its position, title and
// visibility. Nothing is drawn, so remove() has nothing to take off.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private String title;
    private boolean visible = true;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    /**
     * Empty here, unlike the real marker, which leaves the map.
     */
    public void remove() {
    }

    public LatLng getPosition() {
        return position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
