package com.fenvirel.nmtaxi.listener;

import com.fenvirel.nmtaxi.modelo.GpsPointBean;

/**
 * Called on every tick of the location clock, with the time since the last report, to decide
 * whether a new position frame is due.
 */
public interface OnValidarTramaListener {

    void onValidarTrama(long tiempoTranscurrido, GpsPointBean gpsPointBean);
}
