/*
 * Drives the service-request form against the fake server inherited from PruebaPantallaConductor.
 * Each test builds the activity, fills some fields and clicks the button labelled "Solicitar",
 * then reads what the server recorded under service/request. One case checks the whole request
 * body and the result dialog; the other checks that a missing phone stops the request before
 * anything is sent.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.fenvirel.nmtaxi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SolicitarServicioActivityTest extends PruebaPantallaConductor {

    /** The filled form reaches service/request with the driver's company, id and vehicle; the answer shows. */
    @Test
    public void enviaLaSolicitudYMuestraLaRespuesta() throws Exception {
        SolicitarServicioActivity activity = Robolectric.buildActivity(SolicitarServicioActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtNombreVia)).setText("72");
        ((EditText) activity.findViewById(R.id.txtDuplicador)).setText("45");
        ((EditText) activity.findViewById(R.id.txtNumeroPuerta)).setText("10");
        ((EditText) activity.findViewById(R.id.txtTelefono)).setText("3005556677");
        ((EditText) activity.findViewById(R.id.txtContacto)).setText("Marta");

        boton(activity, "Solicitar").performClick();
        // The request runs off the main thread behind a progress dialog, so the test waits until
        // the latest dialog is no longer a ProgressDialog, meaning the answer's dialog has
        // replaced it.
        esperar(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        List<JSONObject> recibidos = servidor.recibidos("service/request");
        assertEquals(1, recibidos.size());
        JSONObject servicio = recibidos.get(0);
        // No road type is chosen in this test, yet tipoVia is expected as "Calle".
        assertEquals("Calle", servicio.getString("tipoVia"));
        assertEquals(3005556677L, servicio.getLong("telefono"));
        // None of these ids is typed into the form: solicitanteId, empresaId and vehiculoId are
        // expected from the signed-in driver's session.
        assertEquals(101, servicio.getLong("solicitanteId"));
        assertEquals(7, servicio.getLong("empresaId"));
        assertEquals(301, servicio.getLong("vehiculoId"));
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialogo).getMessage().toString().matches("Servicio \\d+ solicitado"));
    }

    /** Without a phone number the form marks the field and sends nothing. */
    @Test
    public void sinTelefonoNoEnviaNada() throws Exception {
        SolicitarServicioActivity activity = Robolectric.buildActivity(SolicitarServicioActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtNombreVia)).setText("72");

        boton(activity, "Solicitar").performClick();

        // Both checks run right after the click with no wait, so the field error and the empty
        // server log must already be set when the click returns.
        assertEquals("Teléfono inválido", ((EditText) activity.findViewById(R.id.txtTelefono)).getError().toString());
        assertEquals(0, servidor.recibidos("service/request").size());
    }
}
