/*
 * Logs in with a wrong password against the test server and checks the failure path. The server's
 * message is shown as a toast, and the login request carried the typed user name. No account of
 * the app's type is added, and the login screen stays open.
 */
package com.fenvirel.nmtaxi.cuenta;

import android.accounts.AccountManager;
import android.widget.EditText;

import com.fenvirel.nmtaxi.PruebaConServidor;
import com.fenvirel.nmtaxi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoginActivityTest extends PruebaConServidor {

    /** A wrong password: the server's message shows, no account is made and the form stays. */
    @Test
    public void contrasenaErradaMuestraMensajeYNoCreaCuenta() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        ((EditText) activity.findViewById(R.id.txtUsuario)).setText("conductor1");
        ((EditText) activity.findViewById(R.id.txtPassword)).setText("equivocada");
        boton(activity, "Ingresar").performClick();
        // The login reply arrives asynchronously, so the test polls with a limit of 10 until a
        // toast exists.
        esperarHasta(() -> ShadowToast.getTextOfLatestToast() != null, 10);

        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertEquals("conductor1", servidor.recibidos("user/login").get(0).getString("user"));
        // Zero accounts of ACCOUNT_TYPE shows that the failed login left AccountManager untouched.
        assertEquals(0, AccountManager.get(activity).getAccountsByType(LoginActivity.ACCOUNT_TYPE).length);
        assertFalse(activity.isFinishing());
    }
}
