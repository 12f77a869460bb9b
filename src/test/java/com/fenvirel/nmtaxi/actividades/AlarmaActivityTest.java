/*
 * Every test starts from a push for service 5001 that has been delivered, then builds the alarm
 * screen and lets 1.5 seconds of main-looper time pass, so the countdown and the ringtone are
 * running. Each test then answers the request in one way and checks the stored NotificacionBean,
 * the driver's preference state and the screen that opens next. It also checks the request posted
 * to the server, found by respuesta through the service id and the state id inside "actividad".
 * The codes seen are 4 for accepted, 5 for rejected, 6 for unanswered or timed out, and 10 for
 * cancelled by dispatch.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.nmtaxi.PruebaConConductor;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.servicio.ServiceServicio;
import com.fenvirel.nmtaxi.servicio.ServicioMinimizadoService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm screen shows the request and answers it (accept, reject, timeout, minimize). */
public class AlarmaActivityTest extends PruebaConConductor {

    private ActivityController<AlarmaActivity> alarma;

    @Before
    public void llegaElServicio() throws Exception {
        entregarPush(pushDeServicio(5001));
        olvidarActividades();
        // The default ringtone is registered with a 60000 ms duration so the shadow media player
        // can load and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        alarma = Robolectric.buildActivity(AlarmaActivity.class).setup();
        // Lets the screen's timers run for 1.5 seconds before each test, so the countdown has
        // started ticking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private String texto(int id) {
        return ((TextView) alarma.get().findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return alarma.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the first request on that route for service 5001 whose "actividad" id equals estado,
     * or null, so tests can also assert that an answer was never sent.
     */
    private JSONObject respuesta(String ruta, int estado) throws Exception {
        for (JSONObject r : servidor.recibidos(ruta)) {
            if (r.getLong("servicioId") == 5001 && r.getJSONObject("actividad").getInt("id") == estado) return r;
        }
        return null;
    }

    @Test
    public void muestraLaSolicitudConSuCuentaRegresiva() throws Exception {
        assertEquals("Servicio Calle 72", texto(R.id.txtTitulo));
        assertEquals("María Gómez", texto(R.id.txtCliente));
        assertEquals("Cliente frecuente", texto(R.id.txtTipoServicio));
        assertEquals(Color.parseColor("#2E7D32"), ((TextView) alarma.get().findViewById(R.id.txtTipoServicio)).getCurrentTextColor());
        String reloj = texto(R.id.textReloj);
        // The countdown reads "00:ss" below 30 seconds; one second later the seconds must drop by
        // exactly one, for example from "00:28" to "00:27".
        assertTrue(reloj, reloj.matches("00:[0-2]\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Integer.parseInt(reloj.substring(3)) - 1, Integer.parseInt(texto(R.id.textReloj).substring(3)));
        assertTrue(visible(R.id.btnAceptar) && visible(R.id.btnIgnorar) && !visible(R.id.btnMinizar));
        // The private player field is read by reflection to prove the ringtone is playing while
        // the request waits.
        MediaPlayer timbre = ReflectionHelpers.getField(alarma.get(), "mMediaPlayer");
        assertTrue(timbre.isPlaying());
    }

    /** A tag color the parser does not read leaves the tag in its default color; the request still shows. */
    @Test
    public void unColorIlegibleNoImpideMostrarLaSolicitud() throws Exception {
        // The first screen is closed before the stored notification is edited, so the rebuilt
        // screen reads the edited color.
        alarma.pause().stop().destroy();
        NotificacionBean pendiente = NotificacionDao.getInstance(app).getByServicioId(5001);
        // Without a leading '#', Color.parseColor does not accept "2E7D32", so this tests that the
        // screen survives an unreadable color.
        pendiente.setInformacionAdicionalColor("2E7D32");
        NotificacionDao.getInstance(app).update(pendiente);

        alarma = Robolectric.buildActivity(AlarmaActivity.class).setup();
        assertEquals("Cliente frecuente", texto(R.id.txtTipoServicio));
        assertTrue(visible(R.id.btnAceptar) && visible(R.id.btnIgnorar));
    }

    @Test
    public void aceptarLlevaAlServicioActivo() throws Exception {
        alarma.get().findViewById(R.id.btnAceptar).performClick();
        esperarTareas();

        // Answered once, with the state and its value.
        assertEquals(conductor.getId(), respuesta("function/serviciosestadovalor", 4).getLong("id"));
        // Accepting posts once, to serviciosestadovalor with state 4, and never to
        // serviciosestado.
        assertTrue(servidor.recibidos("function/serviciosestado").isEmpty());
        NotificacionBean guardado = NotificacionDao.getInstance(app).getByServicioId(5001);
        assertEquals(4, guardado.getEstadoId());
        assertFalse(guardado.isPendiente());
        assertEquals(2, preferencia.getEstadoBoton());
        assertTrue(preferencia.inServicio());
        Intent mapa = iniciada(MapaServicioV2Activity.class);
        assertEquals(5001, mapa.getLongExtra("servicioId", 0));
        assertEquals(10.9961, mapa.getDoubleExtra("latitud", 0), 1e-6);
        boolean vigila = false;
        // The queue of started services is drained, because several may have started and their
        // order is not fixed; one of them must be ServiceServicio.
        for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
            vigila |= ServiceServicio.class.getName().equals(s.getComponent().getClassName());
        }
        assertTrue(vigila);
        assertTrue(alarma.get().isFinishing());
    }

    @Test
    public void rechazarConfirmadoVuelveAlMenu() throws Exception {
        alarma.get().findViewById(R.id.btnIgnorar).performClick();
        // Rejecting asks for confirmation first; state 5 is sent only after the positive button.
        AlertDialog confirmar = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea rechazar el servicio?", shadowOf(confirmar).getMessage().toString());
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarTareas();

        assertNotNull(respuesta("function/serviciosestadovalor", 5));
        assertFalse(preferencia.inServicio());
        assertNotNull(iniciada(MenuPrincipalActivity.class));
        assertTrue(alarma.get().isFinishing());
    }

    @Test
    public void sinRespuestaSeAgotaElTiempoYSoloQuedaMinimizar() throws Exception {
        // Thirty-one seconds is more than the countdown's starting value (below 30), so the
        // request times out with no answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        esperarTareas();

        assertEquals("Tiempo Agotado", texto(R.id.txtCliente));
        assertTrue(!visible(R.id.btnAceptar) && !visible(R.id.btnIgnorar) && visible(R.id.btnMinizar));
        assertEquals(6, NotificacionDao.getInstance(app).getByServicioId(5001).getEstadoId());
        assertFalse(preferencia.inServicio());
        assertNotNull(respuesta("function/serviciosestadovalor", 6));

        alarma.get().findViewById(R.id.btnMinizar).performClick();
        assertNotNull(iniciada(MenuPrincipalActivity.class));
    }

    @Test
    public void minimizadaLaSolicitudSigueEnUnaNotificacion() throws Exception {
        Intent minimizado = null;
        // Looks among the services started so far for the minimized-request service, then runs it
        // by hand, since the shadow only records the start.
        for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
            if (ServicioMinimizadoService.class.getName().equals(s.getComponent().getClassName())) minimizado = s;
        }
        ServicioMinimizadoService servicio = Robolectric.buildService(ServicioMinimizadoService.class, minimizado)
                .create().startCommand(0, 1).get();
        Notification n = shadowOf(servicio).getLastForegroundNotification();
        assertEquals("Servicio Calle 72", shadowOf(n).getContentTitle().toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification channel must not be muted, and tapping the notification must reopen the
        // alarm screen.
        assertTrue(nm.getNotificationChannel(n.getChannelId()).getImportance() > NotificationManager.IMPORTANCE_NONE);
        Intent abre = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AlarmaActivity.class.getName(), abre.getComponent().getClassName());
    }

    @Test
    public void servicioCanceladoPorLaCentralMuestraElMensaje() throws Exception {
        // The server marks 5001 cancelled before the driver accepts, so the answer to the accept
        // leads to the message screen and state 10.
        servidor.cancelarServicio(5001);
        alarma.get().findViewById(R.id.btnAceptar).performClick();
        esperarTareas();

        Intent mensaje = iniciada(MensajeActivity.class);
        NotificacionBean aviso = mensaje.getParcelableExtra("notificacion");
        assertEquals("SERVICIO CANCELADO", aviso.getTitulo());
        assertEquals(10, NotificacionDao.getInstance(app).getByServicioId(5001).getEstadoId());
        assertFalse(preferencia.inServicio());
    }
    @Test
    public void trasAgotarseElTiempoAtrasYaNoPideRechazar() throws Exception {
        // After the timeout, back closes the screen without the reject dialog and sends no state
        // 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        esperarTareas();
        alarma.get().onBackPressed();
        esperarTareas();

        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(alarma.get().isFinishing());
        assertEquals(null, respuesta("function/serviciosestadovalor", 5));
    }
    @Test
    public void siElServidorNoReconoceLaRespuestaQuedaSinResponder() throws Exception {
        // Removing the service from the server's seed makes the server answer that it is not
        // found; the request is then stored as 6 and no map opens.
        servidor.getSemilla().getJSONArray("servicios").remove(0);
        alarma.get().findViewById(R.id.btnAceptar).performClick();
        esperarTareas();

        assertEquals("Servicio no encontrado", ShadowToast.getTextOfLatestToast());
        assertEquals(6, NotificacionDao.getInstance(app).getByServicioId(5001).getEstadoId());
        assertFalse(preferencia.inServicio());
        assertEquals(null, iniciada(MapaServicioV2Activity.class));
        assertTrue(alarma.get().isFinishing());
    }

    @Test
    public void sinSolicitudPendienteLaAlarmaSeCierra() throws Exception {
        // With no stored request, the screen finishes already in create.
        NotificacionDao.getInstance(app).deleteAllData();
        ActivityController<AlarmaActivity> vacia = Robolectric.buildActivity(AlarmaActivity.class).create();
        assertTrue(vacia.get().isFinishing());
        vacia.destroy();
    }
}
