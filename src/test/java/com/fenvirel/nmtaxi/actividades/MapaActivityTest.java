/*
 * Exercises the fleet map screen against an in-memory Firebase. Before each test, the driver's own
 * point is set on the location service, and two drivers' vehicle labels and plates are written
 * under the company's node. Taxis are placed with GeoFire under a "disponible" or "ocupado" child,
 * and the main looper is idled so the listeners run. The screen is opened and its GoogleMap
 * captured through getMapAsync; the tests then read markers, the vehicle RecyclerView, the search
 * view and the tooltip fields. Leaving the screen, a change of state and repeated searches are
 * each checked.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapaActivityTest extends PruebaPantallaConductor {

    /**
     * The driver's own position, which is also where the driver's own marker sits, so marker
     * counts in these tests are one above the number of taxis.
     */
    private static final double[] AQUI = {10.9878, -74.7889};

    private MapaActivity pantalla;
    private GoogleMap mapa;
    /**
     * Node of company 7's taxi locations; taxis sit under it, grouped by state.
     */
    private DatabaseReference empresa;

    @Before
    public void enJornada() throws Exception {
        // The tracking of the shift has its point.
        GpsPointBean punto = new GpsPointBean();
        punto.setmLatitude(AQUI[0]);
        punto.setmLongitude(AQUI[1]);
        LocalizacionService.setGpsPointBean(punto);
        // Locations are read under "ubicaciones/7", while labels and plates come from
        // "conductores/7", matched by the same driver id.
        empresa = FirebaseDatabase.getInstance().getReference().child("ubicaciones").child("7");
        // Dispatch keeps each driver's vehicle label and plate.
        conductorEnFirebase("102", "T-102", "UAC456");
        conductorEnFirebase("103", "T-103", "UAD789");
    }

    private static void conductorEnFirebase(String id, String movil, String placa) {
        Map<String, Object> datos = new HashMap<>();
        datos.put("mv", movil);
        datos.put("pl", placa);
        FirebaseDatabase.getInstance().getReference().child("conductores").child("7").child(id).setValue(datos);
    }

    /** Another driver's app reports its place under its state, and leaves the other state. */
    private void taxi(String id, String estado, double lat, double lng) {
        // When the write completes, the same id is removed from the other state's child, so a taxi
        // sits under only one state, as another driver's app would leave it.
        new GeoFire(empresa.child(estado)).setLocation(id, new GeoLocation(lat, lng), (key, error) ->
                empresa.child(estado.equals("disponible") ? "ocupado" : "disponible").child(key).removeValue());
        // Firebase and GeoFire callbacks are delivered on the main looper, so idling it makes the
        // write and its listeners run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void abrir() throws Exception {
        abrir(new Intent(app, MapaActivity.class));
    }

    private void abrir(Intent intent) throws Exception {
        // Checking the target class lets the test open the screen from the intent the menu
        // started, which proves the menu button leads here.
        assertEquals(MapaActivity.class.getName(), intent.getComponent().getClassName());
        pantalla = Robolectric.buildActivity(MapaActivity.class, intent).setup().get();
        ((MapView) pantalla.findViewById(R.id.map)).getMapAsync(googleMap -> mapa = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Marker marcador(double lat, double lng) {
        for (Marker marker : mapa.getMarkers()) {
            // Markers are matched by exact LatLng equality, so callers must pass the same doubles
            // the taxi was placed with.
            if (marker.getPosition().equals(new LatLng(lat, lng))) return marker;
        }
        return null;
    }

    private List<String> lista() {
        RecyclerView lista = (RecyclerView) pantalla.findViewById(R.id.listaVehiculos2);
        // An unspecified measure followed by a 500 by 2000 layout makes the RecyclerView bind its
        // rows, which getChildCount depends on.
        lista.measure(0, 0);
        lista.layout(0, 0, 500, 2000);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            filas.add(((TextView) lista.getChildAt(i).findViewById(R.id.txtMovil)).getText().toString());
        }
        return filas;
    }

    private String texto(int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /** From the main menu: the company's taxis around are drawn and listed, found by the search, shown on a tap; a taxi that leaves is removed. */
    @Test
    public void muestraLosTaxisDeLaEmpresaYQuitaLosQueSeVan() throws Exception {
        taxi("102", "disponible", 10.9900, -74.7900);
        taxi("103", "ocupado", 10.9850, -74.7850);
        MenuPrincipalActivity menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
        menu.findViewById(R.id.imageButton).performClick();
        abrir(shadowOf(menu).getNextStartedActivity());
        // Three markers: the driver's own and the two taxis. The list holds only the taxis, shown
        // by their labels from Firebase.
        esperar(() -> mapa.getMarkers().size() == 3);
        assertEquals(java.util.Arrays.asList("T-102", "T-103"), lista());

        SearchView buscar = (SearchView) ((Toolbar) pantalla.findViewById(R.id.buscarVehiculo)).getMenu().findItem(R.id.action_search).getActionView();
        buscar.setQuery("999", true); // no taxi matches: the whole list stays
        assertEquals(2, lista().size());
        // A search by driver id narrows the list to the taxi labelled T-103.
        buscar.setQuery("103", true);
        assertEquals(java.util.Collections.singletonList("T-103"), lista());
        // An empty query, not submitted, brings all the taxis back.
        buscar.setQuery("", false);
        assertEquals(2, lista().size());

        // Tapping the busy taxi's marker shows its label, plate and state in the tooltip.
        mapa.clickMarker(marcador(10.9850, -74.7850));
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.tooltip).getVisibility());
        assertEquals("T-103", texto(R.id.txtSubTitulo));
        assertEquals("UAD789", texto(R.id.txtPlaca));
        assertEquals("Ocupado", texto(R.id.txtEstado));

        RecyclerView filas = (RecyclerView) pantalla.findViewById(R.id.listaVehiculos2);
        filas.getChildAt(0).performClick();
        assertEquals("T-102", texto(R.id.txtSubTitulo));
        assertEquals("Disponible", texto(R.id.txtEstado));
        // Tapping a row moves the camera onto that taxi.
        assertEquals(new LatLng(10.9900, -74.7900), mapa.getCameraPosition().target);

        // 102 ends its shift: it leaves the available taxis.
        empresa.child("disponible").child("102").removeValue();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(marcador(10.9900, -74.7900));
        assertEquals(View.GONE, pantalla.findViewById(R.id.tooltip).getVisibility());
        assertEquals(2, mapa.getMarkers().size());
        assertEquals(java.util.Collections.singletonList("T-103"), lista());
    }

    /** Tapping the driver's own marker lets the camera go from him, and a tapped taxi is shown close, not the whole world. */
    @Test
    public void tocarUnMarcadorLoMuestraDeCerca() throws Exception {
        taxi("102", "disponible", 10.9900, -74.7900);
        abrir();
        esperar(() -> mapa.getMarkers().size() == 2);

        // Tapping the driver's own marker must keep the camera close, at zoom 15 or more.
        mapa.clickMarker(marcador(AQUI[0], AQUI[1]));
        assertTrue(mapa.getCameraPosition().zoom >= 15);
        mapa.clickMarker(marcador(10.9900, -74.7900));
        assertEquals(new LatLng(10.9900, -74.7900), mapa.getCameraPosition().target);
        assertTrue(mapa.getCameraPosition().zoom >= 15);
    }

    /** A taxi that takes a fare leaves the available ones but stays on the map and in the list, now busy. */
    @Test
    public void unTaxiQuePasaAOcupadoSigueEnElMapa() throws Exception {
        taxi("102", "disponible", 10.9900, -74.7900);
        abrir();
        esperar(() -> mapa.getMarkers().size() == 2);
        // The available taxi's icon is kept so it can be compared with the busy one.
        Bitmap libre = marcador(10.9900, -74.7900).getIcon().getBitmap();

        // Moving the taxi to "ocupado" at a new place also removes it from "disponible"; the
        // screen must replace the marker rather than add one, so the count stays at two.
        taxi("102", "ocupado", 10.9905, -74.7905);
        esperar(() -> marcador(10.9905, -74.7905) != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mapa.getMarkers().size());
        // Busy and available taxis must use different marker icons.
        assertFalse(libre.sameAs(marcador(10.9905, -74.7905).getIcon().getBitmap()));
        assertEquals(java.util.Collections.singletonList("T-102"), lista());
        RecyclerView filas = (RecyclerView) pantalla.findViewById(R.id.listaVehiculos2);
        assertEquals("Ocupado", ((TextView) filas.getChildAt(0).findViewById(R.id.txtEstado)).getText().toString());
        mapa.clickMarker(marcador(10.9905, -74.7905));
        assertEquals("Ocupado", texto(R.id.txtEstado));
    }

    /** A search made while another is on looks through all the taxis, and clearing it shows them all again. */
    @Test
    public void otraBusquedaBuscaEntreTodosLosTaxis() throws Exception {
        taxi("102", "disponible", 10.9900, -74.7900);
        taxi("103", "ocupado", 10.9850, -74.7850);
        abrir();
        esperar(() -> mapa.getMarkers().size() == 3);

        SearchView buscar = (SearchView) ((Toolbar) pantalla.findViewById(R.id.buscarVehiculo)).getMenu().findItem(R.id.action_search).getActionView();
        buscar.setQuery("103", true);
        // The second query follows the first without clearing it, and must still find T-103.
        buscar.setQuery("T-103", true);
        assertEquals(java.util.Collections.singletonList("T-103"), lista());
        // "102" is found even though the list shows only T-103, so each search runs over all taxis
        // rather than over the last result.
        buscar.setQuery("102", true);
        assertEquals(java.util.Collections.singletonList("T-102"), lista());
        buscar.setQuery("", false);
        assertEquals(2, lista().size());
    }

    /** Once the driver leaves the fleet map, a taxi that comes on duty is no longer drawn on it. */
    @Test
    public void alSalirDelMapaDejaDeSeguirLosTaxis() throws Exception {
        ActivityController<MapaActivity> controlador = Robolectric.buildActivity(MapaActivity.class).setup();
        ((MapView) controlador.get().findViewById(R.id.map)).getMapAsync(googleMap -> mapa = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        // The map is captured before the screen is destroyed, so it can still be read afterwards;
        // only the driver's own marker should remain on it.
        controlador.pause().stop().destroy();

        taxi("102", "disponible", 10.9900, -74.7900);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mapa.getMarkers().size());
    }

    /** A tap on the satellite view while the map still loads is undone; the map opens in the street view. */
    @Test
    public void sateliteAntesDeCargarElMapa() throws Exception {
        ActivityController<MapaActivity> controlador = Robolectric.buildActivity(MapaActivity.class);
        // The tap is queued on the main looper before setup, so it runs while the screen is still
        // starting, before the map is ready.
        new Handler(Looper.getMainLooper()).post(() -> controlador.get().findViewById(R.id.checkVistaSat).performClick());
        pantalla = controlador.setup().get();
        ((MapView) pantalla.findViewById(R.id.map)).getMapAsync(googleMap -> mapa = googleMap);
        shadowOf(Looper.getMainLooper()).idle();

        // The toggle must end up off and the map must keep the normal type.
        assertFalse(((ToggleButton) pantalla.findViewById(R.id.checkVistaSat)).isChecked());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapa.getMapType());
    }
}
