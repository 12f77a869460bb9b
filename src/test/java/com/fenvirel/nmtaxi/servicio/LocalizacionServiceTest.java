package com.fenvirel.nmtaxi.servicio;

import android.app.NotificationManager;
import android.content.Context;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.actividades.AccionesActivity;
import com.fenvirel.nmtaxi.actividades.AlertaGpsFalsoActivity;
import com.fenvirel.nmtaxi.dao.GPSPointPruebaDao;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalizacionServiceTest extends PruebaEnJornada {

    @Before
    public void enJornada() throws Exception {
        entrarEnJornada();
    }

    /** Tracking: the first fix is reported at once, and a move past the distance threshold sends the next frame. */
    @Test
    public void reportaLaPosicionPorUdp() throws Exception {
        arrancarLocalizacion();
        Thread.sleep(1500); // the GPS gets its first fix after the clock's first tick
        fijar(10.9878, -74.7889, 0f, false);
        esperarHasta(() -> servidor.tramas().size() >= 1, 10);
        JSONObject primera = servidor.tramas().get(0);
        assertEquals(101, primera.getInt("uid"));
        assertEquals(10.9878, primera.getDouble("latitud"), 1e-5);
        assertEquals(-74.7889, primera.getDouble("longitud"), 1e-5);
        assertEquals(1, primera.getInt("disponibilidad"));
        // Firebase transmission is off: the frame confirmed over UDP shows the "sent" icon.
        esperarHasta(() -> iconoDelSeguimiento() == R.drawable.ic_conection_ok, 10);

        // about 220 m north: past the 100 m threshold, reported on the next clock tick
        fijar(10.9898, -74.7889, 12f, false);
        esperarHasta(() -> servidor.tramas().size() >= 2, 10);
        assertEquals(10.9898, servidor.tramas().get(1).getDouble("latitud"), 1e-5);

        esperarHasta(() -> GPSPointPruebaDao.getInstance(app).getAll().size() >= 2, 5); // logged after the server's reply
        List<GpsPointBean> log = GPSPointPruebaDao.getInstance(app).getAll();
        GpsPointBean ultimo = log.get(log.size() - 1);
        assertEquals("distancia", ultimo.getReporteCausa());
        assertEquals("UDP", ultimo.getMedioTransmision());
        assertTrue(ultimo.isTransmitido());
        assertTrue(servidor.recibidos("location/savePointGPS").isEmpty());
    }

    /** A mock fix marks the driver, reports it to the alerts node and opens the alert; a real fix clears the mark. */
    @Test
    public void gpsFalsoSeMarcaSeReportaYAbreLaAlerta() throws Exception {
        arrancarLocalizacion();
        Robolectric.buildActivity(AccionesActivity.class).setup();
        fijar(10.9878, -74.7889, 0f, false);
        esperarHasta(() -> servidor.tramas().size() >= 1, 10);
        shadowOf(app).clearNextStartedActivities();

        fijar(10.9879, -74.7889, 0f, true);
        esperarHasta(() -> !servidor.recibidos("alertas/7/noatendidas.json").isEmpty(), 10);
        JSONObject alerta = servidor.recibidos("alertas/7/noatendidas.json").get(0);
        assertEquals("GPS_FALSO", alerta.getString("tp"));
        assertEquals(20, alerta.getInt("ti"));
        assertEquals(101, alerta.getLong("cd"));
        assertTrue(preferencias().getBoolean("gpsFakeActivado", false));
        assertEquals(AlertaGpsFalsoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        fijar(10.9880, -74.7889, 0f, false);
        esperarHasta(() -> !preferencias().getBoolean("gpsFakeActivado", true), 10);
    }

    /** With Firebase transmission on, the position goes to GeoFire under the state and the icon shows the frame was confirmed. */
    @Test
    public void conFirebaseEscribeUbicacionYMuestraEnvioCorrecto() throws Exception {
        preferencias().edit().putBoolean("transmisionFirebaseGps", true).commit();
        arrancarLocalizacion();
        fijar(10.9878, -74.7889, 0f, false);
        esperarHasta(() -> FirebaseDatabase.getInstance().leer("conductores/7/101/l/sr") != null, 10);
        assertTrue(String.valueOf(FirebaseDatabase.getInstance().leer("ubicaciones/7/disponible/101/l")).contains("10.9878"));
        esperarHasta(() -> iconoDelSeguimiento() == R.drawable.ic_conection_ok, 10);
    }

    private int iconoDelSeguimiento() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(LocalizacionService.LOCATION_SERVICE) == null ? 0 : shadowOf(nm).getNotification(LocalizacionService.LOCATION_SERVICE).getSmallIcon().getResId();
    }
}
