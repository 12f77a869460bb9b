/*
 * Checks the fare figures the meter screen shows once the meter is stopped. Each test sets fare
 * preferences, starts the meter at a known point, may send more fixes, then stops it. With 29 base
 * units at $79, a trip of one more unit costs 30 x 79 = $2370. Below the $5000 minimum the minimum
 * is charged, then surcharges are added and the $100 discount taken off.
 */
package com.fenvirel.nmtaxi.actividades;

import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The fare as the meter screen shows it when the driver stops the meter (unit value $79, daytime). */
@RunWith(RobolectricTestRunner.class)
public class TarifaTaximetroTest extends PruebaTaximetro {

    private TaximetroActivity pantalla;

    /**
     * The fix arrives before the activity is built, so the screen opens with a known position; the
     * click on btnEstadoTaximetro then starts the meter there.
     */
    private void iniciarEn(double[] punto) {
        fix(punto, 0);
        pantalla = Robolectric.buildActivity(TaximetroActivity.class).setup().get();
        pantalla.findViewById(R.id.btnEstadoTaximetro).performClick();
    }

    private void detener() {
        pantalla.findViewById(R.id.btnEstadoTaximetro).performClick();
    }

    private String texto(int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    private boolean marcado(int id) {
        return ((CheckBox) pantalla.findViewById(id)).isChecked();
    }

    @Test
    public void porEncimaDeLaMinimaCobraLasUnidades() {
        // With the minimum lowered to $2300, the 30 units x $79 = $2370 exceed it, so the units
        // are charged and the total is 2370 - 100 = $2270.
        preferencias.edit().putInt("taximetroValorMinima", 2300).commit();
        iniciarEn(CENTRO);
        fix(CENTRO_NORTE, 10);
        detener();
        assertFalse(marcado(R.id.chkMinima));
        assertEquals("$2370.0", texto(R.id.txtCosto));
        assertEquals("$2270.0", texto(R.id.txtValotTotal));
    }

    @Test
    public void unidadPorTiempoDetenido() throws Exception {
        preferencias.edit().putInt("limiteTaximetroTiempo", 2000).commit();
        iniciarEn(CENTRO);
        fix(CENTRO, 0);
        // Standing still past the time limit set above gives one time unit and no distance unit:
        // 29 base + 1 = 30 units.
        Thread.sleep(2600);
        fix(CENTRO, 0);
        esperarTic();
        assertEquals("1", texto(R.id.txtUnidadTiempo));
        assertEquals("0", texto(R.id.txtUnidadDistancia));
        assertEquals("30.0", texto(R.id.txtUnidadTotal));
    }

    @Test
    public void salidaDesdeElAeropuertoSeCobraUnaVez() {
        iniciarEn(AEROPUERTO);
        assertTrue(marcado(R.id.chkAeropuerto));
        assertEquals("$4200.0", texto(R.id.txtRecargo));
        // A second fix inside the same airport zone must not add the $4200 again, so the total is
        // 5000 - 100 + 4200 = $9100.
        fix(AEROPUERTO, 0);
        detener();
        assertEquals("$4200.0", texto(R.id.txtRecargo));
        assertEquals("$9100.0", texto(R.id.txtValotTotal));
    }

    @Test
    public void llegadaALaTerminal() {
        iniciarEn(ANTES_TERMINAL);
        assertFalse(marcado(R.id.chkTerminal));
        // The fix that lands inside the terminal zone marks the surcharge, giving 5000 - 100 +
        // 2400 = $7300.
        fix(TERMINAL, 10);
        detener();
        assertTrue(marcado(R.id.chkTerminal));
        assertEquals("$2400.0", texto(R.id.txtRecargo));
        assertEquals("$7300.0", texto(R.id.txtValotTotal));
    }

    /** At night the night surcharge is added; on a Sunday at midday, the Sunday and holiday one. */
    @Test
    public void recargoNocturnoYDominical() {
        preferencias.edit().putInt("taximetroNocturno", 900).putInt("taximetroDomingoFestivo", 1500).commit();
        // At night the total is 5000 + 900 - 100 = $5800.
        horaLocal(true);
        iniciarEn(CENTRO);
        detener();
        assertTrue(marcado(R.id.chkNocturno));
        assertEquals("$5800.0", texto(R.id.txtValotTotal));

        // On Sunday at midday it is 5000 + 1500 - 100 = $6400, and chkNocturno is still expected
        // checked.
        domingoAMediodia();
        iniciarEn(CENTRO);
        detener();
        assertTrue(marcado(R.id.chkNocturno));
        assertEquals("$6400.0", texto(R.id.txtValotTotal));
    }

    @Test
    public void descuentoDeLaEmpresa() {
        preferencias.edit().putInt("taximetroDescuento", 500).commit();
        // The total 5000 - 500 = $4500 shows that the company's $500 takes the place of the $100
        // taken off in the other tests.
        iniciarEn(CENTRO);
        assertTrue(marcado(R.id.chkDescuento));
        assertEquals("$500", texto(R.id.lblValorDescuento));
        detener();
        assertEquals("$4500.0", texto(R.id.txtValotTotal));
    }
}
