/*
 * Implements the account authenticator that the AccountManager calls for this app's accounts.
 * Adding an account only returns an intent for LoginActivity that carries the caller's response,
 * so the login screen completes the request. getAuthToken answers from the token already stored
 * and falls back to that same login intent when none is stored. Property editing throws, the
 * credential calls and the token label return null, and feature queries answer false.
 */
package com.fenvirel.nmtaxi.cuenta;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Autenticador de las cuentas "com.fenvirel.nmtaxi": agregar una cuenta abre LoginActivity y el
 * token es el guardado al iniciar sesion (si no hay, vuelve a LoginActivity).
 */
public class Authenticator extends AbstractAccountAuthenticator {
    /**
     * Used to build the LoginActivity intent and to reach the AccountManager.
     */
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        // LoginActivity checks for this response to send its result back to the original caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // peekAuthToken only reads the cached token and makes no server call. LoginActivity stores
        // it at login.
        String authToken = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(authToken)) {
            // An empty or missing token sends the caller to log in again, with account.type used
            // as the account type.
            return addAccount(response, account.type, authTokenType, null, options);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Every feature query is answered with false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
