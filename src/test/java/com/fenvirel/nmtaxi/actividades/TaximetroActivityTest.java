/*
 * Takes the meter screen through a start, one counted unit and a stop, and through the
 * availability rules that gate its start/stop button. abrir builds the activity and keeps it in
 * pantalla, which the texto, marcado and pulsar helpers read, so it has to run before them.
 */
package com.fenvirel.nmtaxi.actividades;

import android.location.Location;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaximetroActivityTest extends PruebaTaximetro {

    private TaximetroActivity pantalla;

    private ActivityController<TaximetroActivity> abrir() {
        ActivityController<TaximetroActivity> controlador = Robolectric.buildActivity(TaximetroActivity.class).setup();
        pantalla = controlador.get();
        return controlador;
    }

    private String texto(int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    private boolean marcado(int id) {
        return ((CheckBox) pantalla.findViewById(id)).isChecked();
    }

    private void pulsar() {
        pantalla.findViewById(R.id.btnEstadoTaximetro).performClick();
    }

    /** Start, count 150 m as one unit on top of the base, stop with the minimum fare. */
    @Test
    public void cuentaUnidadesConLosFixesYCobraAlDetener() throws Exception {
        fix(CENTRO, 0);
        ActivityController<TaximetroActivity> controlador = abrir();
        // Before the meter starts, the screen shows the 29 base units.
        assertEquals("29", texto(R.id.txtUnidadBase));

        pulsar();
        assertEquals("Detener", texto(R.id.btnEstadoTaximetro));
        assertEquals("Taxímetro iniciado", shadowOf(pantalla.tts).getLastSpokenText());
        // Starting moves disponibilidad from 1 to 2; stopping sets it back to 1.
        assertEquals(2, preferencias.getInt("disponibilidad", 0));

        fix(CENTRO_NORTE, 10);
        esperarTic();
        float[] metros = new float[1];
        Location.distanceBetween(CENTRO[0], CENTRO[1], CENTRO_NORTE[0], CENTRO_NORTE[1], metros);
        assertEquals("30.0", texto(R.id.txtUnidadTotal));
        assertEquals("1", texto(R.id.txtUnidadDistancia));
        assertEquals("0", texto(R.id.txtUnidadTiempo));
        // The distance line is the whole metres Location.distanceBetween gives for the two points,
        // then " - 0.1 km"; the counter below it is expected back at 0 m.
        assertEquals((int) metros[0] + " m - 0.1 km", texto(R.id.txtDistancia));
        assertEquals("0 m", texto(R.id.txtContadorDistancia));
        assertEquals("$2370.0", texto(R.id.txtCosto));
        // Elapsed time must still be under ten seconds, shown as 00:00:0 followed by one digit.
        assertTrue(texto(R.id.txtTiempoTotalServ).startsWith("00:00:0"));

        // The driver looks at another screen and comes back to stop the meter.
        controlador.pause().stop().restart().start().resume();
        // The button still has to work after the activity went through pause, stop and restart, so
        // the meter's state must outlive that lifecycle.
        pulsar();
        assertEquals("Iniciar", texto(R.id.btnEstadoTaximetro));
        assertEquals("Taxímetro detenido", shadowOf(pantalla.tts).getLastSpokenText());
        assertEquals(1, preferencias.getInt("disponibilidad", 0));
        // 30 units x $79 is below the minimum fare of $5000; less the $100 discount.
        assertTrue(marcado(R.id.chkMinima));
        assertEquals("$5000.0", texto(R.id.txtCosto));
        assertEquals("$4900.0", texto(R.id.txtValotTotal));
    }

    @Test
    public void noIniciaSinEstarDisponibleNiSeDetieneEnServicio() {
        // Availability 5 is not 1, so the start is refused with a toast and taximetroEstado stays
        // false.
        preferencias.edit().putInt("disponibilidad", 5).commit();
        fix(CENTRO, 0);
        abrir();
        pulsar();
        assertEquals("Debes estar DISPONIBLE", ShadowToast.getTextOfLatestToast());
        assertFalse(preferencias.getBoolean("taximetroEstado", false));

        preferencias.edit().putInt("disponibilidad", 1).commit();
        // Back at 1 the meter starts; with inServicio true the second click is refused and the
        // meter keeps running.
        pulsar();
        preferencias.edit().putBoolean("inServicio", true).commit();
        pulsar();
        assertEquals("Accion no disponible durante un servicio", ShadowToast.getTextOfLatestToast());
        assertTrue(preferencias.getBoolean("taximetroEstado", false));
        assertEquals("Detener", texto(R.id.btnEstadoTaximetro));
    }
}
