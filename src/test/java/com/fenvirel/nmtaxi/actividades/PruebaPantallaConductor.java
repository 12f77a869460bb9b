package com.fenvirel.nmtaxi.actividades;

import android.content.Context;
import android.location.LocationManager;

import com.fenvirel.nmtaxi.PruebaConServidor;

import org.junit.Before;
import org.robolectric.shadows.ShadowSettings;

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
        iniciarSesion();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The seed driver 101, with his vehicle, payments, debts and statistics. */
    protected org.json.JSONObject conductor() throws Exception {
        return servidor.getSemilla().getJSONArray("conductores").getJSONObject(0);
    }

    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        esperarHasta(condicion, 10);
    }
}
