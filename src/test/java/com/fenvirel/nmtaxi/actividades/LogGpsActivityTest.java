/*
 * Checks the GPS log screen: two points are sent through ClienteUdp, one by UDP and one by web
 * services. The screen's menu then loads them into a table, and the test checks that clearing
 * keeps only the unsent one.
 */
package com.fenvirel.nmtaxi.actividades;

import android.location.Location;
import android.location.LocationManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.sync.ClienteUdp;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LogGpsActivityTest extends PruebaEnJornada {

    /** The log lists each transmission with its medium and whether it went through; clearing drops the sent ones. */
    @Test
    public void listaLasTransmisionesYBorraLasEnviadas() throws Exception {
        iniciarSesion();
        // Availability is stored as 1 in the preferences before anything is sent.
        preferencias().edit().putInt("disponibilidad", 1).commit();
        ClienteUdp.send(app, conductor, punto(0), ClienteUdp.UDP);
        // The second point, with service id 9999 and the web-services medium, is expected to be
        // logged as not sent.
        ClienteUdp.send(app, conductor, punto(9999), ClienteUdp.WEBSERVICES);

        LogGpsActivity log = Robolectric.buildActivity(LogGpsActivity.class).setup().get();
        TableLayout tabla = log.findViewById(R.id.layoutTablet);
        shadowOf(log).clickMenuItem(R.id.action_cargar_lista);
        // Three rows: row 0 is not a transmission, and each transmission gets its own row, with
        // the medium in column 3 and whether it went through in column 4.
        assertEquals(3, tabla.getChildCount());
        assertEquals("UDP", celda(tabla, 1, 3));
        assertEquals("Si", celda(tabla, 1, 4));
        assertEquals("WS", celda(tabla, 2, 3));
        assertEquals("No", celda(tabla, 2, 4));

        shadowOf(log).clickMenuItem(R.id.action_clear_lista);
        shadowOf(log).clickMenuItem(R.id.action_cargar_lista);
        // After clearing and reloading, only the unsent web-services transmission remains after
        // row 0.
        assertEquals(2, tabla.getChildCount());
        assertEquals("No", celda(tabla, 1, 4));
    }

    private GpsPointBean punto(long servicioId) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(10.9878);
        l.setLongitude(-74.7889);
        GpsPointBean p = new GpsPointBean(l, conductor.getId());
        p.setServicioId(servicioId);
        return p;
    }

    private static String celda(TableLayout tabla, int fila, int columna) {
        return ((TextView) ((TableRow) tabla.getChildAt(fila)).getChildAt(columna)).getText().toString();
    }
}
