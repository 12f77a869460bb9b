package com.fenvirel.nmtaxi.listener;

/**
 * Receives a picked date range as two times in milliseconds.
 */
public interface OnDateSelected {

    void x(long initial, long last);
}
