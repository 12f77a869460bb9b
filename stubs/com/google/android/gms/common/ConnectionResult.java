// Stand-in for Google Play services (not available here): the outcome of reaching the services.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
