/*
 * Drives the services list screen under Robolectric against the test server, with a logged-in
 * driver from the base class. Seed services are stored through the DAO before the screen opens.
 * The screen is then set up and its background work awaited, and its RecyclerView is laid out by
 * hand so the cards can be read. A service is taken through the menu's code dialog or the QR
 * reader, and the test checks the request the server got, the map intent started and what was
 * stored. Deleting is checked against the in-service preference.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.fenvirel.nmtaxi.PruebaConConductor;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services list, opening a service, taking one by its code or its QR, deleting. */
public class ListaServicioActivityTest extends PruebaConConductor {

    /** A seed service stored on the phone in the state given, as the app keeps the services it got. */
    private void guardado(long servicioId, int estado) throws Exception {
        // Looks the service up by id in the server's seed JSON; an id that is not there stores
        // nothing, and an id found twice would be inserted once per match.
        JSONArray servicios = servidor.getSemilla().getJSONArray("servicios");
        for (int i = 0; i < servicios.length(); i++) {
            if (servicios.getJSONObject(i).getLong("servicioId") == servicioId) {
                // Gson turns the seed JSON into the app's bean, parsing its dates with this
                // day-month-year, 12-hour pattern with an AM/PM marker.
                NotificacionBean n = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").create()
                        .fromJson(servicios.getJSONObject(i).toString(), NotificacionBean.class);
                // The state passed in replaces the seed's one, so each test picks what the card
                // shows: for example, 12 shows "Fin Servicio" and 6 shows "Taxista no Responde".
                n.setEstadoId(estado);
                n.setLongDate(System.currentTimeMillis());
                NotificacionDao.getInstance(app).insert(n);
            }
        }
    }

    private ActivityController<ListaServicioActivity> abrirLista() throws Exception {
        ActivityController<ListaServicioActivity> lista = Robolectric.buildActivity(ListaServicioActivity.class).setup();
        // The list loads in background work; waiting lets that work finish before the caller reads
        // cards or menu results.
        esperarTareas();
        return lista;
    }

    /** The cards the list shows, laid out on a phone-sized screen: "<id> - <client>" and state. */
    private static List<View> tarjetas(Activity activity) {
        RecyclerView lista = (RecyclerView) activity.findViewById(R.id.listaServicio);
        // A RecyclerView creates child views only when it is laid out, so without this measure and
        // layout getChildCount would stay at zero; the exact 1080 by 1920 specs give room for
        // every card these tests store.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 1920);
        List<View> vistas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) vistas.add(lista.getChildAt(i));
        return vistas;
    }

    /** The menu's "code" item: the public code typed in its dialog and accepted. */
    private void tomarPorCodigo(ActivityController<ListaServicioActivity> lista, String codigo) throws Exception {
        shadowOf(lista.get()).clickMenuItem(R.id.action_code);
        // The latest dialog is the one the menu item just opened; if none opened, the findViewById
        // calls below fail.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.txtCodigoServicio)).setText(codigo);
        dialogo.findViewById(R.id.btnAceptar).performClick();
        // Waiting lets the assignment request reach the test server and its answer come back
        // before the caller checks.
        esperarTareas();
    }

    private static String texto(View tarjeta, int id) {
        return ((TextView) tarjeta.findViewById(id)).getText().toString();
    }

    @Test
    public void listaLosServiciosGuardadosConSuEstado() throws Exception {
        guardado(5002, 12);
        guardado(5003, 6);
        // The list is built from the intent the menu's button started, so this test also checks
        // that the button leads to the list.
        Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get().findViewById(R.id.imageButton8).performClick();
        ActivityController<ListaServicioActivity> lista = Robolectric.buildActivity(ListaServicioActivity.class,
                iniciada(ListaServicioActivity.class)).setup();
        esperarTareas();

        List<View> t = tarjetas(lista.get());
        assertEquals(2, t.size());
        // The later-stored 5003 is expected first and 5002 second.
        assertEquals("5003 - SERVICIO", texto(t.get(0), R.id.txtUsuartx));
        assertEquals("Taxista no Responde", texto(t.get(0), R.id.txtEstado));
        assertEquals("5002 - Jorge Ruiz", texto(t.get(1), R.id.txtUsuartx));
        assertEquals("Fin Servicio", texto(t.get(1), R.id.txtEstado));
    }

    @Test
    public void tocarUnServicioLoAbreYVuelveConSuEstado() throws Exception {
        guardado(5002, 12);
        ActivityController<ListaServicioActivity> lista = abrirLista();
        tarjetas(lista.get()).get(0).performClick();

        // The card opens the map for a result, and the request code is what routes the returned
        // bean back to the list.
        ShadowActivity.IntentForResult abierto = shadowOf(lista.get()).getNextStartedActivityForResult();
        assertEquals(MapaServicioV2Activity.class.getName(), nombre(abierto.intent));
        assertEquals(ListaServicioActivity.LISTA_SERVICIO, abierto.requestCode);
        NotificacionBean actualizado = abierto.intent.getParcelableExtra("notificacion");
        // State 202 is set on the bean that was sent; returning it as the result must refresh the
        // card to "Tarifa".
        actualizado.setEstadoId(202);
        shadowOf(lista.get()).receiveResult(abierto.intent, Activity.RESULT_OK, new Intent().putExtra("notificacion", actualizado));
        assertEquals("Tarifa", texto(tarjetas(lista.get()).get(0), R.id.txtEstado));
    }

    @Test
    public void unServicioActivoSeAbrePorSiSolo() throws Exception {
        guardado(5001, 4);
        ActivityController<ListaServicioActivity> lista = abrirLista();
        // Laying out the list binds its cards, and the automatic map start is checked only after
        // that.
        tarjetas(lista.get());

        // A stored service in state 4 makes the list open its map on its own and then finish.
        Intent mapa = iniciada(MapaServicioV2Activity.class);
        assertEquals(5001, mapa.getLongExtra("servicioId", 0));
        assertTrue(lista.get().isFinishing());
    }

    @Test
    public void tomaUnServicioPorSuCodigoPublico() throws Exception {
        ActivityController<ListaServicioActivity> lista = abrirLista();
        tomarPorCodigo(lista, "AB12");

        // The code is posted together with the driver's id. A successful answer stores service
        // 5001 in state 4, sets the button state to 2 and opens the service's map.
        JSONObject pedido = servidor.recibidos("service/assignByCode").get(0);
        assertEquals(conductor.getId(), pedido.getLong("taxistaId"));
        assertEquals("AB12", pedido.getString("codigoPublico"));
        Intent mapa = iniciada(MapaServicioV2Activity.class);
        assertEquals(5001, mapa.getLongExtra("servicioId", 0));
        assertEquals(4, NotificacionDao.getInstance(app).getByServicioId(5001).getEstadoId());
        assertEquals(2, preferencia.getEstadoBoton());
        assertTrue(lista.get().isFinishing());
    }

    @Test
    public void tomaUnServicioLeyendoSuQR() throws Exception {
        ActivityController<ListaServicioActivity> lista = abrirLista();
        shadowOf(lista.get()).clickMenuItem(R.id.action_qrcode);
        ActivityController<LeerQRActivity> lector = Robolectric.buildActivity(LeerQRActivity.class, iniciada(LeerQRActivity.class)).setup();
        ((QRCodeReaderView) lector.get().findViewById(R.id.qrdecoderview)).leerCodigo("NMT-5002-91BC");
        esperarTareas();

        assertEquals("NMT-5002-91BC", servidor.recibidos("service/assignByCode").get(0).getString("codigoQr"));
        Intent mapa = iniciada(MapaServicioV2Activity.class);
        assertEquals(5002, mapa.getLongExtra("servicioId", 0));
        // The reader finishes itself after a successful assignment.
        assertTrue(lector.get().isFinishing());
    }

    @Test
    public void unCodigoYaTomadoMuestraElMensajeDelServidor() throws Exception {
        // The first seed service is given to driver 102, so the server refuses the assignment.
        servidor.getSemilla().getJSONArray("servicios").getJSONObject(0).put("taxistaId", 102);
        ActivityController<ListaServicioActivity> lista = abrirLista();
        tomarPorCodigo(lista, "AB12");

        // The server's message is shown as a toast; no map opens and nothing is stored.
        assertEquals("El servicio ya fue tomado", ShadowToast.getTextOfLatestToast());
        assertNull(iniciada(MapaServicioV2Activity.class));
        assertNull(NotificacionDao.getInstance(app).getByServicioId(5001));
    }

    @Test
    public void sinEstarDisponibleNoSePideCodigo() throws Exception {
        // Button state 2 blocks the code dialog: a toast is shown and no dialog is created.
        preferencia.setEstadoBoton(2);
        ActivityController<ListaServicioActivity> lista = abrirLista();
        shadowOf(lista.get()).clickMenuItem(R.id.action_code);
        assertEquals("Debe estar disponible", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eliminarBorraLosServiciosSalvoDuranteUnServicio() throws Exception {
        guardado(5002, 12);
        ActivityController<ListaServicioActivity> lista = abrirLista();
        // While the driver is in service, deleting keeps the stored cards; once the flag is
        // cleared, the same menu item removes them from both the list and the DAO.
        preferencia.setServicio(true);
        shadowOf(lista.get()).clickMenuItem(R.id.action_eliminar_servicio);
        assertEquals(1, tarjetas(lista.get()).size());

        preferencia.setServicio(false);
        shadowOf(lista.get()).clickMenuItem(R.id.action_eliminar_servicio);
        assertEquals(0, tarjetas(lista.get()).size());
        assertNull(NotificacionDao.getInstance(app).getByServicioId(5002));
    }
}
