// Stand-in for Google Play services Location (not available here): the older entry point through
// a connected GoogleApiClient; it hands on to a FusedLocationProviderClient of the client's context.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.IdentityHashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, LocationCallback> callbacks = new IdentityHashMap<>();

    FusedLocationProviderApi() {
    }

    /** The platform's last GPS fix, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = (LocationManager) connected(client).getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /** Fixes arrive on the calling thread, which must have a looper. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationCallback callback;
        synchronized (callbacks) {
            callback = callbacks.get(listener);
            if (callback == null) {
                callback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult result) {
                        listener.onLocationChanged(result.getLastLocation());
                    }
                };
                callbacks.put(listener, callback);
            }
        }
        new FusedLocationProviderClient(connected(client).getContext()).requestLocationUpdates(request, callback, Looper.myLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationCallback callback;
        synchronized (callbacks) {
            callback = callbacks.remove(listener);
        }
        if (callback != null) {
            new FusedLocationProviderClient(connected(client).getContext()).removeLocationUpdates(callback);
        }
    }

    private static GoogleApiClient connected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client;
    }
}
