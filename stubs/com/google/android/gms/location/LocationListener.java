// Stand-in for Google Play services Location (not available here): receives fixes from
// LocationServices.FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
