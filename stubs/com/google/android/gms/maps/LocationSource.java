// Stand-in for Google Play services Maps (not available here): an app-given source of the
// my-location fixes; the map activates it while its my-location layer is on.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
