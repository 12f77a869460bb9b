/*
 * Holds three public string constants: a content authority, an account type and an auth-token
 * type, for code that refers to them by name.
 */
package com.fenvirel.nmtaxi.sync;

public class SyncConstants {
    /** Aggregate the app specific stuff */
    public static final String AUTHORITY = "com.fenvirel.nmtaxi.sync.SyncProvider";
    public static final String ACCOUNT_TYPE = "com.fenvirel.nmtaxi";
    public static final String AUTHTOKEN_TYPE = "com.fenvirel.nmtaxi.tokentype";
}
