package com.fenvirel.nmtaxi.actividades;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.servicio.MyFirebaseMessagingService;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment receipts; the list itself and a receipt's lines are in DetallePagoActivityTest. */
public class PagosActivityTest extends PruebaPantallaConductor {

    /** A driver with no receipts sees the empty picture instead of the list. */
    @Test
    public void sinRecibosMuestraLaImagenVacia() throws Exception {
        conductor().put("pagos", new JSONArray());
        final PagosActivity pagos = Robolectric.buildActivity(PagosActivity.class).setup().get();
        esperar(() -> pagos.findViewById(R.id.imgEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pagos.findViewById(R.id.listaPagos).getVisibility());
        assertEquals(101, servidor.recibidos("service/payments").get(0).getLong("id"));
    }

    /** In a shift, a "pago" push opens the receipt with its driver and lines, and leaves a notification that leads to the list. */
    @Test
    public void unPushDePagoAbreElRecibo() throws Exception {
        MyPreferencia.getInstance(app).setInJornada(true);
        recibirPushDePago();

        Intent abierto = shadowOf(app).getNextStartedActivity();
        assertEquals(DetallePagoActivity.class.getName(), abierto.getComponent().getClassName());
        DetallePagoActivity detalle = Robolectric.buildActivity(DetallePagoActivity.class, abierto).setup().get();
        assertEquals("Recibo N° RC-000451", ((TextView) detalle.findViewById(R.id.txtNumeroRecibo)).getText().toString());
        assertEquals("Conductor: Carlos Mendoza", ((TextView) detalle.findViewById(R.id.txtConductor)).getText().toString());
        assertEquals(2, ((TableLayout) detalle.findViewById(R.id.tablaDetalle)).getChildCount());

        List<Notification> avisos = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, avisos.size());
        assertEquals("Numero del recibo: RC-000451", shadowOf(avisos.get(0)).getContentText().toString());
        Intent alTocar = shadowOf(avisos.get(0).contentIntent).getSavedIntent();
        assertEquals(PagosActivity.class.getName(), alTocar.getComponent().getClassName());

        // A second receipt closes the one on screen before it opens.
        recibirPushDePago();
        assertTrue(detalle.isFinishing());
    }

    @Test
    public void fueraDeJornadaUnPushDePagoNoAbreNada() throws Exception {
        recibirPushDePago();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Dispatch pushes the driver's seed receipt under topic "pago". */
    private void recibirPushDePago() throws Exception {
        Map<String, String> datos = new HashMap<>();
        datos.put("topic", "pago");
        datos.put("msgInterno", conductor().getJSONArray("pagos").getJSONObject(0).toString());
        Intent intent = FirebaseMessagingService.intentMensaje(app, datos);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        FirebaseMessagingService.esperarMensajes();
    }
}
