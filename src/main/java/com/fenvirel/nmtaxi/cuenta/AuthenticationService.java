/*
 * Exposes a single Authenticator, created when the service starts, to every client that binds;
 * onBind returns that authenticator's binder.
 */
package com.fenvirel.nmtaxi.cuenta;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service que expone el Authenticator al AccountManager.
 */
public class AuthenticationService extends Service {
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
