/*
 * Tests of the route history screen. The screen is opened and its map is captured through
 * getMapAsync. A start time is picked with the drawer's date and time pickers, and the search runs
 * behind a loading dialog. The drawn route, its start and goal flags, the playback of the car
 * marker and the satellite toggle are then checked on the captured map, with the main looper's
 * clock advanced by hand.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.fenvirel.nmtaxi.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistorialActivityTest extends PruebaPantallaConductor {

    private HistorialActivity pantalla;
    private GoogleMap mapa;

    private void abrir() {
        pantalla = Robolectric.buildActivity(HistorialActivity.class).setup().get();
        ((MapView) pantalla.findViewById(R.id.map)).getMapAsync(googleMap -> mapa = googleMap);
        // Runs the posted map callback, so mapa is set once abrir returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user picks the range's start day and hour in the drawer, as the pickers give them. */
    private void elegirInicio(long momento) {
        // Splits the moment into the date and the hour that the two pickers take.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(momento);
        pantalla.findViewById(R.id.txtDiaInicial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        // Confirming each picker writes its value into the drawer's field. The looper is then
        // idled so the next dialog or the search sees it.
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pantalla.findViewById(R.id.txtHoraInicio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void buscar() throws Exception {
        boton(pantalla, "Buscar").performClick();
        // The search shows a loading dialog, and it is done when that dialog closes.
        final Dialog cargando = ShadowDialog.getLatestDialog();
        esperar(() -> !cargando.isShowing());
    }

    /**
     * Finds a marker by its icon resource. It returns null when no marker has that icon.
     */
    private Marker marca(int icono) {
        for (Marker marker : mapa.getMarkers()) {
            if (marker.getIcon().getResourceId() == icono) return marker;
        }
        return null;
    }

    /** The route of the range is drawn with its flags, and the car plays along it, pauses and stops. */
    @Test
    public void dibujaElRecorridoDelRangoYLoReproduce() throws Exception {
        abrir();
        // No summary is offered: its button stays hidden.
        assertEquals(View.GONE, pantalla.findViewById(R.id.btnResumenRecorrido).getVisibility());
        // The seed route has points 50, 45, 40 and 30 minutes ago: from 47 minutes ago, three.
        elegirInicio(System.currentTimeMillis() - 47 * 60000L);
        buscar();

        // The history request names the logged-in driver's person id.
        JSONObject pedido = servidor.recibidos("location/findHistory").get(0);
        assertEquals(conductor().getJSONObject("persona").getLong("id"), pedido.getJSONObject("agente").getLong("id"));
        List<Polyline> lineas = mapa.getPolylines();
        // The route is drawn as the first of two polylines. Its points run from 10.979 down to
        // 10.969 in latitude.
        assertEquals(2, lineas.size());
        List<LatLng> ruta = lineas.get(0).getPoints();
        assertEquals(3, ruta.size());
        assertEquals(10.979, ruta.get(0).latitude, 1e-5);
        assertEquals(10.969, ruta.get(2).latitude, 1e-5);
        // The start flag sits on the first point and the goal flag on the last.
        assertEquals(ruta.get(0), marca(R.drawable.ban_inicio).getPosition());
        assertEquals(ruta.get(2), marca(R.drawable.meta).getPosition());

        boton(pantalla, "Reproducir").performClick();
        Marker carro = marca(R.drawable.default_car);
        assertEquals(ruta.get(0), carro.getPosition());
        // Advancing the clock moves the car past the second point, strictly between the second and
        // the third.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600 + 450));
        LatLng enCamino = carro.getPosition();
        assertTrue(enCamino.latitude < ruta.get(1).latitude && enCamino.latitude > ruta.get(2).latitude);

        // The same button pauses and then resumes. While paused, the car holds still even as time
        // passes.
        boton(pantalla, "Pausa").performClick();
        LatLng pausado = carro.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(pausado, carro.getPosition());
        boton(pantalla, "Pausa").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals(pausado, carro.getPosition());

        // Stopping freezes the car where it is.
        boton(pantalla, "Detener").performClick();
        LatLng detenido = carro.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(detenido, carro.getPosition());

        // Playing again reaches the last point within three seconds.
        boton(pantalla, "Reproducir").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ruta.get(2).latitude, marca(R.drawable.default_car).getPosition().latitude, 1e-3);
    }

    /** A new search while playback's first camera move runs stops the playback; the car does not come back. */
    @Test
    public void unaBusquedaDuranteElInicioDeLaReproduccionLaDetiene() throws Exception {
        abrir();
        // A first search on the default range draws a route. The range is then moved to 20 minutes
        // ago, where the seed has no points.
        buscar();
        elegirInicio(System.currentTimeMillis() - 20 * 60000L);
        boton(pantalla, "Reproducir").performClick();

        // Searching again right after pressing play ends that playback. After a second, no car or
        // flag remains.
        buscar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Sin resultados", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<Marker>(), mapa.getMarkers());
    }

    /** The satellite toggle tapped before the map has loaded changes nothing; once loaded it works. */
    @Test
    public void laVistaSateliteAntesDeCargarElMapa() throws Exception {
        // Only create is run, so the map is not ready when the toggle is tapped.
        ActivityController<HistorialActivity> controlador = Robolectric.buildActivity(HistorialActivity.class).create();
        pantalla = controlador.get();
        ToggleButton satelite = pantalla.findViewById(R.id.checkVistaSat);
        satelite.performClick();
        controlador.start().resume().visible();
        ((MapView) pantalla.findViewById(R.id.map)).getMapAsync(googleMap -> mapa = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        // The early tap left the map in normal view. Since the next tap checks the toggle, the
        // early tap must have left it unchecked.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapa.getMapType());

        satelite.performClick();
        assertTrue(satelite.isChecked());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapa.getMapType());
    }

    /** A range with no points says so, and the previous route and its flags leave the map. */
    @Test
    public void sinPuntosEnElRangoAvisaYLimpiaElMapa() throws Exception {
        abrir();
        buscar();
        // The default range returns all four seed points.
        assertEquals(4, mapa.getPolylines().get(0).getPoints().size());

        // From 20 minutes ago the seed holds no point, so the map is cleared.
        elegirInicio(System.currentTimeMillis() - 20 * 60000L);
        buscar();

        assertEquals("Sin resultados", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<Marker>(), mapa.getMarkers());
        assertEquals(0, mapa.getPolylines().size());
    }
}
