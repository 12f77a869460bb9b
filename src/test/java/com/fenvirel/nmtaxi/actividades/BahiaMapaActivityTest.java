/*
 * Tests the bay map screen, opened from a card in the bay list. The bays and their zones are
 * stored locally before each test, then the server's seed is changed, so the map can be checked
 * for which zone it takes from the store and which from the server. Fixes sent by fijar through
 * the running location service add and move the driver's marker, and tapping that marker makes the
 * camera follow him. A second test checks the satellite toggle before and after the map has
 * loaded.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ToggleButton;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.BahiaDao;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BahiaMapaActivityTest extends PruebaEnJornada {

    @Before
    public void enJornada() throws Exception {
        // Besides entering the shift, setup fetches the bays with their zones from the test server
        // and stores them as the parameter sync does.
        entrarEnJornada();
        // The bays with their zones, stored as the parameter sync stores them.
        BahiaDao.getInstance(app).insert(NetworkUtilities.getBahias(conductor, true));
    }

    /** A card's map icon: the bay, its stored exit zone, the entry zone as the server has it now, a pin per turn, and the driver. */
    @Test
    public void bahiaConZonasTurnosYConductor() throws Exception {
        // Dispatch has widened the terminal's entry zone since the bays were stored.
        JSONObject punto = servidor.getSemilla().getJSONArray("bahias").getJSONObject(0).getJSONArray("zona").getJSONObject(0);
        // Only the server's copy of the entry zone changes, after the store was filled; a second
        // polygon whose first point has latitude 10.9100 therefore proves that zone was fetched
        // again.
        punto.put("lat", 10.9100);

        arrancarLocalizacion();
        BahiaActivity lista = Robolectric.buildActivity(BahiaActivity.class).setup().get();
        // Lets the list's first download run on the main looper before waiting for its two cards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView tarjetas = lista.findViewById(R.id.listaBahia);
        esperarHasta(() -> tarjetas.getChildCount() == 2, 10);
        tarjetas.getChildAt(0).findViewById(R.id.imgIconoMapa).performClick();
        // Robolectric does not launch the map screen; the recorded intent is used to build it, so
        // the extras come from the card.
        Intent intento = shadowOf(app).getNextStartedActivity();
        assertEquals(BahiaMapaActivity.class.getName(), intento.getComponent().getClassName());

        BahiaMapaActivity actividad = Robolectric.buildActivity(BahiaMapaActivity.class, intento).setup().get();
        final GoogleMap[] mapa = new GoogleMap[1];
        ((MapView) actividad.findViewById(R.id.mapview)).getMapAsync(m -> mapa[0] = m);
        // The wait ends only when both polygons are drawn and the entry zone carries the server's
        // new point.
        esperarHasta(() -> mapa[0] != null && mapa[0].getPolygons().size() == 2
                && mapa[0].getPolygons().get(1).getPoints().get(0).latitude == 10.9100, 10);

        Marker bahia = mapa[0].getMarkers().get(0);
        assertEquals("Bahía Terminal de Transporte", bahia.getTitle());
        assertTrue(bahia.isInfoWindowShown());
        // Three markers: the bay and its two turns; the driver's marker is not there until a fix
        // arrives.
        assertEquals(3, mapa[0].getMarkers().size()); // the bay and its two turns
        Polygon salida = mapa[0].getPolygons().get(0);
        // The exit zone is drawn in red from the stored points, the entry zone in green with its
        // four points.
        assertEquals(Color.parseColor("#C62828"), salida.getStrokeColor());
        assertEquals(new LatLng(10.90770, -74.79380), salida.getPoints().get(2));
        Polygon entrada = mapa[0].getPolygons().get(1);
        assertEquals(Color.parseColor("#2E7D32"), entrada.getStrokeColor());
        assertEquals(4, entrada.getPoints().size());

        fijar(10.9090, -74.7935, 0f, false);
        // The first fix adds the driver as a fourth marker; the second must move that same marker,
        // so the count stays 4.
        esperarHasta(() -> mapa[0].getMarkers().size() == 4, 10);
        Marker conductor = mapa[0].getMarkers().get(3);
        fijar(10.9085, -74.7930, 0f, false);
        esperarHasta(() -> conductor.getPosition().latitude == 10.9085, 10);
        assertEquals(4, mapa[0].getMarkers().size());

        // Tapping his own marker makes the map follow him.
        mapa[0].clickMarker(conductor);
        fijar(10.9070, -74.7925, 0f, false);
        // After the marker is tapped, the next fix must move the camera target to the driver's new
        // latitude.
        esperarHasta(() -> mapa[0].getCameraPosition().target.latitude == 10.9070, 10);
    }

    /** The satellite toggle tapped before the map has loaded changes nothing; once loaded it works. */
    @Test
    public void laVistaSateliteAntesDeCargarElMapa() throws Exception {
        // The intent is built directly with the first stored-form bay, without going through the
        // list.
        Intent intento = new Intent(app, BahiaMapaActivity.class).putExtra("bahia", NetworkUtilities.getBahias(conductor, true).get(0));
        // Only create runs, so the toggle below is tapped before the map can be ready.
        ActivityController<BahiaMapaActivity> controlador = Robolectric.buildActivity(BahiaMapaActivity.class, intento).create();
        ToggleButton satelite = controlador.get().findViewById(R.id.checkVistaSat);
        satelite.performClick();
        controlador.start().resume().visible();
        final GoogleMap[] mapa = new GoogleMap[1];
        ((MapView) controlador.get().findViewById(R.id.mapview)).getMapAsync(m -> mapa[0] = m);
        // Idling the main looper delivers the getMapAsync callback that fills mapa[0].
        shadowOf(Looper.getMainLooper()).idle();
        // The early tap left the map type normal.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapa[0].getMapType());

        satelite.performClick();
        // A ToggleButton flips on each click; since the second tap leaves it checked, the early
        // tap did not leave it checked.
        assertTrue(satelite.isChecked());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapa[0].getMapType());
    }
}
