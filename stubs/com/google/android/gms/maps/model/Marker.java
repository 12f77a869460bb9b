// Stand-in for Google Play services Maps (not available here): a marker the app put on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> map;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private boolean infoWindowShown;

    /** Made by the map, which hands in its own list of markers; remove() takes this one out of it. */
    public Marker(MarkerOptions options, List<Marker> map) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("null position");
        }
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    /** The info window shows the title; a marker without one opens none. One window is open at a time. */
    public void showInfoWindow() {
        for (Marker other : map) {
            other.infoWindowShown = false;
        }
        infoWindowShown = title != null;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        map.remove(this);
    }
}
