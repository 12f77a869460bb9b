// Stand-in for GeoFire (com.firebase.geofire), locations kept in the Firebase Realtime Database
// stand-in: what a GeoQuery reports, on the main thread.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseError;

public interface GeoQueryEventListener {

    /** A key's location came within the radius (or was there when the query started). */
    void onKeyEntered(String key, GeoLocation location);

    /** A key within the radius left it or was removed. */
    void onKeyExited(String key);

    /** A key within the radius changed its location and is still within it. */
    void onKeyMoved(String key, GeoLocation location);

    /** Every key that was within the radius when the query started has been reported. */
    void onGeoQueryReady();

    void onGeoQueryError(DatabaseError error);
}
