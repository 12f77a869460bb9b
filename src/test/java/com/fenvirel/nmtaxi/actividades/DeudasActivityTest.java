/*
 * Checks that the debts screen lists the debts returned by the test server, stays visible and
 * shows their total.
 */
package com.fenvirel.nmtaxi.actividades;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class DeudasActivityTest extends PruebaPantallaConductor {

    /** The debts from the server are listed with their total. */
    @Test
    public void muestraLasDeudasDelServidorYSuTotal() throws Exception {
        final DeudasActivity activity = Robolectric.buildActivity(DeudasActivity.class).setup().get();
        final RecyclerView lista = (RecyclerView) activity.findViewById(R.id.listaDeudas);
        // The adapter is set only once the server answers, so its presence is what the test waits
        // for.
        esperar(() -> lista.getAdapter() != null);

        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, lista.getVisibility());
        assertEquals("Total: $115000", ((TextView) activity.findViewById(R.id.txtTotal)).getText().toString());
    }
}
