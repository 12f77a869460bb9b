// Stand-in for Google Play services Maps (not available here): what a new marker looks like.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private boolean draggable;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** A null icon is the default marker. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public String getTitle() {
        return title;
    }
}
