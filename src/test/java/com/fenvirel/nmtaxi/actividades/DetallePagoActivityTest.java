/*
 * Checks that tapping the first receipt in the payments list starts the detail screen, and that
 * the detail screen, built from that same intent, shows the receipt's number, total and one table
 * row per line.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.PagoBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DetallePagoActivityTest extends PruebaPantallaConductor {

    /** A tap on a receipt of the payments list opens it with its amounts and one row per line. */
    @Test
    public void unReciboDeLaListaAbreSuDetalleConSusLineas() throws Exception {
        PagosActivity pagos = Robolectric.buildActivity(PagosActivity.class).setup().get();
        final RecyclerView lista = (RecyclerView) pagos.findViewById(R.id.listaPagos);
        // The list fills asynchronously, so the test waits for a first child before tapping it.
        esperar(() -> lista.getChildCount() > 0);

        lista.getChildAt(0).performClick();
        // The intent captured from the list tap is the one used to build the detail screen.
        Intent abierto = shadowOf(pagos).getNextStartedActivity();
        assertEquals(DetallePagoActivity.class.getName(), abierto.getComponent().getClassName());

        DetallePagoActivity detalle = Robolectric.buildActivity(DetallePagoActivity.class, abierto).setup().get();
        assertEquals("Recibo N° RC-000451", ((TextView) detalle.findViewById(R.id.txtNumeroRecibo)).getText().toString());
        assertEquals("Total: $120000", ((TextView) detalle.findViewById(R.id.txtTotal)).getText().toString());
        // The receipt in the server's seed has two lines, so the table has two rows.
        assertEquals(2, ((TableLayout) detalle.findViewById(R.id.tablaDetalle)).getChildCount());
    }
}
