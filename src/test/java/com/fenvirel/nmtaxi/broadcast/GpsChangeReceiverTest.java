/*
 * Checks how the app reacts when the GPS provider is switched off and on during a shift, with the
 * location service running and the server recording each trama. The off case must be reported and
 * start GpsServices; the on case must leave gpsFakeActivado false.
 */
package com.fenvirel.nmtaxi.broadcast;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.servicio.GpsServices;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class GpsChangeReceiverTest extends PruebaEnJornada {

    /** GPS switched off during a shift: reported with state 23 and GpsServices waits for it; switching it back on leaves no fake-GPS mark. */
    @Test
    public void gpsApagadoEnJornadaSeReportaYAlEncenderNoQuedaComoFalso() throws Exception {
        entrarEnJornada();
        arrancarLocalizacion();
        fijar(10.9878, -74.7889, 0f, false);
        esperarHasta(() -> servidor.tramas().size() >= 1, 10);
        // Services started so far are cleared, so the next started service can only come from the
        // switch-off.
        shadowOf(app).clearStartedServices();

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Once the switch-off is seen, the last trama sent to the server carries disponibilidad
        // 23.
        esperarHasta(() -> ultimaTrama().getInt("disponibilidad") == 23, 10);
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(GpsServices.class.getName(), servicio.getComponent().getClassName());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        // After switching the provider back on, gpsFakeActivado must read false.
        assertFalse(preferencias().getBoolean("gpsFakeActivado", false));
    }

    private JSONObject ultimaTrama() {
        return servidor.tramas().get(servidor.tramas().size() - 1);
    }
}
