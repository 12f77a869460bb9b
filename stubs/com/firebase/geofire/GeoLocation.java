// Stand-in for GeoFire (com.firebase.geofire), locations kept in the Firebase Realtime Database
// stand-in: a latitude and longitude in degrees.
package com.firebase.geofire;

public class GeoLocation {

    public final double latitude;
    public final double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
