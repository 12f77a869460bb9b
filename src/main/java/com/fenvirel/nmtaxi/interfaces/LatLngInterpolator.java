package com.fenvirel.nmtaxi.interfaces;

import com.google.android.gms.maps.model.LatLng;

/**
 * Position between two coordinates for a fraction 0..1 of the way, used to animate a marker.
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Straight line in degrees. The longitude takes the shorter way round, so a move from 179 to
     * -179 crosses the 180th meridian instead of going the long way back.
     */
    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
