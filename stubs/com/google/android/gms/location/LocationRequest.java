// Stand-in for Google Play services Location (not available here): how often fixes are wanted.
// Fixes come from the platform's GPS provider, the most accurate one.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    /** No other app shares the GPS provider here, so fixes never come faster than the interval anyway. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Every priority is served by the GPS provider. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    long getInterval() {
        return interval;
    }
}
