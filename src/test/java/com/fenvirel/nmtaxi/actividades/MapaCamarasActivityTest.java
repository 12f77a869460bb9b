package com.fenvirel.nmtaxi.actividades;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.CamarasDao;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapaCamarasActivityTest extends PruebaPantallaConductor {

    /** The seed's anti-lock camera (type 2) at Vía 40 with Calle 72, with its zone around it. */
    private static final double[] VIA_40 = {10.9989, -74.7904};
    /** About 111 m of latitude. */
    private static final double GRADO_100M = 100 / 110600.0;

    private ActivityController<MapaCamarasActivity> controlador;
    private MapaCamarasActivity pantalla;
    private GoogleMap mapa;

    @Before
    public void permisoDeUbicacion() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The screen starts its location updates from a CountDownTimer, which then really counts.
        System.setProperty("robolectric.useRealCountDownTimer", "true");
    }

    @After
    public void relojesComoAntes() {
        System.clearProperty("robolectric.useRealCountDownTimer");
    }

    /** Opens the map as the options screen does and waits for the cameras (downloaded on the first opening). */
    private void abrir() throws Exception {
        abrir(Robolectric.buildActivity(MapaCamarasActivity.class));
    }

    private void abrir(ActivityController<MapaCamarasActivity> nueva) throws Exception {
        mapa = null;
        controlador = nueva.setup();
        pantalla = controlador.get();
        ((MapView) pantalla.findViewById(R.id.mapview)).getMapAsync(googleMap -> mapa = googleMap);
        esperar(() -> mapa != null && mapa.getCircles().size() >= 9);
        // Location updates start three seconds after the services connect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private void fix(double lat, double lng, float velocidad) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(velocidad);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> iconos() {
        List<Integer> iconos = new ArrayList<>();
        for (Marker marker : mapa.getMarkers()) iconos.add(marker.getIcon().getResourceId());
        return iconos;
    }

    private int sonidos(int raw) {
        SoundPool sp = ReflectionHelpers.getField(pantalla, "sp");
        return shadowOf(sp).getResourcePlaybacks(raw).size();
    }

    private List<String> dicho() {
        TextToSpeech tts = ReflectionHelpers.getField(pantalla, "tts");
        return shadowOf(tts).getSpokenTextList();
    }

    /** The first opening downloads the cameras and draws them; later openings draw the stored ones; sync downloads again. */
    @Test
    public void descargaDibujaYSincronizaLasCamaras() throws Exception {
        abrir();
        assertEquals(1, servidor.recibidos("camera/findByAll").size());
        assertEquals(3, CamarasDao.getInstance(app).getAllCamaraBean().size());
        assertEquals("Cámaras - 3", ((Toolbar) pantalla.findViewById(R.id.appbar)).getTitle().toString());
        assertEquals(9, mapa.getCircles().size());
        assertTrue(iconos().containsAll(java.util.Arrays.asList(R.drawable._60, R.drawable._50, R.drawable._80)));
        assertEquals(1, mapa.getPolygons().size());
        controlador.pause().stop().destroy();

        abrir();
        assertEquals(1, servidor.recibidos("camera/findByAll").size());
        assertEquals(9, mapa.getCircles().size());
        Circle exterior = mapa.getCircles().get(0);
        assertEquals(300, exterior.getRadius(), 0);
        assertEquals(pantalla.getResources().getColor(R.color.radio_camara_3), exterior.getFillColor());

        servidor.getSemilla().getJSONArray("camaras").put(new org.json.JSONObject()
                .put("camaraId", 4).put("latitud", 10.96).put("longitud", -74.8).put("tipo", 0).put("velocidad", 30)
                .put("radioInterno", 50).put("radioMedio", 100).put("radioExterno", 150).put("estado", "A")
                .put("zona", new org.json.JSONArray()));
        shadowOf(pantalla).clickMenuItem(R.id.action_sync);
        esperar(() -> mapa.getCircles().size() == 12);
        assertEquals(2, servidor.recibidos("camera/findByAll").size());
        assertEquals("Cámaras - 4", ((Toolbar) pantalla.findViewById(R.id.appbar)).getTitle().toString());
        assertTrue(iconos().contains(R.drawable._30));
    }

    /** Add waits for a fix; then the new camera screen gets the place, and the camera it returns is drawn. */
    @Test
    public void agregaLaCamaraEnLaUbicacion() throws Exception {
        abrir();
        controlador.pause().stop().destroy();
        abrir();
        shadowOf(pantalla).clickMenuItem(R.id.action_addcam);
        assertEquals("Esperando ubicación...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pantalla).getNextStartedActivity());

        fix(10.9878, -74.7889, 0);
        shadowOf(pantalla).clickMenuItem(R.id.action_addcam);
        Intent pedido = shadowOf(pantalla).getNextStartedActivityForResult().intent;
        assertEquals(AgregarCamaraActivity.class.getName(), pedido.getComponent().getClassName());
        assertEquals(new LatLng(10.9878, -74.7889), pedido.getParcelableExtra("locationCamera"));
        assertEquals(3, pedido.getIntExtra("cam", -1));

        final AgregarCamaraActivity nueva = Robolectric.buildActivity(AgregarCamaraActivity.class, pedido).setup().get();
        boton(nueva, "Guardar").performClick();
        esperar(nueva::isFinishing);
        shadowOf(pantalla).receiveResult(pedido, Activity.RESULT_OK, shadowOf(nueva).getResultIntent());

        assertEquals(12, mapa.getCircles().size());
        Circle anillo = mapa.getCircles().get(11);
        assertEquals(new LatLng(10.9878, -74.7889), anillo.getCenter());
        assertEquals(pantalla.getResources().getColor(R.color.radio_p_camara_1), anillo.getFillColor());
    }

    /** A tap on the satellite view while the map still loads is undone; the map opens in the street view. */
    @Test
    public void sateliteAntesDeCargarElMapa() throws Exception {
        ActivityController<MapaCamarasActivity> nueva = Robolectric.buildActivity(MapaCamarasActivity.class);
        new Handler(Looper.getMainLooper()).post(() -> nueva.get().findViewById(R.id.checkVistaSat).performClick());
        abrir(nueva);

        assertFalse(((ToggleButton) pantalla.findViewById(R.id.checkVistaSat)).isChecked());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapa.getMapType());
    }

    /**
     * Driving to the anti-lock camera: the first alert speaks, the rings sound their tones, the zone
     * sounds the camera alert once; with the detector off nothing sounds.
     */
    @Test
    public void alertaAlAcercarseYElDetectorSeApaga() throws Exception {
        abrir();
        assertTrue(shadowOf(pantalla).getOptionsMenu().findItem(R.id.action_detener).isVisible());

        fix(VIA_40[0] - 1.4 * GRADO_100M, VIA_40[1], 10);
        assertEquals("36", ((TextView) pantalla.findViewById(R.id.txtVelocidadCamara)).getText().toString());
        assertEquals(java.util.Collections.singletonList("Se está acercando a un punto de detección electrónica"), dicho());
        assertEquals(500, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        fix(VIA_40[0] - 0.6 * GRADO_100M, VIA_40[1], 10);
        assertEquals(1, sonidos(R.raw.sonar_3));

        fix(VIA_40[0], VIA_40[1], 10);
        fix(VIA_40[0] + 0.1 * GRADO_100M, VIA_40[1], 10);
        SoundPool sp = ReflectionHelpers.getField(pantalla, "sp");
        assertEquals(1, sonidos(R.raw.camara_alert));
        assertEquals(5, shadowOf(sp).getResourcePlaybacks(R.raw.camara_alert).get(0).loop);

        shadowOf(pantalla).clickMenuItem(R.id.action_detener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(pantalla).getOptionsMenu().findItem(R.id.action_iniciar).isVisible());
        assertFalse(shadowOf(pantalla).getOptionsMenu().findItem(R.id.action_detener).isVisible());
        fix(VIA_40[0] - 0.6 * GRADO_100M, VIA_40[1], 10);
        fix(VIA_40[0] - 1.4 * GRADO_100M, VIA_40[1], 10);
        assertEquals(1, sonidos(R.raw.sonar_3));
        assertEquals(0, sonidos(R.raw.sonar_2));
    }

    /** A camera of the server's list with a square zone of about 33 m around it. */
    private static org.json.JSONObject camara(long id, double lat, double lng, int tipo, int velocidad) throws Exception {
        org.json.JSONArray zona = new org.json.JSONArray();
        double[][] esquinas = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        for (double[] e : esquinas) {
            zona.put(new org.json.JSONObject().put("camaraId", id).put("lat", lat + e[0] * 0.0003).put("lng", lng + e[1] * 0.0003).put("tipo", "Z"));
        }
        return new org.json.JSONObject().put("camaraId", id).put("latitud", lat).put("longitud", lng).put("tipo", tipo)
                .put("velocidad", velocidad).put("radioInterno", 40).put("radioMedio", 80).put("radioExterno", 120)
                .put("estado", "A").put("zona", zona);
    }

    /** Far from every camera: the camera in hand is let go, and then the alert count starts again. */
    private void lejos() {
        fix(10.90, -74.70, 10);
        fix(10.90, -74.70, 10);
    }

    /**
     * In a camera's zone: an external one (type 0) sounds the outer tone on every fix; a preventive one
     * (type 1) sounds the alert on every fix above its limit, past the cap of seven, and within the cap
     * at or under it; a preventive copy (type 3) sounds once, eleven times over. The first alert of an
     * approach is spoken.
     */
    @Test
    public void cadaTipoDeCamaraAlertaASuManera() throws Exception {
        double[] externa = {10.95, -74.80}, preventiva = {10.97, -74.80}, copia = {10.99, -74.80};
        servidor.getSemilla().put("camaras", new org.json.JSONArray()
                .put(camara(1, externa[0], externa[1], 0, 60))
                .put(camara(2, preventiva[0], preventiva[1], 1, 30))
                .put(camara(3, copia[0], copia[1], 3, 60)));
        abrir();
        SoundPool sp = ReflectionHelpers.getField(pantalla, "sp");

        lejos();
        fix(externa[0] - GRADO_100M, externa[1], 10);
        fix(externa[0], externa[1], 10);
        fix(externa[0], externa[1], 10);
        assertEquals(2, sonidos(R.raw.sonar));
        assertEquals(0, shadowOf(sp).getResourcePlaybacks(R.raw.sonar).get(1).loop);

        lejos();
        fix(preventiva[0] - GRADO_100M, preventiva[1], 10);
        for (int i = 0; i < 8; i++) fix(preventiva[0], preventiva[1], 10); // 36 km/h
        assertEquals(8, sonidos(R.raw.camara_alert));
        fix(preventiva[0], preventiva[1], 5); // 18 km/h, and the approach has had its seven alerts
        assertEquals(8, sonidos(R.raw.camara_alert));

        lejos();
        fix(copia[0] - GRADO_100M, copia[1], 10);
        fix(copia[0], copia[1], 10);
        fix(copia[0], copia[1], 10);
        assertEquals(9, sonidos(R.raw.camara_alert));
        assertEquals(10, shadowOf(sp).getResourcePlaybacks(R.raw.camara_alert).get(8).loop);
        assertEquals(3, dicho().size());
    }
}
