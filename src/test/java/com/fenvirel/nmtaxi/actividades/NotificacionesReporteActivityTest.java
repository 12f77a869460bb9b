/*
 * Drives the messages report and the alert map as a driver reaches them, starting each report from
 * the side menu of MenuPrincipalActivity and rebuilding the started intent with Robolectric.
 * Messages come either from the server's alerts or from pushes delivered before the report opens.
 * The helpers lay the RecyclerView out so that view holders exist, and they read titles in adapter
 * order. The map tests grab the GoogleMap through getMapAsync and idle the main looper so the
 * callback runs before markers or map type are read.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvirel.nmtaxi.PruebaConConductor;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.modelo.VehiculoBean;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages report, filled from the server, filtered by day, its image preview and its alert map. */
public class NotificacionesReporteActivityTest extends PruebaConConductor {

    /**
     * olvidarActividades drops the intents the menu starts on its own launch, so iniciada finds
     * the one the menu item produced; esperarTareas lets the report's background load end before
     * anything is asserted.
     */
    private NotificacionesReporteActivity abrirDesdeMenu() throws Exception {
        ActivityController<MenuPrincipalActivity> menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup();
        olvidarActividades();
        ((NavigationView) menu.get().findViewById(R.id.navviewLeft)).getMenu().performIdentifierAction(R.id.action_mensaje, 0);
        Intent intent = iniciada(NotificacionesReporteActivity.class);
        assertNotNull(intent);
        NotificacionesReporteActivity reporte = Robolectric.buildActivity(NotificacionesReporteActivity.class, intent).setup().get();
        esperarTareas();
        return reporte;
    }

    /**
     * A RecyclerView binds no holders until it is measured and laid out; the tall 4000-pixel
     * layout lets the few rows these tests read be bound, so the lookup by position does not
     * return null.
     */
    private static RecyclerView.ViewHolder tarjeta(NotificacionesReporteActivity reporte, int posicion) {
        RecyclerView lista = reporte.findViewById(R.id.listaNotificaciones);
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 4000);
        return lista.findViewHolderForAdapterPosition(posicion);
    }

    /**
     * Rows are read in adapter order, so the list reflects the report's sort; each call to tarjeta
     * lays the list out again.
     */
    private static List<String> titulos(NotificacionesReporteActivity reporte) {
        List<String> r = new ArrayList<>();
        RecyclerView lista = reporte.findViewById(R.id.listaNotificaciones);
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            r.add(((TextView) tarjeta(reporte, i).itemView.findViewById(R.id.txtTituloNotificacion)).getText().toString());
        }
        return r;
    }

    /** A message dispatch pushes to the driver (topic "mensaje"), dated as given. */
    private void pushMensaje(String titulo, long fecha, String imagen) throws Exception {
        // The map becomes the data of one push handed to entregarPush; the title doubles as the
        // message body.
        Map<String, String> datos = new HashMap<>();
        datos.put("topic", "mensaje");
        datos.put("type", "4");
        datos.put("titulo", titulo);
        datos.put("msg", titulo);
        // The date travels as epoch milliseconds in text form, the form the day filter later
        // compares against.
        datos.put("fecha", String.valueOf(fecha));
        // With no image the key is left out entirely rather than sent empty.
        if (imagen != null) datos.put("imagen", imagen);
        entregarPush(datos);
    }

    @Test
    public void lasAlertasDelServidorYSuMapa() throws Exception {
        NotificacionesReporteActivity reporte = abrirDesdeMenu();

        // The report asks the server for alerts using the driver's id as "id".
        assertEquals(conductor.getId(), servidor.recibidos("alertas/findAllAlerta").get(0).getLong("id"));
        // The two server alerts fill the list in this order.
        assertEquals(Arrays.asList("Mensaje de la central", "Vía cerrada"), titulos(reporte));

        // Clears earlier intents so iniciada returns only what the card click starts.
        olvidarActividades();
        // The second card, "Vía cerrada", carries a position, so tapping it opens the alert map.
        tarjeta(reporte, 1).itemView.performClick();
        Intent intent = iniciada(MapaAlertaActivity.class);
        assertNotNull(intent);
        MapaAlertaActivity mapa = Robolectric.buildActivity(MapaAlertaActivity.class, intent).setup().get();
        // Idling lets the map view finish the setup it posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-slot array lets the callback hand the map out of the anonymous class.
        final GoogleMap[] googleMap = new GoogleMap[1];
        ((MapView) mapa.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap m) {
                googleMap[0] = m;
            }
        });
        // getMapAsync delivers the map through the looper, so it is idled again before the map is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Marker alerta = googleMap[0].getMarkers().get(0);
        assertEquals("Vía cerrada", alerta.getTitle());
        // Coordinates are compared with a tolerance of 1e-6 degrees.
        assertEquals(10.9961, alerta.getPosition().latitude, 1e-6);
        assertEquals(-74.801, alerta.getPosition().longitude, 1e-6);
    }

    @Test
    public void filtroPorDiaImagenYBorrado() throws Exception {
        // Three days back at noon, so the message sits well inside that calendar day whatever the
        // clock reads now.
        Calendar hace3Dias = Calendar.getInstance();
        hace3Dias.add(Calendar.DAY_OF_MONTH, -3);
        hace3Dias.set(Calendar.HOUR_OF_DAY, 12);
        pushMensaje("Pico y placa", hace3Dias.getTimeInMillis(), null);
        String foto = servidor.getUrl() + "recursos/soat301.png";
        pushMensaje("Renueve su SOAT", System.currentTimeMillis(), foto);

        NotificacionesReporteActivity reporte = abrirDesdeMenu();
        // With local messages already stored, opening the report makes no call to findAllAlerta,
        // unlike the first test.
        assertEquals(0, servidor.recibidos("alertas/findAllAlerta").size());
        // Newest first: the message sent now precedes the one from three days ago.
        assertEquals(Arrays.asList("Renueve su SOAT", "Pico y placa"), titulos(reporte));

        olvidarActividades();
        // The card holding an image opens the preview with the image URL in the "foto" extra.
        tarjeta(reporte, 0).itemView.performClick();
        Intent preview = iniciada(ArchivoPreviewActivity.class);
        assertEquals(foto, preview.getStringExtra("foto"));

        reporte.showDatePickerDialog(null);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picks the day of the older message; Calendar.MONTH is zero-based, and updateDate takes
        // it that way.
        selector.updateDate(hace3Dias.get(Calendar.YEAR), hace3Dias.get(Calendar.MONTH), hace3Dias.get(Calendar.DAY_OF_MONTH));
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The label shows day/month/year with month plus one and no zero padding; for example day
        // 5 of month index 2 reads "5/3/" followed by the year.
        assertEquals(hace3Dias.get(Calendar.DAY_OF_MONTH) + "/" + (hace3Dias.get(Calendar.MONTH) + 1) + "/" + hace3Dias.get(Calendar.YEAR),
                ((TextView) reporte.findViewById(R.id.txtDia)).getText().toString());
        // The filter runs in the background, so the tasks are awaited before the titles are read;
        // only the message from that day remains.
        reporte.buscar(null);
        esperarTareas();
        assertEquals(Arrays.asList("Pico y placa"), titulos(reporte));

        // Clearing empties both the on-screen adapter and the stored messages read by getLast20.
        reporte.limpiar(null);
        assertEquals(0, ((RecyclerView) reporte.findViewById(R.id.listaNotificaciones)).getAdapter().getItemCount());
        assertEquals(0, NotificacionDao.getInstance(app).getLast20(null).size());
    }

    @Test
    public void enServicioNoSeBorran() throws Exception {
        NotificacionesReporteActivity reporte = abrirDesdeMenu();
        // The service flag is set after the report has loaded, so only the clearing step sees it.
        preferencia.setServicio(true);

        reporte.limpiar(null);

        // During a service limpiar removes nothing, neither the two loaded alerts on screen nor
        // the two stored copies.
        assertEquals(2, ((RecyclerView) reporte.findViewById(R.id.listaNotificaciones)).getAdapter().getItemCount());
        assertEquals(2, NotificacionDao.getInstance(app).getLast20(null).size());
    }

    /** Scrolling down the report, a message with an image shows it, also on a card that held a message without one. */
    @Test
    public void alDesplazarseSeVenLasImagenes() throws Exception {
        String foto = servidor.getUrl() + "recursos/soat301.png";
        long ahora = System.currentTimeMillis();
        // Six messages with images, dated 20 down to 15 minutes ago, so they are the oldest.
        for (int i = 0; i < 6; i++) pushMensaje("Con imagen " + i, ahora - 60000L * (20 - i), foto);
        // Six without images, dated 10 down to 5 minutes ago, so they sort first and take the top
        // cards.
        for (int i = 0; i < 6; i++) pushMensaje("Sin imagen " + i, ahora - 60000L * (10 - i), null);
        NotificacionesReporteActivity reporte = abrirDesdeMenu();
        RecyclerView lista = reporte.findViewById(R.id.listaNotificaciones);
        // An exact 300-pixel height shows only a few cards, so scrolling has to reuse holders that
        // first showed messages without images.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 300);

        // Scrolling 5000 pixels runs to the end of the list, leaving only the oldest messages on
        // screen.
        lista.scrollBy(0, 5000);

        // Every visible card must be an image message whose image view has been made visible again
        // after reuse.
        for (int i = 0; i < lista.getChildCount(); i++) {
            View tarjeta = lista.getChildAt(i);
            assertTrue(((TextView) tarjeta.findViewById(R.id.txtTituloNotificacion)).getText().toString().startsWith("Con imagen"));
            assertEquals(View.VISIBLE, tarjeta.findViewById(R.id.imgNotificacion).getVisibility());
        }
    }

    /** The alert map as a vehicle's alert opens it: at the alert's place, with the vehicle. */
    private ActivityController<MapaAlertaActivity> mapaDeAlerta(VehiculoBean vehiculo) {
        // The alert is built directly with a title and position, skipping the report.
        NotificacionBean alerta = new NotificacionBean();
        alerta.setTitulo("Vía cerrada");
        alerta.setLatitud(10.9961);
        alerta.setLongitud(-74.801);
        // The alert, the vehicle (which may be null) and the screen title travel as the extras
        // "notificacion", "vehiculoBean" and "titulo".
        return Robolectric.buildActivity(MapaAlertaActivity.class, new Intent(app, MapaAlertaActivity.class)
                .putExtra("notificacion", alerta).putExtra("vehiculoBean", vehiculo).putExtra("titulo", "Mensajes"));
    }

    private static GoogleMap mapaDe(MapaAlertaActivity pantalla) {
        final GoogleMap[] googleMap = new GoogleMap[1];
        ((MapView) pantalla.findViewById(R.id.map)).getMapAsync(m -> googleMap[0] = m);
        // Idling runs the getMapAsync callback so the array slot is filled before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return googleMap[0];
    }

    /** A tap on the satellite view while the map still loads is undone; the map opens in the street view. */
    @Test
    public void sateliteAntesDeCargarElMapa() throws Exception {
        // The controller is built but not created, so the screen has no views yet.
        ActivityController<MapaAlertaActivity> controlador = mapaDeAlerta(null);
        // The click is posted rather than done now because the toggle only exists once setup has
        // created the views; it runs when the main looper drains during setup.
        new Handler(Looper.getMainLooper()).post(() -> controlador.get().findViewById(R.id.checkVistaSat).performClick());
        MapaAlertaActivity pantalla = controlador.setup().get();

        // The early tap on the satellite toggle is reverted.
        assertFalse(((ToggleButton) pantalla.findViewById(R.id.checkVistaSat)).isChecked());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapaDe(pantalla).getMapType());
    }

    /** A vehicle with no icon of its own still marks its alert, with the default marker. */
    @Test
    public void vehiculoSinIconoMarcaConElPredeterminado() throws Exception {
        // An empty VehiculoBean has no icon set.
        MapaAlertaActivity pantalla = mapaDeAlerta(new VehiculoBean()).setup().get();

        Marker alerta = mapaDe(pantalla).getMarkers().get(0);
        assertEquals("Vía cerrada", alerta.getTitle());
        assertEquals(10.9961, alerta.getPosition().latitude, 1e-6);
    }
}
