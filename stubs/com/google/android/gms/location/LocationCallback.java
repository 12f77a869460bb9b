// Stand-in for Google Play services Location (not available here): receives fixes from a
// FusedLocationProviderClient; subclasses override what they need.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
