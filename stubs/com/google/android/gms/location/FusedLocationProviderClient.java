// Stand-in for Google Play services Location (not available here): hands on to Android's own
// LocationManager, GPS provider, so the fixes come from the platform.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public final class FusedLocationProviderClient {

    /** The platform listener registered for each callback, whichever client registered it. */
    private static final Map<LocationCallback, android.location.LocationListener> REGISTERED = new IdentityHashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Completes at once with the platform's last GPS fix, which is null when there has been none. */
    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        source.setResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        return source.getTask();
    }

    /** Registering a callback again replaces its earlier request. Fixes arrive on the looper's thread. */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }
        };
        synchronized (REGISTERED) {
            removeLocationUpdates(callback);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener, looper);
            REGISTERED.put(callback, listener);
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        synchronized (REGISTERED) {
            android.location.LocationListener listener = REGISTERED.remove(callback);
            if (listener != null) {
                locationManager.removeUpdates(listener);
            }
        }
    }
}
