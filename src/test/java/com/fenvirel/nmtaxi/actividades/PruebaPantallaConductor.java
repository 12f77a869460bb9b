package com.fenvirel.nmtaxi.actividades;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvirel.nmtaxi.PruebaConServidor;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.modelo.PersonaBean;

import org.junit.Before;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The driver's own screens run against the stand-ins with the seed driver logged in (stored as the
 * login stores it), the GPS on and the overlay permission granted, so the base screen opens no
 * dialog or settings page.
 */
public abstract class PruebaPantallaConductor extends PruebaConServidor {

    @Before
    public void conductorEnSesion() throws Exception {
        UserBeanDao.getInstance(app).insert(PersonaBean.jsonToUserBan(conductor().getJSONObject("persona")));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The seed driver 101, with his vehicle, payments, debts and statistics. */
    protected org.json.JSONObject conductor() throws Exception {
        return servidor.getSemilla().getJSONArray("conductores").getJSONObject(0);
    }

    /** The button showing that word, as the driver sees it. */
    protected static Button boton(Activity activity, String texto) {
        Button boton = buscarBoton(activity.getWindow().getDecorView(), texto);
        if (boton == null) throw new AssertionError("Sin botón " + texto);
        return boton;
    }

    private static Button buscarBoton(View vista, String texto) {
        if (vista instanceof Button && texto.equals(((Button) vista).getText().toString())) return (Button) vista;
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                Button boton = buscarBoton(((ViewGroup) vista).getChildAt(i), texto);
                if (boton != null) return boton;
            }
        }
        return null;
    }

    /**
     * Runs the main looper, with the clock moving on (Picasso delivers in delayed batches), and
     * sleeps while the app's tasks talk to the server, until the condition holds.
     */
    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        long limite = System.currentTimeMillis() + 10000;
        while (!condicion.call()) {
            if (System.currentTimeMillis() > limite) throw new AssertionError("La condición no se cumplió en 10 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
