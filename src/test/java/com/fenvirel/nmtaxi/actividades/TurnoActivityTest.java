/*
 * Exercises the turn screen against the fake server during a shift. It covers a turn requested
 * from the main menu inside the terminal's entry zone, a request outside every zone, the close on
 * the turn-ended broadcast, and the colour of each queued turn. A screen opened from a bay card
 * gets the bay as a Gson-built BahiasBean extra with listaTurno true; one opened from the menu
 * gets no extras. Server calls finish off the main thread, so the tests poll with esperarHasta,
 * with a limit of 10.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.BahiasBean;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TurnoActivityTest extends PruebaEnJornada {

    @Before
    public void enJornada() throws Exception {
        entrarEnJornada();
    }

    /** From the main menu inside the terminal's entry zone: request a turn, see it marked and hear it, then cancel it and go back. */
    @Test
    public void solicitarYCancelarTurno() throws Exception {
        // Every data source is given a 1000 ms clip, so the shadow player can prepare and play the
        // turn's sound.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the turn's sound
        arrancarLocalizacion();
        // A fix near the seeded terminal point. The screen is opened only once the server holds a
        // position for driver 101, since the server grants a turn by where it sees the driver.
        fijar(10.9088, -74.7935, 0f, false);
        esperarHasta(() -> servidor.posicion(101) != null, 10);

        ActivityController<TurnoActivity> controlador = Robolectric.buildActivity(TurnoActivity.class).setup();
        TurnoActivity actividad = controlador.get();
        GridView grilla = actividad.findViewById(R.id.listaTurno);
        esperarHasta(() -> !servidor.recibidos("bahias/findbycriteria").isEmpty(), 10);
        // Opened from the menu the screen has no bay, and its first queue query carries bay id 0.
        assertEquals(0, servidor.recibidos("bahias/findbycriteria").get(0).getJSONObject("bahia").getLong("id"));

        boton(actividad, "Solicitar turno").performClick();
        // The server places the driver third in the queue, so the grid grows to three rows and the
        // toast, title and spoken text all name turn 3.
        esperarHasta(() -> grilla.getChildCount() == 3, 10);
        assertEquals("Turno 3 en Bahía Terminal de Transporte", ShadowToast.getTextOfLatestToast());
        assertEquals("Bahía Terminal de Transporte", ((Toolbar) actividad.findViewById(R.id.appbar)).getTitle());
        View mia = grilla.getChildAt(2);
        assertEquals("03", ((TextView) mia.findViewById(R.id.txtTurno)).getText().toString());
        assertEquals("T-101", ((TextView) mia.findViewById(R.id.txtMovil)).getText().toString());
        // The driver's own row is drawn with border_turnos_bahia and the others with
        // border_turnos.
        assertEquals(R.drawable.border_turnos_bahia, shadowOf(mia.findViewById(R.id.fondoTurnoItem).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.border_turnos, shadowOf(grilla.getChildAt(0).findViewById(R.id.fondoTurnoItem).getBackground()).getCreatedFromResId());
        // tts is private to the activity, so it is read by reflection.
        TextToSpeech voz = ReflectionHelpers.getField(actividad, "tts");
        assertEquals("Su turno es 3", shadowOf(voz).getLastSpokenText());
        assertTrue(preferencias().getBoolean("inQuote", false));

        boton(actividad, "Cancelar turno").performClick();
        AlertDialog confirmar = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancelling goes through the confirmation dialog's positive button.
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarHasta(() -> "Turno cancelado".equals(shadowOf(voz).getLastSpokenText()), 10);
        JSONArray cola = servidor.getSemilla().getJSONArray("bahias").getJSONObject(0).getJSONArray("turnos");
        // The server's queue for this bay is back to two turns, and disponibilidad is expected at
        // 2 after the cancel.
        assertEquals(2, cola.length());
        assertEquals(2, preferencias().getInt("disponibilidad", 0));
        // The screen closes only after a delay, so the looper is advanced three seconds before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(actividad.isFinishing());
        controlador.pause().stop().destroy();
        MediaPlayer sonido = ReflectionHelpers.getField(actividad, "mMediaPlayer");
        // Destroying the activity must release the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sonido).getState());
    }

    /** Outside every bay's entry zone the server gives no turn: its answer is shown and the driver is not in a turn. */
    @Test
    public void fueraDeLaZonaNoHayTurno() throws Exception {
        TurnoActivity actividad = Robolectric.buildActivity(TurnoActivity.class).setup().get();
        boton(actividad, "Solicitar turno").performClick();
        esperarHasta(() -> ShadowToast.getTextOfLatestToast() != null, 10);
        assertEquals("No se encuentra en la zona de una bahía", ShadowToast.getTextOfLatestToast());
        // Because the default passed here is true, a false result proves inQuote was written as
        // false, not just left unset.
        assertFalse(preferencias().getBoolean("inQuote", true));
        assertEquals(0, ((GridView) actividad.findViewById(R.id.listaTurno)).getCount());
    }

    /** When the turn window ends, the turn screen opened from the menu goes back to the menu; one opened from a bay card stays. */
    @Test
    public void finDelTurnoCierraLaPantallaDelMenu() throws Exception {
        preferencias().edit().putBoolean("inQuote", true).commit();
        TurnoActivity desdeMenu = Robolectric.buildActivity(TurnoActivity.class).setup().get();
        Intent tarjeta = new Intent(app, TurnoActivity.class)
                .putExtra("bahia", new Gson().fromJson(servidor.getSemilla().getJSONArray("bahias").getJSONObject(1).toString(), BahiasBean.class))
                .putExtra("listaTurno", true);
        TurnoActivity desdeBahia = Robolectric.buildActivity(TurnoActivity.class, tarjeta).setup().get();

        // One app-wide broadcast reaches both screens; only the one opened from the menu finishes
        // and starts MenuPrincipalActivity.
        app.sendBroadcast(new Intent("REQUEST_PROCESSED_POSITIONS_NMTAXI").putExtra("casoMensaje", BaseActionBarActivity.FINALIZAR_TURNO));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(desdeMenu.isFinishing());
        assertEquals(MenuPrincipalActivity.class.getName(), shadowOf(desdeMenu).getNextStartedActivity().getComponent().getClassName());
        assertFalse(desdeBahia.isFinishing());
    }

    /** Each turn of a bay's queue is drawn in its own colour. */
    @Test
    public void cadaTurnoConSuColor() throws Exception {
        JSONObject bahia = servidor.getSemilla().getJSONArray("bahias").getJSONObject(1);
        // Only the second turn gets a colour here; the first row is expected as #1565C0.
        bahia.getJSONArray("turnos").getJSONObject(1).put("color", "#EF6C00");
        Intent tarjeta = new Intent(app, TurnoActivity.class)
                .putExtra("bahia", new Gson().fromJson(bahia.toString(), BahiasBean.class))
                .putExtra("listaTurno", true);
        GridView grilla = Robolectric.buildActivity(TurnoActivity.class, tarjeta).setup().get().findViewById(R.id.listaTurno);
        esperarHasta(() -> grilla.getChildCount() == 2, 10);

        assertEquals(Color.parseColor("#1565C0"), color(grilla.getChildAt(0)));
        assertEquals(Color.parseColor("#EF6C00"), color(grilla.getChildAt(1)));
    }

    /**
     * Reads the solid colour of the row's GradientDrawable background.
     */
    private static int color(View fila) {
        return ((GradientDrawable) fila.findViewById(R.id.fondoTurnoItem).getBackground()).getColor().getDefaultColor();
    }
}
