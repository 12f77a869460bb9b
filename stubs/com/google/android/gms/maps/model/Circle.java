// Stand-in for Google Play services Maps (not available here): a circle the app drew on the map.
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions options;

    /** Made by the map. */
    public Circle(CircleOptions options) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("no center in CircleOptions");
        }
        this.options = options;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public int getFillColor() {
        return options.getFillColor();
    }
}
