// Stand-in for Google Play services maps: the map itself, a renderer that is not rebuilt here. It
// draws nothing; it keeps what it is given (camera, map type, traffic, my-location flag and source,
// style) so that code and tests can read it back. A move to bounds looks at their centre and keeps
// the zoom.
// With my-location enabled and a LocationSource set, it activates the source with a listener that
// keeps the last location (getMyLocation).
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private MyLocationListener myLocationListener;
    private MapStyleOptions mapStyle;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public final Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options);
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target,
                Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom);
    }

    /** Nothing is drawn, so the move is done at once and the callback told it finished. */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
    }

    public final boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public final void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /**
     * There is no permission check here, though the real map throws SecurityException without
     * location permission. With no LocationSource set, no location ever arrives, unlike the real
     * map, which uses its own provider.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateLocationSource();
        } else if (myLocationListener != null) {
            locationSource.deactivate();
            myLocationListener = null;
        }
    }

    /** The last location the my-location layer was given, or null. */
    public final Location getMyLocation() {
        return myLocationListener == null ? null : myLocationListener.lastLocation;
    }

    public final void setLocationSource(LocationSource source) {
        if (myLocationListener != null) {
            locationSource.deactivate();
            myLocationListener = null;
        }
        locationSource = source;
        activateLocationSource();
    }

    /** The style is kept but not parsed; nothing is drawn with it. */
    public final boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The listener is dropped, so marker clicks are never reported.
     */
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
    }

    private void activateLocationSource() {
        if (myLocationEnabled && locationSource != null && myLocationListener == null) {
            myLocationListener = new MyLocationListener();
            locationSource.activate(myLocationListener);
        }
    }

    private static class MyLocationListener implements LocationSource.OnLocationChangedListener {
        Location lastLocation;

        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
        }
    }
}
