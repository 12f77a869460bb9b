/*
 * Delivers push data maps through entregarPush and checks how MyFirebaseMessagingService reacts to
 * each topic. Plain topics show messages or toasts, send speech broadcasts, store notifications
 * and chat, and post payment receipts. "comando" pushes carry a type number that selects a remote
 * command: driver state, shift start and end, logout, company parameters and resources, service
 * cancellation, vehicle change, offers, and chat contact state. Effects are read from Robolectric
 * shadows, the "preferencias" file, the DAOs and the requests recorded by the test server. The
 * last test covers the push token upload.
 */
package com.fenvirel.nmtaxi.servicio;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.PruebaConConductor;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.actividades.AlarmaActivity;
import com.fenvirel.nmtaxi.actividades.DetallePagoActivity;
import com.fenvirel.nmtaxi.actividades.ListaOfertaServicioActivity;
import com.fenvirel.nmtaxi.actividades.MensajeActivity;
import com.fenvirel.nmtaxi.basedato.NMTaxiBaseDato;
import com.fenvirel.nmtaxi.dao.CamarasDao;
import com.fenvirel.nmtaxi.dao.ChatDao;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.modelo.CatalogBean;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.modelo.PagoBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.modelo.ServicioOfertaBean;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every push topic and remote command, delivered as dispatch sends them, and the push token. */
public class MyFirebaseMessagingServiceTest extends PruebaConConductor {

    /**
     * Pairs the arguments as key, value, key, value. With an odd count the last key would throw
     * ArrayIndexOutOfBoundsException. A repeated key keeps its last value, so push("topic", "all")
     * gives {topic=all}.
     */
    private static Map<String, String> push(String... claveValor) {
        Map<String, String> datos = new HashMap<>();
        for (int i = 0; i < claveValor.length; i += 2) datos.put(claveValor[i], claveValor[i + 1]);
        return datos;
    }

    /**
     * topic and type are put after the extra pairs, so they always win over the same keys given in
     * claveValor.
     */
    private static Map<String, String> comando(int type, String... claveValor) {
        Map<String, String> datos = push(claveValor);
        datos.put("topic", "comando");
        datos.put("type", String.valueOf(type));
        return datos;
    }

    /**
     * Direct access to the "preferencias" file, for keys the tests set or read by name.
     */
    private SharedPreferences preferencias() {
        return app.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }

    /** The broadcasts sent with that action and casoMensaje. */
    private List<Intent> difundidos(String accion, int casoMensaje) {
        // Keeps the broadcasts with the given action and casoMensaje. An intent without that extra
        // reads as -1, so it never matches a real case number.
        List<Intent> r = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (accion.equals(i.getAction()) && i.getIntExtra("casoMensaje", -1) == casoMensaje) r.add(i);
        }
        return r;
    }

    /** What the app said aloud (the speech broadcasts), in order. */
    private List<String> dicho() {
        List<String> r = new ArrayList<>();
        // Speech requests use casoMensaje 132 and carry the text in textoParaLeer, so this list is
        // the spoken text in send order.
        for (Intent i : difundidos("REQUEST_PROCESSED_TEXTO_LEER_NMTAXI", 132)) r.add(i.getStringExtra("textoParaLeer"));
        return r;
    }

    private NotificacionBean notificacion(Intent intent) {
        // MensajeActivity's intent carries the message as the "notificacion" parcelable.
        return intent.getParcelableExtra("notificacion");
    }

    @Test
    public void mensajesAvisosPagosYDifusion() throws Exception {
        // A type 4 message opens MensajeActivity and stores "msg", while the spoken text is
        // "msgInterno". The speech list is checked after the third push.
        entregarPush(push("topic", "mensaje", "type", "4", "titulo", "Aviso", "msg", "Reunión a las 6", "msgInterno", "Reunión a las seis"));
        assertEquals("Aviso", notificacion(iniciada(MensajeActivity.class)).getTitulo());
        assertEquals("Reunión a las 6", NotificacionDao.getInstance(app).getLast20(null).get(0).getMsg());

        // "mensajetoast" shows "msg" as a toast and stores it, while "msgInterno" goes to speech.
        entregarPush(push("topic", "mensajetoast", "msg", "Vía libre", "msgInterno", "Vía libre por la 30"));
        assertEquals("Vía libre", ShadowToast.getTextOfLatestToast());
        assertEquals("Vía libre", NotificacionDao.getInstance(app).getLast20(null).get(0).getMsg());

        // "all" uses "msgInterno" for both the toast and the speech.
        entregarPush(push("topic", "all", "msgInterno", "Feliz día del taxista"));
        assertEquals("Feliz día del taxista", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Reunión a las seis", "Vía libre por la 30", "Feliz día del taxista"), dicho());

        // A "pago" push carries a whole payment JSON in msgInterno. It opens DetallePagoActivity
        // with the parsed PagoBean and posts notification 9001.
        JSONObject pago = servidor.getSemilla().getJSONArray("conductores").getJSONObject(0).getJSONArray("pagos").getJSONObject(0);
        entregarPush(push("topic", "pago", "msgInterno", pago.toString()));
        PagoBean recibo = iniciada(DetallePagoActivity.class).getParcelableExtra(PagoBean.TAG);
        assertEquals("RC-000451", recibo.getNumeroRecibo());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(9001));
    }

    @Test
    public void fueraDeJornadaSoloLoQueRequiereAtencion() throws Exception {
        // Off shift, ordinary pushes must leave no trace.
        preferencia.setInJornada(false);

        entregarPush(push("topic", "mensaje", "type", "4", "titulo", "Aviso", "msg", "Sin importancia"));
        entregarPush(push("topic", "chat", "msgInterno", "{\"titulo\":\"Central\",\"msg\":\"hola\",\"origen\":{\"id\":1}}"));
        entregarPush(push("topic", "all", "msgInterno", "Promoción de la semana"));
        // The message, chat and broadcast above produced no activity, toast, stored notification
        // or chat row.
        assertNull(siguienteActividad());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, NotificacionDao.getInstance(app).getLast20(null).size());
        assertEquals(0, ChatDao.getInstance(app).getListaMensajesByOrigenId(1).size());

        // requiereAtencion "true" lets a message through even off shift.
        entregarPush(push("topic", "mensaje", "type", "4", "titulo", "Urgente", "msg", "Acérquese a la oficina", "requiereAtencion", "true"));
        assertEquals("Urgente", notificacion(iniciada(MensajeActivity.class)).getTitulo());
    }

    @Test
    public void sobreLaVentanaDelServicioNoSeAbreNada() throws Exception {
        // With AlarmaActivity as the current screen, pushes must not open new screens over it.
        NMTaxiApp.setCurrentActivity(Robolectric.buildActivity(AlarmaActivity.class).get());

        entregarPush(push("topic", "mensaje", "type", "4", "titulo", "Aviso", "msg", "Reunión a las 6"));
        entregarPush(push("topic", "chat", "msgInterno", "{\"titulo\":\"Central\",\"msg\":\"hola\",\"origen\":{\"id\":1}}"));
        JSONObject pago = servidor.getSemilla().getJSONArray("conductores").getJSONObject(0).getJSONArray("pagos").getJSONObject(0);
        entregarPush(push("topic", "pago", "msgInterno", pago.toString()));

        // Nothing was opened, yet the message and the chat were stored and the payment
        // notification was still posted.
        assertNull(siguienteActividad());
        assertEquals("Reunión a las 6", NotificacionDao.getInstance(app).getLast20(null).get(0).getMsg());
        assertEquals("hola", ChatDao.getInstance(app).getListaMensajesByOrigenId(1).get(0).getMensaje());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(9001));
    }

    @Test
    public void comandosDeEstado() throws Exception {
        // The report flag is cleared first, so the assertion shows command 1 set it.
        preferencia.reportarce(false);
        entregarPush(comando(1));
        assertTrue(preferencia.hasReportarce());

        preferencia.reportarce(false);
        // Command 14 sets the button state to the pushed estadoId and sets the report flag. It
        // sends one positions broadcast with case 10, and its msgInterno is spoken, as the check
        // after command 15 shows.
        entregarPush(comando(14, "estadoId", "5", "msgInterno", "Descanso"));
        assertEquals(5, preferencia.getEstadoBoton());
        assertTrue(preferencia.hasReportarce());
        assertEquals(1, difundidos("REQUEST_PROCESSED_POSITIONS_NMTAXI", 10).size());

        // Command 2 moves the button to state 7 and opens its message.
        entregarPush(comando(2, "titulo", "Suspendido", "msg", "Comuníquese con la central"));
        assertEquals(7, preferencia.getEstadoBoton());
        assertEquals("Suspendido", notificacion(iniciada(MensajeActivity.class)).getTitulo());

        // Command 3 picks the state from the service flag. In service it gives state 2; otherwise
        // it gives state 1.
        preferencia.setServicio(true);
        entregarPush(comando(3, "titulo", "Habilitado", "msg", "Termine su servicio"));
        assertEquals(2, preferencia.getEstadoBoton());
        preferencia.setServicio(false);
        entregarPush(comando(3, "titulo", "Habilitado", "msg", "Puede trabajar"));
        assertEquals(1, preferencia.getEstadoBoton());
        assertEquals("Habilitado", notificacion(iniciada(MensajeActivity.class)).getTitulo());

        // Command 15 only speaks msgInterno, so the spoken list now holds command 14's text and
        // this one.
        entregarPush(comando(15, "msgInterno", "Trancón en la calle 72"));
        assertEquals(Arrays.asList("Descanso", "Trancón en la calle 72"), dicho());

        // The three keys start set, so the assertions show command 11 cleared them.
        // bahiaIdTurnoAsignado becomes 0, not removed; the default -1 would show a removal.
        preferencias().edit().putBoolean("inServicio", true).putBoolean("turnoPendiente", true).putLong("bahiaIdTurnoAsignado", 3).commit();
        entregarPush(comando(11));
        assertFalse(preferencias().getBoolean("inServicio", true));
        assertFalse(preferencias().getBoolean("turnoPendiente", true));
        assertEquals(0, preferencias().getLong("bahiaIdTurnoAsignado", -1));

        // The commands above left three stored notifications; command 13 deletes them all.
        assertEquals(3, NotificacionDao.getInstance(app).getLast20(null).size());
        entregarPush(comando(13));
        assertEquals(0, NotificacionDao.getInstance(app).getLast20(null).size());
    }

    @Test
    public void comandosDeJornada() throws Exception {
        // The driver starts off shift with state 0, so every change below comes from the commands.
        preferencia.setInJornada(false);
        preferencia.setEstadoBoton(0);

        // Command 4 starts the shift. It sets state 1 and posts turnoinicio with the driver id. It
        // starts LocalizacionService and sends one positions broadcast with case 10.
        entregarPush(comando(4));
        assertTrue(preferencia.inJornada());
        assertEquals(1, preferencia.getEstadoBoton());
        assertEquals(conductor.getId(), servidor.recibidos("function/turnoinicio").get(0).getLong("id"));
        assertEquals(LocalizacionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, difundidos("REQUEST_PROCESSED_POSITIONS_NMTAXI", 10).size());

        // Command 6 stops and then starts the tracking service, in that order.
        entregarPush(comando(6));
        assertEquals(LocalizacionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LocalizacionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The ActivityManager shadow is told that LocalizacionService is running before command 5
        // arrives.
        ActivityManager.RunningServiceInfo rastreo = new ActivityManager.RunningServiceInfo();
        rastreo.service = new ComponentName(app, LocalizacionService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(rastreo));
        // Command 5 ends the shift. It stops tracking, clears the shift flag, sets state 4 and
        // posts turnofin with the driver id.
        entregarPush(comando(5));
        assertEquals(LocalizacionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(preferencia.inJornada());
        assertEquals(4, preferencia.getEstadoBoton());
        assertEquals(conductor.getId(), servidor.recibidos("function/turnofin").get(0).getLong("id"));
    }

    @Test
    public void cierreDeSesionRemoto() throws Exception {
        // inQuote and inServicio start true, so the checks show command 7 cleared both.
        preferencias().edit().putBoolean("inQuote", true).putBoolean("inServicio", true).commit();

        entregarPush(comando(7));

        assertFalse(preferencia.inTurno());
        assertFalse(preferencia.inServicio());
    }

    @Test
    public void parametrosYRecursosDeLaEmpresa() throws Exception {
        // Command 8 asks properties/findbyall for this user and saves the company values to
        // preferences. It also stores every seeded bay in the Bahia table and every seeded camera.
        entregarPush(comando(8));
        assertEquals(conductor.getId(), servidor.recibidos("properties/findbyall").get(0).getLong("userId"));
        assertEquals(16, preferencias().getInt("reporteZoom", 0));
        assertEquals("Taxis del Caribe", preferencias().getString("empresaDescripcion", null));
        // The news URL is built from the server URL with empresaId 7 and userId 101.
        assertEquals(servidor.getUrl() + "noticias?empresaId=7&userId=101", preferencias().getString("urlNoticias", null));
        assertEquals(20, preferencias().getInt("servicioTiempoAceptar", 0));
        android.database.Cursor bahias = NMTaxiBaseDato.getInstance(app).getMyWritableDatabase().rawQuery("SELECT * FROM Bahia", null);
        assertEquals(servidor.getSemilla().getJSONArray("bahias").length(), bahias.getCount());
        bahias.close();
        assertEquals(2, preferencias().getInt("BahiasDescargadas", 0));
        assertEquals(servidor.getSemilla().getJSONArray("camaras").length(), CamarasDao.getInstance(app).getAllCamaraBean().size());

        // The screen density saved here is sent with command 12's resource request.
        preferencias().edit().putString("telefonoDensidad", "xhdpi").commit();
        entregarPush(comando(12));
        JSONObject pedido = servidor.recibidos("properties/recursos").get(0);
        assertEquals(7, pedido.getLong("empresaId"));
        assertEquals("xhdpi", pedido.getString("densidad"));
        // The downloaded resources are saved under the external "empresa" folder. A non-zero
        // length shows each file was written.
        File carpeta = app.getExternalFilesDir("empresa");
        assertTrue(new File(carpeta, "ring_solicitud_servicio.mp3").length() > 0);
        assertTrue(new File(carpeta, "app_logo.png").length() > 0);
        assertEquals("Recursos descargados", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void servicioCanceladoPorLaCentral() throws Exception {
        // Service 5001 is stored with state 4 and type 2, and the driver is in service with button
        // state 2.
        NotificacionBean servicio = new NotificacionBean();
        servicio.setServicioId(5001);
        servicio.setEstadoId(4);
        servicio.setType(2);
        NotificacionDao.getInstance(app).insert(servicio);
        preferencia.setServicio(true);
        preferencia.setEstadoBoton(2);

        // Command 9 cancels the service named by servicioId.
        entregarPush(comando(9, "servicioId", "5001", "titulo", "Cancelado", "msg", "El cliente canceló", "msgInterno", "Servicio cancelado"));

        // The cancellation sets the stored service to state 8 and frees the driver with button
        // state 1. It also sets estadoServicio to 8 in preferences and on the shared GPS point,
        // speaks msgInterno and opens the message.
        assertEquals(8, NotificacionDao.getInstance(app).getByServicioId(5001).getEstadoId());
        assertFalse(preferencia.inServicio());
        assertEquals(1, preferencia.getEstadoBoton());
        assertEquals(8, preferencia.getEstadoServicio());
        assertEquals(8, LocalizacionService.getGpsPointBean().getEstadoServicioId());
        assertEquals(Arrays.asList("Servicio cancelado"), dicho());
        assertEquals("Cancelado", notificacion(iniciada(MensajeActivity.class)).getTitulo());
    }

    @Test
    public void cancelacionDeUnServicioQueNoEstaEnElTelefono() throws Exception {
        // No service 5009 is stored, but the driver is marked in service.
        preferencia.setServicio(true);
        preferencia.setEstadoBoton(2);

        entregarPush(comando(9, "servicioId", "5009", "titulo", "Cancelado", "msgInterno", "Servicio cancelado"));

        // The driver state is still reset to free, with estadoServicio 8. Nothing is spoken and no
        // message opens for a service the phone doesn't hold.
        assertFalse(preferencia.inServicio());
        assertEquals(1, preferencia.getEstadoBoton());
        assertEquals(8, preferencia.getEstadoServicio());
        assertTrue(dicho().isEmpty());
        assertNull(iniciada(MensajeActivity.class));
    }

    @Test
    public void cambioDeVehiculo() throws Exception {
        // Command 10 sends the new vehicle's fields as strings. The assertions show the numbers
        // parsed into the preferences and the stored user.
        entregarPush(comando(10, "id", "302", "movil", "T-102", "idDispositivo", "302", "placa", "UAC456", "tipoVehiculoId", "2",
                "titulo", "Cambio de vehículo", "msg", "Ahora conduce el T-102"));

        assertEquals(302, preferencia.getVehiculoId());
        PersonaBean usuario = UserBeanDao.getInstance(app).getUserBean();
        assertEquals("T-102", usuario.getMovil());
        assertEquals(302, usuario.getIdDispositivo());
        assertEquals(2, usuario.getTipoVehiculoId());
        assertEquals("Cambio de vehículo", notificacion(iniciada(MensajeActivity.class)).getTitulo());
    }

    @Test
    public void ofertasRecibidasYRetiradas() throws Exception {
        // A copy of the seeded offers, so the additions below don't change the server's seed.
        JSONArray ofertas = new JSONArray(servidor.getSemilla().getJSONArray("ofertas").toString());
        // The added offer differs from the first seeded one only in id 5004 and tipoVehiculo 2.
        ofertas.put(new JSONObject(ofertas.getJSONObject(0).toString()).put("id", 5004).put("tipoVehiculo", 2));

        entregarPush(comando(16, "msg", "Nuevas ofertas", "servicios", ofertas.toString()));
        Intent lista = iniciada(ListaOfertaServicioActivity.class);
        assertTrue(lista.getBooleanExtra("fromMqtt", false));
        List<Integer> ids = new ArrayList<>();
        for (Object o : lista.getParcelableArrayListExtra(ServicioOfertaBean.TAG)) ids.add(((ServicioOfertaBean) o).getId());
        // The list screen gets 5002 and 5003 only. The added offer with tipoVehiculo 2 is left
        // out.
        assertEquals(Arrays.asList(5002, 5003), ids);

        // The list is open: new offers and withdrawn ones reach it.
        ListaOfertaServicioActivity pantalla = Robolectric.buildActivity(ListaOfertaServicioActivity.class, lista).setup().get();
        // The screen is built from the same intent, so its adapter starts with the two offers.
        RecyclerView.Adapter<?> tarjetas = ((RecyclerView) pantalla.findViewById(R.id.listaServicio)).getAdapter();
        assertEquals(2, tarjetas.getItemCount());
        // A copy of the second offer with id 5005 is added, and the same command then grows the
        // open list to three cards.
        ofertas.put(new JSONObject(ofertas.getJSONObject(1).toString()).put("id", 5005));
        entregarPush(comando(16, "msg", "Nuevas ofertas", "servicios", ofertas.toString()));
        assertEquals(3, tarjetas.getItemCount());
        // Command 19 withdraws offers by id, so removing 5002 leaves two cards.
        entregarPush(comando(19, "servicios", "[{\"id\":5002}]"));
        assertEquals(2, tarjetas.getItemCount());
        // While the list is open, neither command started a new list screen.
        assertNull(iniciada(ListaOfertaServicioActivity.class));

        // While a service screen is in front, only a toast tells of them.
        NMTaxiApp.setCurrentActivity(Robolectric.buildActivity(AlarmaActivity.class).get());
        // With AlarmaActivity in front, new offers show only the "Ofertas actualizadas" toast.
        entregarPush(comando(16, "msg", "Nuevas ofertas", "servicios", ofertas.toString()));
        assertEquals("Ofertas actualizadas", ShadowToast.getTextOfLatestToast());
        assertNull(iniciada(ListaOfertaServicioActivity.class));
    }

    @Test
    public void ofertaSoloNotificadaConLaVentanaApagada() throws Exception {
        // With the offer window switched off, offers only post a notification whose text is the
        // push's "msg".
        preferencia.setMostrarVentanaServicioOferta(false);

        entregarPush(comando(16, "msg", "Nuevas ofertas", "servicios", servidor.getSemilla().getJSONArray("ofertas").toString()));

        assertNull(iniciada(ListaOfertaServicioActivity.class));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Nuevas ofertas", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void estadoDeUnContactoDelChat() throws Exception {
        // Two chat contacts are stored, ids 1 and 2, each with colour #00838F in type.
        ArrayList<CatalogBean> contactos = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            CatalogBean c = new CatalogBean();
            c.setId(i);
            c.setDescription("Central " + i);
            c.setType("#00838F");
            contactos.add(c);
        }
        ChatDao.getInstance(app).insertDestinario(contactos);

        // Command 18 carries an origin with an id and a new colour.
        entregarPush(comando(18, "origen", "{\"id\":2,\"type\":\"#9E9E9E\"}"));

        // Only contact 2 takes the new colour, and its description is kept. A positions broadcast
        // with case 14 announces the change.
        List<CatalogBean> guardados = ChatDao.getInstance(app).listaAdmintradores();
        assertEquals("#00838F", guardados.get(0).getType());
        assertEquals("#9E9E9E", guardados.get(1).getType());
        assertEquals("Central 2", guardados.get(1).getDescription());
        assertEquals(1, difundidos("REQUEST_PROCESSED_POSITIONS_NMTAXI", 14).size());
    }

    @Test
    public void elTokenSeRegistraEnElServidor() throws Exception {
        // The service is started with a new-token intent. esperarMensajes and esperarTareas then
        // let the token handling and its upload finish before the checks.
        Robolectric.buildService(MyFirebaseMessagingService.class, FirebaseMessagingService.intentNuevoToken(app)).create().startCommand(0, 1);
        FirebaseMessagingService.esperarMensajes();
        esperarTareas();

        // The current token is saved as registration_id and sent to user/setUserBean as codigoGcm,
        // with the driver's id.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, preferencias().getString("registration_id", null));
        JSONObject enviado = servidor.recibidos("user/setUserBean").get(0);
        assertEquals(conductor.getId(), enviado.getLong("id"));
        assertEquals(token, enviado.getString("codigoGcm"));
    }
}
