/*
 * Tests of the emergency screen, opened from the menu's emergency button through its confirmation
 * dialog. Each alert button writes an alert to the Firebase database, sends a frame with its own
 * availability code, and stores a notification. All of this is refused when no shift is running.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.fenvirel.nmtaxi.PruebaConConductor;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Emergency alerts from the main menu's emergency button. */
public class EmergenciaActivityTest extends PruebaConConductor {

    /**
     * Opens the menu, taps the emergency button and confirms in its dialog. The dialog must close
     * before the emergency screen is started.
     */
    private EmergenciaActivity abrirDesdeMenu() throws Exception {
        ActivityController<MenuPrincipalActivity> menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup();
        olvidarActividades();
        menu.get().findViewById(R.id.imageButton12).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogo.findViewById(R.id.btnEmegencia).performClick();
        assertTrue(!dialogo.isShowing());
        Intent intent = iniciada(EmergenciaActivity.class);
        assertNotNull(intent);
        return Robolectric.buildActivity(EmergenciaActivity.class, intent).setup().get();
    }

    @Test
    public void cadaBotonEnviaSuAlerta() throws Exception {
        // Turns on GPS transmission to Firebase, which the alerts are read back from.
        preferencia.setTransmisionFirebaseGps(true);
        EmergenciaActivity emergencia = abrirDesdeMenu();

        // Each press waits for the "Enviando..." dialog to close, as the user must.
        emergencia.accidente(null);
        esperarTareas();
        emergencia.asistenciaMecanica(null);
        esperarTareas();
        emergencia.grua(null);
        esperarTareas();
        emergencia.policia(null);
        esperarTareas();
        emergencia.bombero(null);
        esperarTareas();
        emergencia.ambulancia(null);
        esperarTareas();
        emergencia.panico(null);
        esperarTareas();

        // Alerts are kept under the driver's company, as a map keyed by alert.
        Map<?, ?> alertas = (Map<?, ?>) FirebaseDatabase.getInstance().leer("alertas/" + conductor.getEmpresaId() + "/noatendidas");
        List<String> tipos = new ArrayList<>();
        for (Object a : alertas.values()) {
            Map<?, ?> alerta = (Map<?, ?>) a;
            // Every alert carries the driver's id in "cd" and the current latitude in "lt".
            assertEquals(conductor.getId(), ((Number) alerta.get("cd")).longValue());
            assertEquals(10.9930, ((Number) alerta.get("lt")).doubleValue(), 1e-6);
            tipos.add((String) alerta.get("tp"));
        }
        // The types are sorted so that the order of the presses does not matter.
        Collections.sort(tipos);
        assertEquals(Arrays.asList("ACCIDENTE", "AMBULANCIA", "BOMBEROS", "GRUA", "MECANICO", "PANICO", "POLICIA"), tipos);

        List<Integer> codigos = new ArrayList<>();
        for (JSONObject trama : servidor.tramas()) codigos.add(trama.getInt("disponibilidad"));
        Collections.sort(codigos);
        // Each alert sends one frame, with codes 8 to 14, one per type.
        assertEquals(Arrays.asList(8, 9, 10, 11, 12, 13, 14), codigos);

        List<String> guardadas = new ArrayList<>();
        // The alerts are stored as notifications of type 50, one per button.
        for (NotificacionBean n : NotificacionDao.getInstance(app).getLast20(Collections.singletonList(50))) guardadas.add(n.getMsg());
        Collections.sort(guardadas);
        assertEquals(Arrays.asList("Accidente", "Ambulancia", "Bomberos", "Grua", "Mecanico", "Panico", "Policia"), guardadas);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fueraDeJornadaNoSeEnvia() throws Exception {
        // With no shift running, no frame, alert or notification is produced.
        preferencia.setInJornada(false);
        EmergenciaActivity emergencia = abrirDesdeMenu();

        emergencia.panico(null);
        esperarTareas();

        assertEquals("Debe iniciar turno para usar esta opción", ShadowToast.getTextOfLatestToast());
        assertEquals(0, servidor.tramas().size());
        assertEquals(0, NotificacionDao.getInstance(app).getLast20(Collections.singletonList(50)).size());
    }
}
