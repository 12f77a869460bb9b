/*
 * Tests the bay list for a driver in a shift. The list first shows the company's two bays in the
 * server's order, then sorts them by distance after arrancarLocalizacion and fijar supply a fix. A
 * query typed in the toolbar search box is sent to bahias/findbyall and narrows the list. A second
 * test checks that leaving the screen at once sends no download.
 */
package com.fenvirel.nmtaxi.actividades;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BahiaActivityTest extends PruebaEnJornada {

    @Before
    public void enJornada() throws Exception {
        entrarEnJornada();
    }

    /** The company's bays, the nearest first once a fix is known; the search box asks the server for the name typed. */
    @Test
    public void listaOrdenadaPorDistanciaYBuscada() throws Exception {
        arrancarLocalizacion();
        BahiaActivity actividad = Robolectric.buildActivity(BahiaActivity.class).setup().get();
        RecyclerView lista = actividad.findViewById(R.id.listaBahia);
        // The adapter is set once the first download returns; two rows are expected, still in the
        // server's order.
        esperarHasta(() -> lista.getAdapter() != null && lista.getChildCount() == 2, 10);
        assertEquals("Bahía Terminal de Transporte", titulo(lista, 0)); // the server's order, no fix yet
        fijar(10.8870, -74.7765, 0f, false); // beside the airport
        // After the fix near the airport the list re-sorts, so the airport bay moves ahead of the
        // terminal.
        esperarHasta(() -> titulo(lista, 0).equals("Bahía Aeropuerto"), 10);
        assertEquals("Bahía Terminal de Transporte", titulo(lista, 1));
        assertEquals(101, servidor.recibidos("bahias/findbyall").get(0).getLong("id"));

        Toolbar barra = actividad.findViewById(R.id.appbar);
        SearchView buscar = (SearchView) barra.getMenu().findItem(R.id.action_search).getActionView();
        // setQuery with submit false only types the text; the search must still reach the server,
        // which receives it upper-cased as "TERMI".
        buscar.setQuery("termi", false);
        esperarHasta(() -> lista.getChildCount() == 1, 10);
        assertEquals("Bahía Terminal de Transporte", titulo(lista, 0));
        assertEquals("TERMI", ultimaBusqueda());
    }

    /** Leaving the list right after it opens leaves no periodic download running. */
    @Test
    public void alSalirEnseguidaNoSigueDescargando() throws Exception {
        // The screen is paused and stopped right after setup. Then 300 ms of main-looper time and
        // one real second pass, the real sleep giving a background thread time to reach the
        // server. No bays request may have arrived by then.
        ActivityController<BahiaActivity> actividad = Robolectric.buildActivity(BahiaActivity.class).setup();
        actividad.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(1000);
        assertEquals(0, servidor.recibidos("bahias/findbyall").size());
    }

    /**
     * Reads the search text from the last bays request; it needs at least one request, since get(n
     * - 1) fails when n is 0.
     */
    private String ultimaBusqueda() throws Exception {
        int n = servidor.recibidos("bahias/findbyall").size();
        return servidor.recibidos("bahias/findbyall").get(n - 1).getJSONObject("bahia").getString("value");
    }

    /**
     * getChildAt counts the rows laid out on screen, so a position here is an on-screen row.
     */
    private static String titulo(RecyclerView lista, int posicion) {
        return ((TextView) lista.getChildAt(posicion).findViewById(R.id.txtTitulo)).getText().toString();
    }
}
