/*
 * Checked exception that carries only a message string, so callers must catch or declare it.
 */
package com.fenvirel.nmtaxi.sync;

public class SinInternetException extends Exception {
    public SinInternetException(String message) {
        super(message);
    }
}
