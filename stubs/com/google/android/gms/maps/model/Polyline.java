// Stand-in for Google Play services Maps (not available here): a line the app drew on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> map;
    private final PolylineOptions options;
    private List<LatLng> points;

    /** Made by the map, which hands in its own list of lines; remove() takes this one out of it. */
    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        this.options = options;
        this.points = new ArrayList<>(options.getPoints());
    }

    /** A copy of the points: changing it changes the line only when it is handed back to setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    /** Keeps a copy, so later changes to the caller's list do not reach the map. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return options.getColor();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public void remove() {
        map.remove(this);
    }
}
