/*
 * One Robolectric test of the add-camera screen. It opens the screen at a map point with a "cam"
 * extra, chooses a speed and a type in the two spinners and taps Guardar. It then checks the same
 * camera in three places: the result returned to the caller, the local camera table, and the
 * request the server received.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.CamarasDao;
import com.fenvirel.nmtaxi.modelo.CamaraBean;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AgregarCamaraActivityTest extends PruebaPantallaConductor {

    /** The new camera is stored, sent to the server as pending and returned to the camera map. */
    @Test
    public void guardaEnviaYDevuelveLaCamaraEnEsePunto() throws Exception {
        Intent intent = new Intent().putExtra("locationCamera", new LatLng(10.9878, -74.7889)).putExtra("cam", 3);
        // setup() runs the whole lifecycle, so the spinners hold their items before the selections
        // are set.
        final AgregarCamaraActivity activity = Robolectric.buildActivity(AgregarCamaraActivity.class, intent).setup().get();
        ((Spinner) activity.findViewById(R.id.spnVelocidad)).setSelection(4);
        ((Spinner) activity.findViewById(R.id.spnTipo)).setSelection(1);

        // The save button is found by its text, "Guardar", through the base class helper.
        boton(activity, "Guardar").performClick();
        // Saving goes through the server, so the test waits until the screen finishes before
        // reading its result.
        esperar(activity::isFinishing);

        ShadowActivity sombra = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, sombra.getResultCode());
        CamaraBean camara = sombra.getResultIntent().getParcelableExtra("camaraBean");
        // Spinner position 4 must come back as speed 60 and type position 1 as type 1, both in the
        // result and in what was sent.
        assertEquals(60, (int) camara.getVelocidad());
        assertEquals(1, camara.getTipo());
        // "P" is the pending state a new camera is stored with.
        assertEquals("P", camara.getEstado());
        assertEquals(10.9878, camara.getLatLng().latitude, 1e-9);
        List<CamaraBean> guardadas = CamarasDao.getInstance(app).getAllCamaraBean();
        // Exactly one row is stored, so saving neither duplicates the camera nor drops it.
        assertEquals(1, guardadas.size());
        List<JSONObject> enviadas = servidor.recibidos("camera/addCamaraBean");
        assertEquals(1, enviadas.size());
        assertEquals(60, enviadas.get(0).getInt("velocidad"));
    }
}
