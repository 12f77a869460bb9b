// Stand-in for Google Play services Maps (not available here): keeps what the app draws and sets
// (markers, circles, polygons, lines, style, type, camera, listeners), so screens run and tests
// can read it back. clickMarker and clickMap deliver the user's taps as the map would.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Deepest zoom the map shows. */
    private static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** True when the app handled the click; false lets the map open the info window and center on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private CancelableCallback pendingCallback;
    private final Runnable finishAnimation = new Runnable() {
        @Override
        public void run() {
            CancelableCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onFinish();
        }
    };
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private LocationSource activeSource;
    private Location myLocation;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** Returns false, and keeps the earlier style, when the style is not a JSON array. Null is the default style. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        this.mapStyle = style;
        return true;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    // ---- drawing

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker, circle, polygon and line. */
    public void clear() {
        markers.clear();
        circles.clear();
        polygons.clear();
        polylines.clear();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = resolve(update);
        cancelAnimation();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The camera takes its new place at once; the callback hears onFinish after durationMs, or
     * onCancel if another camera move comes first.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        CameraPosition target = resolve(update);
        cancelAnimation();
        camera = target;
        if (callback != null) {
            pendingCallback = callback;
            mainHandler.postDelayed(finishAnimation, durationMs);
        }
    }

    private void cancelAnimation() {
        if (pendingCallback != null) {
            CancelableCallback callback = pendingCallback;
            pendingCallback = null;
            mainHandler.removeCallbacks(finishAnimation);
            callback.onCancel();
        }
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.position != null) {
            return update.position;
        }
        int width = view.getWidth() - 2 * update.padding;
        int height = view.getHeight() - 2 * update.padding;
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        // Web Mercator: the whole world is a square of 256 dp at zoom 0, doubling with each zoom level.
        double west = mercatorX(update.bounds.southwest.longitude);
        double east = mercatorX(update.bounds.northeast.longitude);
        double south = mercatorY(update.bounds.southwest.latitude);
        double north = mercatorY(update.bounds.northeast.latitude);
        double worldPx = 256 * view.getResources().getDisplayMetrics().density;
        double zoom = Math.min(log2(width / (worldPx * (east - west))), log2(height / (worldPx * (south - north))));
        LatLng center = new LatLng(latitudeOf((south + north) / 2), update.bounds.southwest.longitude
                + (update.bounds.northeast.longitude - update.bounds.southwest.longitude) / 2);
        return new CameraPosition(center, (float) Math.min(zoom, MAX_ZOOM), 0f, 0f);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh((0.5 - y) * 2 * Math.PI)));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    // ---- listeners and taps

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        this.onMyLocationButtonClickListener = listener;
    }

    /** The user taps a marker on this map. */
    public void clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("marker is not on the map");
        }
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing)));
        }
    }

    /** The user taps the map where there is no marker: an open info window closes. */
    public void clickMap(LatLng point) {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    // ---- my location

    /** The location source is active while the my-location layer is on. */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        updateLocationSource();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Null leaves the map with no source of its own location. */
    public void setLocationSource(LocationSource source) {
        this.locationSource = source;
        updateLocationSource();
    }

    /** The last fix the active location source gave, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    private void updateLocationSource() {
        LocationSource wanted = myLocationEnabled ? locationSource : null;
        if (wanted == activeSource) {
            return;
        }
        if (activeSource != null) {
            activeSource.deactivate();
        }
        activeSource = wanted;
        myLocation = null;
        if (wanted != null) {
            final LocationSource source = wanted;
            wanted.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (activeSource == source) {
                        myLocation = location;
                    }
                }
            });
        }
    }
}
