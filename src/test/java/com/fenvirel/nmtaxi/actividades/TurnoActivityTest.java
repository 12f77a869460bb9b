package com.fenvirel.nmtaxi.actividades;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TurnoActivityTest extends PruebaEnJornada {

    @Before
    public void enJornada() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        iniciarSesion();
        preferencias().edit().putBoolean("inJornada", true).putInt("disponibilidad", 1).commit();
    }

    /** From the main menu inside the terminal's entry zone: request a turn, see it marked and hear it, then cancel it and go back. */
    @Test
    public void solicitarYCancelarTurno() throws Exception {
        arrancarLocalizacion();
        fijar(10.9088, -74.7935, 0f, false);
        esperarHasta(() -> servidor.posicion(101) != null, 10);

        ActivityController<TurnoActivity> controlador = Robolectric.buildActivity(TurnoActivity.class).setup();
        TurnoActivity actividad = controlador.get();
        GridView grilla = actividad.findViewById(R.id.listaTurno);
        esperarHasta(() -> !servidor.recibidos("bahias/findbycriteria").isEmpty(), 10);
        assertEquals(0, servidor.recibidos("bahias/findbycriteria").get(0).getJSONObject("bahia").getLong("id"));

        boton(actividad, "Solicitar turno").performClick();
        esperarHasta(() -> grilla.getChildCount() == 3, 10);
        assertEquals("Turno 3 en Bahía Terminal de Transporte", ShadowToast.getTextOfLatestToast());
        assertEquals("Bahía Terminal de Transporte", ((Toolbar) actividad.findViewById(R.id.appbar)).getTitle());
        View mia = grilla.getChildAt(2);
        assertEquals("03", ((TextView) mia.findViewById(R.id.txtTurno)).getText().toString());
        assertEquals("T-101", ((TextView) mia.findViewById(R.id.txtMovil)).getText().toString());
        assertEquals(R.drawable.border_turnos_bahia, shadowOf(mia.findViewById(R.id.fondoTurnoItem).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.border_turnos, shadowOf(grilla.getChildAt(0).findViewById(R.id.fondoTurnoItem).getBackground()).getCreatedFromResId());
        TextToSpeech voz = ReflectionHelpers.getField(actividad, "tts");
        assertEquals("Su turno es 3", shadowOf(voz).getLastSpokenText());
        assertTrue(preferencias().getBoolean("inQuote", false));

        boton(actividad, "Cancelar turno").performClick();
        AlertDialog confirmar = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarHasta(() -> "Turno cancelado".equals(shadowOf(voz).getLastSpokenText()), 10);
        JSONArray cola = servidor.getSemilla().getJSONArray("bahias").getJSONObject(0).getJSONArray("turnos");
        assertEquals(2, cola.length());
        assertEquals(2, preferencias().getInt("disponibilidad", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(actividad.isFinishing());
        controlador.pause().stop().destroy();
    }
}
