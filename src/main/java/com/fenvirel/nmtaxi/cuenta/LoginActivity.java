/*
 * Logs a user in against the server and records the session. ingresar starts UserLoginTask, which
 * blocks the screen with a progress dialog while NetworkUtilities.authenticate runs off the main
 * thread, and only a successful answer reaches finalizarLogin. finalizarLogin replaces the stored
 * user, creates the account or updates its password, and stores the token. It then saves the
 * username in preferences and either returns the result to the AccountManager caller or restarts
 * the app at the splash screen.
 */
package com.fenvirel.nmtaxi.cuenta;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.actividades.SplashScreenActivity;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.modelo.MobileBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Parametro;

/**
 * Inicio de sesion: valida usuario y contraseña con el servidor, guarda el usuario y crea la cuenta
 * "com.fenvirel.nmtaxi" con su token. Abierta por el Authenticator devuelve el resultado al
 * AccountManager; abierta al cerrar sesion vuelve a SplashScreenActivity.
 */
public class LoginActivity extends AccountAuthenticatorActivity {
    /**
     * Account type under which the login account is created and reported.
     */
    public static final String ACCOUNT_TYPE = "com.fenvirel.nmtaxi";
    /**
     * Token type under which the person id is stored as the auth token.
     */
    public static final String AUTHTOKEN_TYPE = "com.fenvirel.nmtaxi.tokentype";
    private EditText txtUsuario;
    private EditText txtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        txtUsuario = (EditText) findViewById(R.id.txtUsuario);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
    }

    public void ingresar(View v) {
        // The user name is trimmed but the password is sent exactly as typed, so leading or
        // trailing spaces in it count.
        new UserLoginTask(txtUsuario.getText().toString().trim(), txtPassword.getText().toString())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void finalizarLogin(PersonaBean personaBean, String usuario, String password) {
        UserBeanDao userBeanDao = UserBeanDao.getInstance(this);
        // Only one user is kept, because the old rows are cleared before the new person is stored.
        userBeanDao.deleteAllData();
        userBeanDao.insert(personaBean);

        AccountManager mAccountManager = AccountManager.get(this);
        Account account = new Account(usuario, ACCOUNT_TYPE);
        // addAccountExplicitly returns false when the account already exists, so a repeat login
        // updates the stored password instead.
        if (!mAccountManager.addAccountExplicitly(account, password, null)) {
            mAccountManager.setPassword(account, password);
        }
        // The login answer carries no token: the driver id is the account token.
        String authToken = String.valueOf(personaBean.getId());
        mAccountManager.setAuthToken(account, AUTHTOKEN_TYPE, authToken);

        SharedPreferences.Editor editor = getSharedPreferences(Parametro.PREFERENCIA, Context.MODE_PRIVATE).edit();
        editor.putString(Parametro.USERNAME, usuario);
        // commit writes synchronously, so the username is saved before the next screen starts.
        editor.commit();

        // The extra is present only when the Authenticator's addAccount intent opened this screen.
        if (getIntent().hasExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, usuario);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            // AccountAuthenticatorActivity delivers this result to the waiting caller when finish
            // runs below.
            setAccountAuthenticatorResult(result);
        } else {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // NEW_TASK together with CLEAR_TASK drops every activity of the old session, so the
            // splash screen starts on a fresh stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    private class UserLoginTask extends AsyncTask<Void, Void, PersonaBean> {
        private final String usuario;
        private final String password;
        private ProgressDialog pDialog;

        UserLoginTask(String usuario, String password) {
            this.usuario = usuario;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Validando usuario...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected PersonaBean doInBackground(Void... params) {
            // A new MobileBean is sent with the credentials. A null result is treated as no
            // connection.
            return NetworkUtilities.authenticate(usuario, password, new MobileBean());
        }

        @Override
        protected void onPostExecute(PersonaBean personaBean) {
            pDialog.dismiss();
            // There are three outcomes: null shows a connection error, a failed answer shows the
            // server's message, and only success completes the login.
            if (personaBean == null) {
                Toast.makeText(LoginActivity.this, "No fue posible conectar con el servidor", Toast.LENGTH_LONG).show();
            } else if (!personaBean.isSuccess()) {
                Toast.makeText(LoginActivity.this, personaBean.getMensaje(), Toast.LENGTH_LONG).show();
            } else {
                finalizarLogin(personaBean, usuario, password);
            }
        }
    }
}
