package com.fenvirel.nmtaxi.cuenta;

import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fenvirel.nmtaxi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorDespacho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ServidorDespacho servidor;

    @Before
    public void setUp() throws Exception {
        servidor = ServidorDespacho.iniciar();
        servidor.reiniciar();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.configuracion_str_ip), "127.0.0.1")
                .putString(app.getString(R.string.configuracion_str_puerto), String.valueOf(servidor.getPuerto()))
                .putString(app.getString(R.string.configuracion_str_next_url), ServidorDespacho.RUTA)
                .commit();
    }

    /** A wrong password: the server's message shows, no account is made and the form stays. */
    @Test
    public void contrasenaErradaMuestraMensajeYNoCreaCuenta() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        ((EditText) activity.findViewById(R.id.txtUsuario)).setText("conductor1");
        ((EditText) activity.findViewById(R.id.txtPassword)).setText("equivocada");
        boton(activity.findViewById(android.R.id.content), "Ingresar").performClick();
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertEquals("conductor1", servidor.recibidos("user/login").get(0).getString("user"));
        assertEquals(0, AccountManager.get(activity).getAccountsByType(LoginActivity.ACCOUNT_TYPE).length);
        assertFalse(activity.isFinishing());
    }

    private static Button boton(View vista, String texto) {
        if (vista instanceof Button && texto.contentEquals(((Button) vista).getText())) {
            return (Button) vista;
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                Button encontrado = boton(((ViewGroup) vista).getChildAt(i), texto);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }
}
