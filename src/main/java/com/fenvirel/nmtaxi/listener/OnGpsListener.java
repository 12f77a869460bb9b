package com.fenvirel.nmtaxi.listener;

import android.location.Location;

/**
 * Receives each processed fix with its smoothed bearing, a zoom for the speed and the speed state
 * text ("MOVIMIENTO", "DETENIDO", "PARQUEADO").
 */
public interface OnGpsListener {

    void onLocationChange(Location location, float bearing, float zoom, String estadoVelocidad);
}
