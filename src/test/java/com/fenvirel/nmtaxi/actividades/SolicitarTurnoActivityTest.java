/*
 * Opens the turn-request screen and sends it the app's position broadcast with casoMensaje set to
 * BaseActionBarActivity.FINALIZAR_TURNO. Once the main looper has delivered the broadcast, the
 * activity is expected to be finishing.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SolicitarTurnoActivityTest extends PruebaPantallaConductor {

    /** The turn-ended broadcast (casoMensaje 8) closes the window. */
    @Test
    public void seCierraCuandoTerminaElTurno() throws Exception {
        SolicitarTurnoActivity activity = Robolectric.buildActivity(SolicitarTurnoActivity.class).setup().get();

        activity.sendBroadcast(new Intent("REQUEST_PROCESSED_POSITIONS_NMTAXI")
                .putExtra("casoMensaje", BaseActionBarActivity.FINALIZAR_TURNO));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
