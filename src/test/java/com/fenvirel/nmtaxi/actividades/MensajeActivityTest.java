/*
 * Opens the message screen with a NotificacionBean in the notificacion extra and checks its title
 * and text. With type 9, the Cerrar button opens the main menu and finishes the screen; with type
 * 0 it only finishes it.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvirel.nmtaxi.PruebaConConductor;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A full-screen message and its button. */
public class MensajeActivityTest extends PruebaConConductor {

    /**
     * Builds and sets up the screen with a fixed title and text, and the given type, which alone
     * decides what Cerrar does in the tests below.
     */
    private ActivityController<MensajeActivity> abrir(int type) {
        NotificacionBean aviso = new NotificacionBean();
        aviso.setTitulo("Servicio cancelado");
        aviso.setMsg("La central canceló el servicio 5001");
        aviso.setType(type);
        return Robolectric.buildActivity(MensajeActivity.class, new Intent(app, MensajeActivity.class).putExtra("notificacion", aviso)).setup();
    }

    /** The screen's only button, "Cerrar". */
    private static Button cerrar(MensajeActivity activity) {
        ArrayList<View> encontradas = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(encontradas, "Cerrar", View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view containing Cerrar, ignoring case. get(0) throws if there is none,
        // and the cast fails if that view is not a Button.
        return (Button) encontradas.get(0);
    }

    @Test
    public void muestraElMensajeYSuBotonVuelveAlMenu() throws Exception {
        ActivityController<MensajeActivity> mensaje = abrir(9);
        assertEquals("Servicio cancelado", ((TextView) mensaje.get().findViewById(R.id.txtTitulo)).getText().toString());
        assertEquals("La central canceló el servicio 5001", ((TextView) mensaje.get().findViewById(R.id.txtMensaje)).getText().toString());

        cerrar(mensaje.get()).performClick();
        // iniciada returns the intent recorded for MenuPrincipalActivity; it is non-null only when
        // that screen was started.
        assertNotNull(iniciada(MenuPrincipalActivity.class));
        assertTrue(mensaje.get().isFinishing());
    }

    @Test
    public void otroMensajeSoloSeCierra() throws Exception {
        ActivityController<MensajeActivity> mensaje = abrir(0);
        cerrar(mensaje.get()).performClick();
        // No menu starts for type 0, yet the screen still finishes.
        assertNull(iniciada(MenuPrincipalActivity.class));
        assertTrue(mensaje.get().isFinishing());
    }
}
