package com.fenvirel.nmtaxi.listener;

/**
 * Receives the sum of the listed debts once it is computed.
 */
public interface OnCalculatedDeudaListener {

    void onCalculoFinish(int deudaTotal);
}
