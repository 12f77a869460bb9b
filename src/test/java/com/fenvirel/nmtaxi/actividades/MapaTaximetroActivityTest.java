/*
 * Checks the taximeter map screen, reached from the taximeter screen's Ver mapa button. After a
 * position fix and a tick, it inspects the map from the MapView's getMapAsync for place markers,
 * zone polygons and the driver's marker. It also checks the panel values before and after
 * Finalizar, and the way back to the taximeter with CLEAR_TOP. A second test queues a satellite
 * tap before setup and checks that the map still opens in the normal view.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvirel.nmtaxi.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapaTaximetroActivityTest extends PruebaTaximetro {

    /**
     * A one-element array, so the anonymous callback and the lambda can store the map through a
     * final field.
     */
    private final GoogleMap[] mapa = new GoogleMap[1];

    /**
     * Clicks the Button whose text equals texto exactly. findViewsWithText matches any view
     * containing the text, ignoring case, so the loop keeps only exact Button matches and fails
     * the test when there is none.
     */
    private void pulsar(View raiz, String texto) {
        ArrayList<View> vistas = new ArrayList<>();
        raiz.findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
        for (View vista : vistas) {
            if (vista instanceof Button && ((Button) vista).getText().toString().equals(texto)) {
                vista.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + texto);
    }

    @Test
    public void muestraLugaresPosicionYPanelYFinaliza() throws Exception {
        fix(CENTRO, 0);
        TaximetroActivity taximetro = Robolectric.buildActivity(TaximetroActivity.class).setup().get();
        taximetro.findViewById(R.id.btnEstadoTaximetro).performClick();
        pulsar(taximetro.getWindow().getDecorView(), "Ver mapa");
        // getNextStartedActivity returns the intent Ver mapa started, and that intent builds the
        // map screen so it gets the same extras.
        Intent siguiente = shadowOf(taximetro).getNextStartedActivity();
        assertEquals(MapaTaximetroActivity.class.getName(), siguiente.getComponent().getClassName());

        MapaTaximetroActivity pantalla = Robolectric.buildActivity(MapaTaximetroActivity.class, siguiente).setup().get();
        ((MapView) pantalla.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mapa[0] = googleMap;
            }
        });
        // A new fix after the map exists, followed by a tick, updates the driver's marker, the
        // camera and the panel.
        fix(CENTRO_NORTE, 10);
        esperarTic();

        List<String> lugares = new ArrayList<>();
        for (Marker marker : mapa[0].getMarkers()) lugares.add(marker.getTitle());
        assertTrue(lugares.contains("Aeropuerto"));
        assertTrue(lugares.contains("Granabastos"));
        assertEquals(3, mapa[0].getPolygons().size());
        // The driver's marker is taken to be the last marker added, after the place markers.
        Marker yo = mapa[0].getMarkers().get(mapa[0].getMarkers().size() - 1);
        assertEquals(new LatLng(CENTRO_NORTE[0], CENTRO_NORTE[1]), yo.getPosition());
        // The camera must be centred on that marker.
        assertEquals(yo.getPosition(), mapa[0].getCameraPosition().target);
        assertEquals("30.0", ((TextView) pantalla.findViewById(R.id.txtUnidad)).getText().toString());
        assertEquals("$2370.0", ((TextView) pantalla.findViewById(R.id.txtCosto)).getText().toString());

        // Finalizar stops the meter, stored as taximetroEstado false, and the cost text changes
        // again.
        pulsar(pantalla.getWindow().getDecorView(), "Finalizar");
        assertFalse(preferencias.getBoolean("taximetroEstado", true));
        assertEquals("$4900.0", ((TextView) pantalla.findViewById(R.id.txtCosto)).getText().toString());

        pulsar(pantalla.getWindow().getDecorView(), "Taxímetro");
        Intent vuelta = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(TaximetroActivity.class.getName(), vuelta.getComponent().getClassName());
        // The way back must carry FLAG_ACTIVITY_CLEAR_TOP, tested as a set bit among the intent's
        // flags.
        assertTrue((vuelta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** A tap on the satellite view while the map still loads is undone; the map opens in the street view. */
    @Test
    public void sateliteAntesDeCargarElMapa() throws Exception {
        ActivityController<MapaTaximetroActivity> controlador = Robolectric.buildActivity(MapaTaximetroActivity.class);
        // The click is queued on the main looper instead of made now, because the activity has no
        // views until setup inflates its layout.
        new Handler(Looper.getMainLooper()).post(() -> controlador.get().findViewById(R.id.checkVistaSat).performClick());
        MapaTaximetroActivity pantalla = controlador.setup().get();

        assertFalse(((ToggleButton) pantalla.findViewById(R.id.checkVistaSat)).isChecked());
        ((MapView) pantalla.findViewById(R.id.map)).getMapAsync(googleMap -> mapa[0] = googleMap);
        // Idling the main looper delivers the getMapAsync callback, which fills mapa[0] before its
        // type is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapa[0].getMapType());
    }
}
