package com.fenvirel.nmtaxi.listener;

/**
 * Receives a picked date range as two times in milliseconds.
 */
public interface OnDateSelected {

    void onDateSelected(long initial, long last);
}
