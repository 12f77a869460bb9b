/*
 * Tests of the service offers list. Offers are loaded from the server or delivered by "comando"
 * pushes, and only those for the driver's vehicle type are kept. Each card shows the distance from
 * the last GPS point, and its take button is visible only when the offer is within its maximum
 * distance. Taking an offer sends an assignment and opens the service map. Cards are found by
 * laying the list out and matching the service id text.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.PruebaConConductor;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offers of the driver's vehicle type, taking one, and their updates by push. */
public class ListaOfertaServicioActivityTest extends PruebaConConductor {

    /**
     * Builds the screen with the given intent and waits for its background tasks, including the
     * offers request.
     */
    private ActivityController<ListaOfertaServicioActivity> abrirOfertas(Intent intent) throws Exception {
        ActivityController<ListaOfertaServicioActivity> ofertas = Robolectric.buildActivity(ListaOfertaServicioActivity.class, intent).setup();
        esperarTareas();
        return ofertas;
    }

    private static List<View> tarjetas(Activity activity) {
        RecyclerView lista = (RecyclerView) activity.findViewById(R.id.listaServicio);
        // An exact 1080 by 4000 measure lays out every card, so each one becomes a child of the
        // list.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 4000);
        List<View> vistas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) vistas.add(lista.getChildAt(i));
        return vistas;
    }

    private static String texto(View tarjeta, int id) {
        return ((TextView) tarjeta.findViewById(id)).getText().toString();
    }

    /**
     * Finds the card whose id text matches. It returns null when no laid-out card has it.
     */
    private static View tarjeta(Activity activity, long id) {
        for (View t : tarjetas(activity)) {
            if (texto(t, R.id.txtServicioId).equals(String.valueOf(id))) return t;
        }
        return null;
    }

    private static String titulo(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.appbar)).getTitle().toString();
    }

    /**
     * Builds the data of a "comando" push. type selects the action, and the offers travel as a
     * JSON array string.
     */
    private Map<String, String> comando(String type, JSONArray servicios) {
        Map<String, String> datos = new HashMap<>();
        datos.put("topic", "comando");
        datos.put("type", type);
        datos.put("msg", "Ofertas de servicio");
        datos.put("servicios", servicios.toString());
        return datos;
    }

    @Test
    public void listaLasOfertasConSuDistanciaYLasResume() throws Exception {
        // The menu's offers button starts the list screen. Its intent is then used to build it.
        Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get().findViewById(R.id.imageButton11).performClick();
        ActivityController<ListaOfertaServicioActivity> ofertas = abrirOfertas(iniciada(ListaOfertaServicioActivity.class));

        // The list asks for the offers of the driver's id.
        assertEquals(conductor.getId(), servidor.recibidos("service/offer").get(0).getLong("id"));
        assertEquals("Ofertas (2)", titulo(ofertas.get()));
        View cerca = tarjeta(ofertas.get(), 5003);
        // 5003 is close enough to be taken. 5002 lies past its maximum distance, so its button is
        // hidden but still takes space.
        assertTrue(texto(cerca, R.id.txtDistancia), texto(cerca, R.id.txtDistancia).endsWith("Kms"));
        assertEquals(View.VISIBLE, cerca.findViewById(R.id.btnTomarServicio).getVisibility());
        View lejos = tarjeta(ofertas.get(), 5002);
        assertEquals(View.INVISIBLE, lejos.findViewById(R.id.btnTomarServicio).getVisibility());

        // After a second, the screen reads the offers' zones aloud in a single utterance.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TextToSpeech tts = ReflectionHelpers.getField(ofertas.get(), "tts");
        assertEquals(" en aeropuerto,  en centro, ", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void soloSeVenLasOfertasDelTipoDeVehiculo() throws Exception {
        // Changing the vehicle type of the second seed offer to 2 filters out 5003, leaving only
        // 5002.
        servidor.getSemilla().getJSONArray("ofertas").getJSONObject(1).put("tipoVehiculo", 2);
        ActivityController<ListaOfertaServicioActivity> ofertas = abrirOfertas(new Intent());

        assertEquals(1, tarjetas(ofertas.get()).size());
        assertNotNull(tarjeta(ofertas.get(), 5002));
    }

    @Test
    public void tomarUnaOfertaLaVuelveElServicioActivo() throws Exception {
        ActivityController<ListaOfertaServicioActivity> ofertas = abrirOfertas(new Intent());
        tarjeta(ofertas.get(), 5003).findViewById(R.id.btnTomarServicio).performClick();
        esperarTareas();

        // Taking an offer sends its id with the driver's id.
        JSONObject pedido = servidor.recibidos("service/assignOffer").get(0);
        assertEquals(5003, pedido.getLong("id"));
        assertEquals(conductor.getId(), pedido.getLong("taxistaId"));
        Intent mapa = iniciada(MapaServicioV2Activity.class);
        assertEquals(5003, mapa.getLongExtra("servicioId", 0));
        // The taken service is stored with state 4, the driver becomes busy, and the service map
        // opens on it.
        assertEquals(4, NotificacionDao.getInstance(app).getByServicioId(5003).getEstadoId());
        assertEquals(2, preferencia.getEstadoBoton());
    }

    @Test
    public void siOtroLaTomoSeAvisaYSeQuitaLaTarjeta() throws Exception {
        ActivityController<ListaOfertaServicioActivity> ofertas = abrirOfertas(new Intent());
        // Gives seed service 5003 another driver, so the assignment finds it already taken.
        servidor.getSemilla().getJSONArray("servicios").getJSONObject(2).put("taxistaId", 102);
        tarjeta(ofertas.get(), 5003).findViewById(R.id.btnTomarServicio).performClick();
        esperarTareas();

        assertEquals("El servicio ya fue tomado por otro conductor", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tarjetas(ofertas.get()).size());
        assertTrue(tarjeta(ofertas.get(), 5003) == null);
    }

    @Test
    public void lasOfertasLleganPorPushYSeActualizanYRetiran() throws Exception {
        JSONArray seed = servidor.getSemilla().getJSONArray("ofertas");
        // Type "16" delivers offers. With no list open, it starts one marked fromMqtt, which then
        // shows the pushed offers without asking the server.
        entregarPush(comando("16", seed));
        Intent abre = iniciada(ListaOfertaServicioActivity.class);
        assertTrue(abre.getBooleanExtra("fromMqtt", false));
        ActivityController<ListaOfertaServicioActivity> ofertas = abrirOfertas(abre);
        assertEquals(2, tarjetas(ofertas.get()).size());
        assertTrue(servidor.recibidos("service/offer").isEmpty());

        // Adds a third offer, 5001, copied from 5003, to the same set and pushes it again. The
        // open list grows to three cards.
        JSONArray nuevas = new JSONArray(seed.toString()).put(new JSONObject(seed.getJSONObject(1).toString())
                .put("id", 5001).put("nombreZona", "Norte").put("direccion", "Calle 72 # 45 - 10"));
        entregarPush(comando("16", nuevas));
        assertEquals(3, tarjetas(ofertas.get()).size());
        assertEquals("Ofertas (3)", titulo(ofertas.get()));

        // Type "19" withdraws the offers it carries. Here it withdraws 5002.
        entregarPush(comando("19", new JSONArray().put(seed.getJSONObject(0))));
        assertEquals(2, tarjetas(ofertas.get()).size());
        assertTrue(tarjeta(ofertas.get(), 5002) == null);
    }

    /** An offer with no pickup address still shows its destination and value, and the distance rule for its button. */
    @Test
    public void unaOfertaSinDireccionMuestraSusDatos() throws Exception {
        // Drops the pickup address from seed offer 5002.
        servidor.getSemilla().getJSONArray("ofertas").getJSONObject(0).remove("direccion");
        ActivityController<ListaOfertaServicioActivity> ofertas = abrirOfertas(new Intent());

        View sinDireccion = tarjeta(ofertas.get(), 5002);
        assertEquals("Carrera 54 # 70 - 10", texto(sinDireccion, R.id.txtDestino));
        assertEquals("35000", texto(sinDireccion, R.id.txtValor));
        assertEquals(View.INVISIBLE, sinDireccion.findViewById(R.id.btnTomarServicio).getVisibility());
    }

    /** Before the first GPS fix the distance is unknown, so no offer can be taken past its maximum distance. */
    @Test
    public void sinPuntoGpsLaDistanciaEsDesconocida() throws Exception {
        // Clears the last GPS point held by both the service and the app before the list opens.
        ReflectionHelpers.setStaticField(LocalizacionService.class, "gpsPointBean", null);
        ReflectionHelpers.setStaticField(NMTaxiApp.class, "gpsPointBean", null);
        ActivityController<ListaOfertaServicioActivity> ofertas = abrirOfertas(new Intent());

        View oferta = tarjeta(ofertas.get(), 5003);
        // With no point the distance shows as unknown, and the take button stays hidden.
        assertEquals("Desconocido", texto(oferta, R.id.txtDistancia));
        assertEquals(View.INVISIBLE, oferta.findViewById(R.id.btnTomarServicio).getVisibility());
    }
}
