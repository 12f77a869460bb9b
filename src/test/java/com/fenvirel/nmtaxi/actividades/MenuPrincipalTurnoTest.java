package com.fenvirel.nmtaxi.actividades;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.TurnoPrincipal;
import com.fenvirel.nmtaxi.servicio.MyFirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MenuPrincipalTurnoTest extends PruebaEnJornada {

    private JSONArray cola;

    @Before
    public void enTurno() throws Exception {
        entrarEnJornada();
        // Dispatch has given the driver the third turn at the terminal.
        cola = servidor.getSemilla().getJSONArray("bahias").getJSONObject(0).getJSONArray("turnos");
        cola.put(new JSONObject().put("personaId", 101).put("movil", "T-101").put("color", "#2E7D32").put("observacion", ""));
    }

    /** While in a turn the menu shows the bay and the turn number and says them; when the turn moves up it says the new one. */
    @Test
    public void cajaDeTurnoConVoz() throws Exception {
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the box's endless pulse takes real time
        ActivityController<MenuPrincipalActivity> controlador = Robolectric.buildActivity(MenuPrincipalActivity.class).setup();
        arrancarLocalizacion(); // the menu starts it inside the shift
        MenuPrincipalActivity menu = controlador.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // the turn check repeats from here
        View caja = menu.findViewById(R.id.layoutTurno);
        TextView numero = menu.findViewById(R.id.txtTurno);
        TextView bahia = menu.findViewById(R.id.txtNombreBahia);
        TextToSpeech voz = ReflectionHelpers.getField(menu, "tts");

        fijar(10.9088, -74.7935, 0f, false);
        esperarHasta(() -> caja.getVisibility() == View.VISIBLE, 10);
        assertEquals("03", numero.getText().toString());
        assertEquals("Bahía Terminal de Transporte", bahia.getText().toString());
        esperarHasta(() -> "bahía terminal de transporte, turno 3".equals(shadowOf(voz).getLastSpokenText()), 5);

        cola.remove(0); // the first taxi leaves with a passenger
        fijar(10.9108, -74.7935, 12f, false); // about 220 m on: the next report
        esperarHasta(() -> "02".equals(numero.getText().toString()), 10);
        esperarHasta(() -> "turno 2".equals(shadowOf(voz).getLastSpokenText()), 5);
        controlador.pause().stop().destroy();
    }

    /** The TurnoPrincipal message saying the turn has ended hides the box and drops the turn. */
    @Test
    public void turnoTerminadoPorMensaje() throws Exception {
        ShadowChoreographer.setPaused(true);
        preferencias().edit().putBoolean("inQuote", true).putInt("turnoNumber", 3).putString("turnoZona", "Bahía Terminal de Transporte").commit();
        ActivityController<MenuPrincipalActivity> controlador = Robolectric.buildActivity(MenuPrincipalActivity.class).setup();
        View caja = controlador.get().findViewById(R.id.layoutTurno);
        assertEquals(View.VISIBLE, caja.getVisibility());

        TurnoPrincipal turno = new TurnoPrincipal();
        turno.setSuccess(false);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().actualizarUITurno(turno);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, caja.getVisibility());
        assertFalse(preferencias().getBoolean("inQuote", true));
        controlador.pause().stop().destroy();
    }

    /** A menu left at once, within the 1.5 s before its turn check repeats, starts no repeating check behind the next screen. */
    @Test
    public void dejarElMenuAlAbrirloNoDejaLaRevisionDelTurno() throws Exception {
        System.setProperty("robolectric.useRealCountDownTimer", "true"); // the 1.5 s really counts
        try {
            ActivityController<MenuPrincipalActivity> controlador = Robolectric.buildActivity(MenuPrincipalActivity.class).setup();
            controlador.pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            assertNull(ReflectionHelpers.getField(controlador.get(), "timerActualizarTurno"));
            controlador.stop().destroy();
        } finally {
            System.clearProperty("robolectric.useRealCountDownTimer");
        }
    }
}
