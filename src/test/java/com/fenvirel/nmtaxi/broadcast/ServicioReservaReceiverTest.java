/*
 * Runs a due reservation through ServicioReservaReceiver. The test stores a reserved service
 * locally, registers the ringtone with the media shadow, and calls onReceive directly with only
 * the service id in the intent. It then waits for queued tasks and checks the effects: the service
 * map screen opens with that id, the driver's button state and in-service flag change,
 * ServiceServicio starts, the server records a state change for the service, and the receiver's
 * ringtone player is playing.
 */
package com.fenvirel.nmtaxi.broadcast;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;

import com.fenvirel.nmtaxi.PruebaConConductor;
import com.fenvirel.nmtaxi.actividades.MapaServicioV2Activity;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.servicio.ServiceServicio;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reserved service comes due: its broadcast opens the service and rings. */
public class ServicioReservaReceiverTest extends PruebaConConductor {

    @Test
    public void laReservaAbreElServicioYSuena() throws Exception {
        // The second seeded service is parsed into a bean. The intent below refers to it by id
        // 5002.
        JSONObject seed = servidor.getSemilla().getJSONArray("servicios").getJSONObject(1);
        NotificacionBean reserva = new GsonBuilder().create().fromJson(seed.toString(), NotificacionBean.class);
        // The state id 26 and the reserve flag are set before the insert, so the stored row is a
        // reservation when the receiver looks it up.
        reserva.setEstadoId(26);
        reserva.setReserva(true);
        NotificacionDao.getInstance(app).insert(reserva);
        // Robolectric's ShadowMediaPlayer fails to set a data source that has no registered
        // MediaInfo. Registering the default ringtone URI with a 60000 ms duration and no
        // preparation delay lets the receiver's player start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        ServicioReservaReceiver receptor = new ServicioReservaReceiver();
        receptor.onReceive(app, new Intent(app, ServicioReservaReceiver.class).putExtra("servicioId", 5002L));
        // The receiver's work runs on queued tasks, so the test waits for them before asserting.
        esperarTareas();

        Intent mapa = iniciada(MapaServicioV2Activity.class);
        assertEquals(5002, mapa.getLongExtra("servicioId", 0));
        assertEquals(2, preferencia.getEstadoBoton());
        assertTrue(preferencia.inServicio());
        assertEquals(ServiceServicio.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // This is the first state-change request the test server recorded. It names the service
        // and carries activity id 4.
        JSONObject aceptada = servidor.recibidos("function/serviciosestadovalor").get(0);
        assertEquals(5002, aceptada.getLong("servicioId"));
        assertEquals(4, aceptada.getJSONObject("actividad").getInt("id"));
        // The player is a private field, so the test reads it by reflection.
        MediaPlayer timbre = ReflectionHelpers.getField(receptor, "mMediaPlayer");
        assertNotNull(timbre);
        assertTrue(timbre.isPlaying());
    }
}
