package com.fenvirel.nmtaxi.listener;

/**
 * The driver's own turn number in a bay queue changed.
 */
public interface OnTurnoChange {

    void onTurnoChange(long turno);
}
