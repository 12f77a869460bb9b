// Stand-in for Google Play services Maps (not available here): a polygon the app drew on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<Polygon> map;
    private final PolygonOptions options;
    private List<LatLng> points;

    /** Made by the map, which hands in its own list of polygons; remove() takes this one out of it. */
    public Polygon(PolygonOptions options, List<Polygon> map) {
        this.map = map;
        this.options = options;
        this.points = new ArrayList<>(options.getPoints());
    }

    /** A copy of the outline. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    /** Keeps a copy, so later changes to the caller's list do not reach the map. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public void remove() {
        map.remove(this);
    }
}
