package com.fenvirel.nmtaxi.utils;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.fenvirel.nmtaxi.interfaces.LatLngInterpolator;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a map marker smoothly to a new position instead of making it jump.
 */
public class MarkerAnimation {

    /**
     * Length of one move. Fixes come about once a second, so a move ends before the next starts.
     */
    private static final float DURACION_MS = 1000;

    /**
     * Must run on the UI thread: the steps are posted to its Looper, one per frame, from the
     * marker's current position to finalPosition along the interpolator's path.
     */
    public static void animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();
        final Handler handler = new Handler();
        final long inicio = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - inicio) / DURACION_MS);
                float v = interpolator.getInterpolation(t);

                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));

                if (t < 1) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
}
