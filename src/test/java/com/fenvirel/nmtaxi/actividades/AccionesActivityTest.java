/*
 * Robolectric tests of the actions screen for the seed driver, who is logged in with location
 * permission but not yet in a shift. Each test builds AccionesActivity, taps a button or menu
 * item, then checks the toast, the stored "inJornada" and "disponibilidad" preferences, the
 * services started or stopped, and what the test server received. Frames reach the server only
 * once arrancarLocalizacion runs the location service and fijar feeds it a GPS fix. So the state
 * tests first write the shift preferences, start the service and wait for a first frame before
 * pressing anything. ultimoEstado gives the availability of the newest frame, which the polling
 * waits compare with state codes.
 */
package com.fenvirel.nmtaxi.actividades;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccionesActivityTest extends PruebaEnJornada {

    /**
     * Unlike entrarEnJornada, this only grants permission and logs in; tests that need a running
     * shift write the two preferences themselves.
     */
    @Before
    public void conductor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        iniciarSesion();
    }

    /** Start of shift: token and shift reach the server, the driver is available and tracked; end of shift stops it. */
    @Test
    public void iniciaYTerminaLaJornada() throws Exception {
        // setup() runs create, start and resume, so the buttons are laid out and respond to
        // performClick.
        AccionesActivity acciones = Robolectric.buildActivity(AccionesActivity.class).setup().get();
        acciones.findViewById(R.id.btnInicioTurno).performClick();
        // Starting the shift answers asynchronously, so the test polls for the toast with a limit
        // of 10 instead of asserting at once.
        esperarHasta(() -> "Jornada iniciada".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals("Jornada iniciada", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals(101, servidor.recibidos("function/turnoinicio").get(0).getLong("id"));
        // The token sent in setUserBean must be the one the Firebase instance reports now, not a
        // stored copy.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), servidor.recibidos("user/setUserBean").get(0).getString("codigoGcm"));
        assertTrue(preferencias().getBoolean("inJornada", false));
        assertEquals(1, preferencias().getInt("disponibilidad", -1));
        // The activity only asks for the service; the shadow records the intent without running
        // it, which is why arrancarLocalizacion follows.
        assertEquals(LocalizacionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        arrancarLocalizacion();
        fijar(10.9878, -74.7889, 0f, false);
        // At least one frame must arrive after the fix, and it must report availability 1, the
        // value the start of the shift stored.
        esperarHasta(() -> servidor.tramas().size() >= 1, 10);
        assertEquals(1, servidor.tramas().get(0).getInt("disponibilidad"));

        acciones.findViewById(R.id.btnFinTurno).performClick();
        esperarHasta(() -> "Jornada finalizada".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(101, servidor.recibidos("function/turnofin").get(0).getLong("id"));
        assertFalse(preferencias().getBoolean("inJornada", true));
        assertEquals(0, preferencias().getInt("disponibilidad", -1));
        // Ending the shift must stop the same location service that the start requested.
        assertEquals(LocalizacionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Out of service, rest and available are each reported to the server in a frame. */
    @Test
    public void losCambiosDeEstadoLleganAlServidor() throws Exception {
        // The shift is entered by writing the preferences directly, so no turnoinicio call is made
        // and the frames reflect only the button presses.
        preferencias().edit().putBoolean("inJornada", true).putInt("disponibilidad", 1).commit();
        arrancarLocalizacion();
        AccionesActivity acciones = Robolectric.buildActivity(AccionesActivity.class).setup().get();
        fijar(10.9878, -74.7889, 0f, false);
        // The first frame must report 1 before any press, so each later wait sees a real change
        // and not the frame from before the press.
        esperarHasta(() -> ultimoEstado() == 1, 10);

        acciones.findViewById(R.id.btnFueraDeServicio).performClick();
        assertEquals("fuera de servicio", ShadowToast.getTextOfLatestToast());
        // The codes checked in turn are 6 for out of service, 5 for rest and 1 for available; each
        // wait needs the newest frame to carry that code.
        esperarHasta(() -> ultimoEstado() == 6, 10);
        acciones.findViewById(R.id.btnDescanzo).performClick();
        esperarHasta(() -> ultimoEstado() == 5, 10);
        acciones.findViewById(R.id.btnDisponible).performClick();
        esperarHasta(() -> ultimoEstado() == 1, 10);
    }

    /** Rest is reported the moment it is pressed, like the other states, not on a second press. */
    @Test
    public void elDescansoSeEnviaAlPrimerToque() throws Exception {
        preferencias().edit().putBoolean("inJornada", true).putInt("disponibilidad", 1).commit();
        // No location service runs here: a fixed point is placed in NMTaxiApp directly, so a frame
        // carrying 5 can only come from the rest button itself.
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(10.9878);
        fijo.setLongitude(-74.7889);
        NMTaxiApp.setGpsPointBean(new GpsPointBean(fijo, 101));
        AccionesActivity acciones = Robolectric.buildActivity(AccionesActivity.class).setup().get();

        acciones.findViewById(R.id.btnDescanzo).performClick();
        assertEquals("descanso", ShadowToast.getTextOfLatestToast());
        // The limit is 5 here, so the rest report must come straight from the first tap, not from
        // some later event.
        esperarHasta(() -> ultimoEstado() == 5, 5);
    }

    /** Busy is a street pickup: the taximeter starts and its screen opens, the driver shows busy. */
    @Test
    public void ocupadoIniciaElTaximetro() throws Exception {
        preferencias().edit().putBoolean("inJornada", true).putInt("disponibilidad", 1).commit();
        arrancarLocalizacion();
        AccionesActivity acciones = Robolectric.buildActivity(AccionesActivity.class).setup().get();
        fijar(10.9878, -74.7889, 0f, false);
        esperarHasta(() -> ultimoEstado() == 1, 10);
        // Earlier starts are cleared so that getNextStartedActivity below returns the screen
        // opened by the busy tap.
        shadowOf(app).clearNextStartedActivities();

        acciones.findViewById(R.id.btnOcupado).performClick();
        assertEquals("Servicio por tierra", ShadowToast.getTextOfLatestToast());
        assertEquals(TaximetroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preferencias().getBoolean("taximetroEstado", false));
        assertEquals(2, preferencias().getInt("disponibilidad", -1));
        // The newest frame may report either 2 or 16 for the busy driver; both pass.
        esperarHasta(() -> ultimoEstado() == 2 || ultimoEstado() == 16, 10);
    }

    /** The menu's restart stops tracking and starts it again three seconds later, only during a shift. */
    @Test
    public void reiniciaElRastreoDesdeElMenu() throws Exception {
        // No shift is stored yet, so the restart from the menu must refuse and only show the
        // toast.
        AccionesActivity acciones = Robolectric.buildActivity(AccionesActivity.class).setup().get();
        shadowOf(acciones).clickMenuItem(R.id.action_resetar_gps_service);
        assertEquals("Debe iniciar Jornada", ShadowToast.getTextOfLatestToast());

        preferencias().edit().putBoolean("inJornada", true).putInt("disponibilidad", 1).commit();
        arrancarLocalizacion();
        shadowOf(acciones).clickMenuItem(R.id.action_resetar_gps_service);
        // Right after the restart the service is stopped and nothing has been started yet; the new
        // start is delayed.
        assertEquals(LocalizacionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedService());
        // Advancing the main looper by three seconds runs the delayed start, which then shows up
        // as the next started service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent otraVez = shadowOf(app).getNextStartedService();
        assertEquals(LocalizacionService.class.getName(), otraVez.getComponent().getClassName());
    }

    /**
     * Returns -1 while no frame has arrived, so the polling waits keep trying; otherwise it
     * returns the availability of the last frame in arrival order.
     */
    private int ultimoEstado() throws Exception {
        if (servidor.tramas().isEmpty()) return -1;
        JSONObject t = servidor.tramas().get(servidor.tramas().size() - 1);
        return t.getInt("disponibilidad");
    }
}
