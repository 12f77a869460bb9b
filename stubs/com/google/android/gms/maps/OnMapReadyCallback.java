// Stand-in for Google Play services Maps (not available here): told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
