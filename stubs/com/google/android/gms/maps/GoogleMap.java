// Stand-in for Google Play services maps: the map itself, a renderer that is not rebuilt here. It
// draws nothing; it keeps what it is given (markers and polylines it hands out, camera, map type,
// traffic, my-location flag and source, style, listeners) so that code and tests can read it back.
// With my-location enabled and a LocationSource set, it activates the source with a listener that
// keeps the last location (getMyLocation).
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final View mapView;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private MyLocationListener myLocationListener;
    private MapStyleOptions mapStyle;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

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

    /** Made by SupportMapFragment for its view; the view's size serves bounds camera moves. */
    public GoogleMap(View mapView) {
        this.mapView = mapView;
    }

    public final Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options);
    }

    public final void moveCamera(CameraUpdate update) {
        if (update.bounds != null)
            cameraPosition = fitBounds(update);
        else
            cameraPosition = new CameraPosition(update.target,
                    Float.isNaN(update.zoom) ? cameraPosition.zoom : clampZoom(update.zoom),
                    cameraPosition.tilt, cameraPosition.bearing);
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

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    private void activateLocationSource() {
        if (myLocationEnabled && locationSource != null && myLocationListener == null) {
            myLocationListener = new MyLocationListener();
            locationSource.activate(myLocationListener);
        }
    }

    private static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    /** Centres the bounds and takes the largest zoom that fits them in the size less the padding. */
    private CameraPosition fitBounds(CameraUpdate update) {
        LatLngBounds bounds = update.bounds;
        int width = update.width;
        int height = update.height;
        float density = 1.0f;
        if (mapView != null) {
            if (width == 0 && height == 0) {
                width = mapView.getWidth();
                height = mapView.getHeight();
            }
            density = mapView.getResources().getDisplayMetrics().density;
        }
        float zoom = cameraPosition.zoom;
        double fitWidth = width - 2.0 * update.padding;
        double fitHeight = height - 2.0 * update.padding;
        if (fitWidth > 0 && fitHeight > 0) {
            // At zoom z the whole world is 256 * 2^z dp wide (Web Mercator).
            double world = 256.0 * density;
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0)
                lngSpan += 360.0;
            double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
            double zoomX = Math.log(fitWidth / (world * lngSpan / 360.0)) / Math.log(2);
            double zoomY = Math.log(fitHeight / (world * latSpan / (2 * Math.PI))) / Math.log(2);
            zoom = clampZoom(Math.min(zoomX, zoomY));
        }
        return new CameraPosition(bounds.getCenter(), zoom, cameraPosition.tilt, cameraPosition.bearing);
    }

    private static class MyLocationListener implements LocationSource.OnLocationChangedListener {
        Location lastLocation;

        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
        }
    }
}
