/*
 * Drives the service map screen of an accepted service with Robolectric and checks what servidor
 * recorded. Every test starts from the same setup: a push for service 5001 is delivered, the alarm
 * screen accepts it, and the map screen is opened with the intent that acceptance started. The
 * tests then click the state, cancel or message buttons, or deliver a dispatch command push. They
 * check the request bodies, the stored notification, the preferences and which screen opens next.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.nmtaxi.PruebaConConductor;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.EstadoServicioDao;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.servicio.ServiceServicio;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The active service, from the accepted request to its end or cancellation. */
public class MapaServicioV2ActivityTest extends PruebaConConductor {

    /**
     * Controller of the map screen under test, rebuilt by servicioAceptado before every test.
     */
    private ActivityController<MapaServicioV2Activity> mapa;

    @Before
    public void servicioAceptado() throws Exception {
        EstadoServicioDao.getInstance(app).dummyData();
        entregarPush(pushDeServicio(5001));
        olvidarActividades();
        ActivityController<AlarmaActivity> alarma = Robolectric.buildActivity(AlarmaActivity.class).setup();
        alarma.get().findViewById(R.id.btnAceptar).performClick();
        // Waits for the work set off by the accept click before the map screen is built.
        esperarTareas();
        // iniciada returns the Intent recorded for the started map screen, so the screen under
        // test gets the same extras the app passed.
        mapa = Robolectric.buildActivity(MapaServicioV2Activity.class, iniciada(MapaServicioV2Activity.class)).setup();
        // A second wait covers the work the map screen starts during its own setup.
        esperarTareas();
    }

    private Button boton() {
        // The single state button, whose label and action move forward through the service steps.
        return (Button) mapa.get().findViewById(R.id.btnEstado);
    }

    /**
     * Reads the last body servidor recorded for ruta, checks that it belongs to service 5001 and
     * returns its actividad.id. With nothing recorded, size() - 1 is -1 and get throws, which
     * fails the test.
     */
    private int ultimoEstado(String ruta) throws Exception {
        JSONObject r = servidor.recibidos(ruta).get(servidor.recibidos(ruta).size() - 1);
        assertEquals(5001, r.getLong("servicioId"));
        return r.getJSONObject("actividad").getInt("id");
    }

    @Test
    public void cadaEstadoLlegaAlServidorYAlFinalQuedaLibre() throws Exception {
        // Before any click, the screen shows the client of the pushed service and the first step,
        // Llegué.
        assertEquals("María Gómez", ((TextView) mapa.get().findViewById(R.id.txtCliente)).getText().toString());
        assertEquals("Llegué", boton().getText().toString());

        // First step: the click posts actividad 23 to function/serviciosestado and relabels the
        // button.
        boton().performClick();
        esperarTareas();
        assertEquals(23, ultimoEstado("function/serviciosestado"));
        assertEquals("Usuario a bordo", boton().getText().toString());

        boton().performClick();
        esperarTareas();
        assertEquals(11, ultimoEstado("function/serviciosestado"));
        assertEquals("Finalizar servicio", boton().getText().toString());

        // The last step uses a different route, function/serviciosestadovalor. It ends the
        // service: the notification takes state 12, the button state returns to 1, the driver
        // leaves service, and the screen opens the menu and finishes.
        boton().performClick();
        esperarTareas();
        assertEquals(12, ultimoEstado("function/serviciosestadovalor"));
        assertEquals(12, NotificacionDao.getInstance(app).getByServicioId(5001).getEstadoId());
        assertEquals(1, preferencia.getEstadoBoton());
        assertFalse(preferencia.inServicio());
        assertNotNull(iniciada(MenuPrincipalActivity.class));
        assertTrue(mapa.get().isFinishing());
    }

    @Test
    public void cancelarOfreceLosMotivosDeLaTabla() throws Exception {
        // The cancel button opens a list dialog of reasons instead of cancelling at once.
        mapa.get().findViewById(R.id.btnCancelar).performClick();
        AlertDialog motivos = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(motivos).getItems();
        assertEquals(7, items.length);
        // Picking the third reason (index 2) sends state 202. The notification takes that state,
        // the driver leaves service and the menu opens.
        shadowOf(motivos).clickOnItem(2);
        esperarTareas();

        assertEquals(202, ultimoEstado("function/serviciosestado"));
        assertEquals(202, NotificacionDao.getInstance(app).getByServicioId(5001).getEstadoId());
        assertFalse(preferencia.inServicio());
        assertNotNull(iniciada(MenuPrincipalActivity.class));
    }

    @Test
    public void alTerminarDevuelveElServicioALaLista() throws Exception {
        // Marks the screen as started for a result by ListaServicioActivity, so finishing the
        // service has to hand a result back.
        shadowOf(mapa.get()).setCallingActivity(new android.content.ComponentName(app, ListaServicioActivity.class));
        // Three clicks walk the whole sequence: Llegué, Usuario a bordo, Finalizar servicio.
        boton().performClick();
        esperarTareas();
        boton().performClick();
        esperarTareas();
        boton().performClick();
        esperarTareas();

        // RESULT_OK is the constant inherited from Activity. The result intent carries the
        // notificacion extra, already at the final state 12.
        assertEquals(MapaServicioV2Activity.RESULT_OK, shadowOf(mapa.get()).getResultCode());
        Intent resultado = shadowOf(mapa.get()).getResultIntent();
        com.fenvirel.nmtaxi.modelo.NotificacionBean n = resultado.getParcelableExtra("notificacion");
        assertEquals(12, n.getEstadoId());
    }
    @Test
    public void unMensajeAlClienteLlegaAlServidor() throws Exception {
        ArrayList<View> botones = new ArrayList<>();
        // findViewsWithText matches any view whose text contains Mensaje, ignoring case; the test
        // takes the first match.
        mapa.get().getWindow().getDecorView().findViewsWithText(botones, "Mensaje", View.FIND_VIEWS_WITH_TEXT);
        botones.get(0).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialogo).getView()).setText("Estoy frente al edificio");
        // The dialog's view is the text field, and the positive button sends what it holds.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperarTareas();

        // The first body recorded for user/enviaMensajeCliente must carry the typed text and the
        // service id, and the toast names the client.
        JSONObject enviado = servidor.recibidos("user/enviaMensajeCliente").get(0);
        assertEquals("Estoy frente al edificio", enviado.getString("mensaje"));
        assertEquals(5001, enviado.getLong("servicioId"));
        assertEquals("Mensaje enviado a María Gómez", ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void siLaCentralLoCancelaLaPantallaVuelveAlMenu() throws Exception {
        Robolectric.buildService(ServiceServicio.class).create().startCommand(0, 1);
        Map<String, String> cancelar = new HashMap<>();
        // A command push of type 9 for service 5001; every value is a string, as the Map<String,
        // String> passed to entregarPush requires.
        cancelar.put("topic", "comando");
        cancelar.put("type", "9");
        cancelar.put("servicioId", "5001");
        cancelar.put("titulo", "Servicio cancelado");
        cancelar.put("msg", "La central canceló el servicio 5001");
        cancelar.put("msgInterno", "Servicio cancelado");
        entregarPush(cancelar);

        // The message screen opens at once, and the notification is marked with state 8.
        assertNotNull(iniciada(MensajeActivity.class));
        assertEquals(8, NotificacionDao.getInstance(app).getByServicioId(5001).getEstadoId());
        // The return to the menu is delayed on the main looper, so it appears only after the
        // looper is advanced 4 seconds.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertNotNull(iniciada(MenuPrincipalActivity.class));
        assertTrue(mapa.get().isFinishing());
    }
}
