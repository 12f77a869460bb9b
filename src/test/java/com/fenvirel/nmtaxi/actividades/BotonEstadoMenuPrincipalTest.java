/*
 * Robolectric tests of the main menu's availability slider. Each test first starts a shift with
 * location running, then opens the menu, in that order. It drags the bar with deslizarA, which
 * calls the bar's own listener around the step-by-step progress changes. Results are read back
 * from the "disponibilidad" preference and from the last frame the test server recorded, where 1
 * is available and 2 is busy.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.SeekBar;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BotonEstadoMenuPrincipalTest extends PruebaEnJornada {

    private MenuPrincipalActivity menu;
    private SeekBar boton;

    @Before
    public void enJornadaDisponible() throws Exception {
        entrarEnJornada();
        arrancarLocalizacion();
        menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
        boton = menu.findViewById(R.id.btnEstadoMenuPrincipal);
    }

    /** Sliding the switch to busy shows it on the button and the next frame carries it; sliding back makes the driver available. */
    @Test
    public void deslizarCambiaDisponibleYOcupado() throws Exception {
        // The bar starts at 85, the available end. The tests slide it to 17 for busy and back to
        // 85.
        fijar(10.9878, -74.7889, 0f, false);
        assertEquals(85, boton.getProgress());

        deslizarA(17);
        assertEquals(2, preferencias().getInt("disponibilidad", -1));
        assertEquals(17, boton.getProgress());
        assertEquals(menu.getString(R.string.str_ocupado), ((Button) menu.findViewById(R.id.btnEstadoMenuPrincipal2)).getText().toString());
        // The frame is sent asynchronously, so the test polls until the last recorded frame
        // carries the new state.
        esperarHasta(() -> ultimoEstado() == 2, 10);

        deslizarA(85);
        assertEquals(1, preferencias().getInt("disponibilidad", -1));
        esperarHasta(() -> ultimoEstado() == 1, 10);
    }

    /** Without Internet, and during a service, the switch refuses the change. */
    @Test
    public void rechazaElCambioSinInternetYEnServicio() throws Exception {
        ConnectivityManager red = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo conectada = red.getActiveNetworkInfo();
        // A null active network makes the device look offline to the activity.
        shadowOf(red).setActiveNetworkInfo(null);
        deslizarA(17);
        assertEquals("Sin internet", ShadowToast.getTextOfLatestToast());
        assertEquals(1, preferencias().getInt("disponibilidad", -1));
        // The refused change left the thumb at 17, so it is dragged back before the second case
        // starts.
        deslizarA(85);

        shadowOf(red).setActiveNetworkInfo(conectada);
        // commit writes synchronously, so the activity sees the flag on the very next drag.
        preferencias().edit().putBoolean("inServicio", true).commit();
        deslizarA(17);
        assertEquals("Acción no disponble durante un servicio", ShadowToast.getTextOfLatestToast());
        assertEquals(1, preferencias().getInt("disponibilidad", -1));
    }

    /** The driver drags the thumb step by step and lets go. */
    private void deslizarA(int destino) {
        SeekBar.OnSeekBarChangeListener oyente = shadowOf(boton).getOnSeekBarChangeListener();
        oyente.onStartTrackingTouch(boton);
        // The step is ±1, so the loop lands exactly on destino, which must lie within the bar's
        // range. The start and stop callbacks wrap the drag like a real touch.
        int paso = destino > boton.getProgress() ? 1 : -1;
        while (boton.getProgress() != destino) {
            boton.setProgress(boton.getProgress() + paso);
        }
        oyente.onStopTrackingTouch(boton);
    }

    private int ultimoEstado() throws Exception {
        // -1 means no frame has been recorded yet, so a waiting condition stays false.
        if (servidor.tramas().isEmpty()) return -1;
        JSONObject t = servidor.tramas().get(servidor.tramas().size() - 1);
        return t.getInt("disponibilidad");
    }
}
