/*
 * Exercises the settings screen row by row, reaching each row by its visible title through the
 * ListView adapter and tapping or typing into it as a driver would. Values are seeded in the
 * "preferencias" file, the default SharedPreferences, secure settings or the external-storage
 * shadow, and then checked in summaries, stored preferences, files, toasts or the requests the
 * test server receives. The "Puerto" row stays disabled until the configuration password is
 * accepted, and leaving the screen locks it again, so the tests reopen the screen with abrir to
 * see what persisted. After each tap the main looper is idled so the dialogs and posted work have
 * run.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.utils.MyPreferencia;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, each of its rows as the driver uses it. */
public class PrefenciaActivityTest extends PruebaPantallaConductor {

    /**
     * The file the app keeps its session and state flags in; it is distinct from the default
     * SharedPreferences that hold "puerto".
     */
    private SharedPreferences preferencias;

    @Before
    public void archivoDePreferencias() {
        // Fetched again before each test, so every test writes into the current app's file.
        preferencias = app.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }

    /** The rows about the account and the phone: user, device, version, company and the driver's MQTT channels. */
    @Test
    public void muestraLasFilasDeInformacion() {
        // Seeded before the screen opens, because the rows read their summaries when they are
        // built.
        preferencias.edit().putString("usuario", "conductor1").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        PrefenciaActivity ajustes = abrir();

        assertEquals("conductor1", resumen(ajustes, "Usuario"));
        assertEquals("a1b2c3", resumen(ajustes, "Identificador del equipo"));
        // The channel rows build their topic paths from the seed driver's id, 101.
        assertEquals("7", resumen(ajustes, "Empresa"));
        assertEquals("/novus/nmtaxi/101/mensaje/#", resumen(ajustes, "Canal de mensajes"));
        assertEquals("/novus/nmtaxi/101/servicio/#", resumen(ajustes, "Canal de servicios"));
        assertEquals("/novus/nmtaxi/101/comando/#", resumen(ajustes, "Canal de comandos"));
    }

    /** The port is locked until the unlock word; the port typed then is kept and the next request goes there. */
    @Test
    public void elPuertoDesbloqueadoSeGuardaYLoUsaLaSiguientePeticion() throws Exception {
        // A port that would fail is stored first, so a request that still reaches the server
        // proves the newly typed port was used.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("puerto", "1").commit();
        PrefenciaActivity ajustes = abrir();
        tocar(ajustes, "Puerto");
        // While locked, tapping "Puerto" opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        escribir(ajustes, "Contraseña de configuración", "novus");
        // The port the test server listens on.
        String puerto = String.valueOf(servidor.getPuerto());
        escribir(ajustes, "Puerto", puerto);
        assertEquals(puerto, resumen(ajustes, "Puerto"));
        // Leaving by Back locks the field again, so a freshly opened screen shows it disabled.
        ajustes.onBackPressed();
        assertFalse(preferencia(abrir(), "Puerto").isEnabled());

        // The payments screen's request has to arrive at the server, which it only can through the
        // saved port.
        Robolectric.buildActivity(PagosActivity.class).setup();
        esperar(() -> servidor.recibidos("service/payments").size() == 1);
    }

    /** The word is matched exactly; an empty port falls back to the app's default one. */
    @Test
    public void otraPalabraNoDesbloqueaYUnPuertoVacioVuelveAlDeFabrica() {
        PrefenciaActivity ajustes = abrir();
        // "Novus" differs from the word only in case and leaves the port locked.
        escribir(ajustes, "Contraseña de configuración", "Novus");
        assertFalse(preferencia(ajustes, "Puerto").isEnabled());
        escribir(ajustes, "Contraseña de configuración", "novus");
        // An empty entry is replaced by 8080 both in the summary and in the stored value.
        escribir(ajustes, "Puerto", "");
        assertEquals("8080", resumen(ajustes, "Puerto"));
        assertEquals("8080", PreferenceManager.getDefaultSharedPreferences(app).getString("puerto", null));
    }

    /** Leaving by the toolbar's arrow locks the fields again, as Back does. */
    @Test
    public void salirPorLaFlechaVuelveABloquear() {
        PrefenciaActivity ajustes = abrir();
        escribir(ajustes, "Contraseña de configuración", "novus");
        ArrayList<View> flecha = new ArrayList<>();
        // The toolbar's up arrow is found through its content description, "Volver".
        ajustes.getWindow().getDecorView().findViewsWithText(flecha, "Volver", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        flecha.get(0).performClick();
        assertTrue(ajustes.isFinishing());
        assertFalse(preferencia(abrir(), "Puerto").isEnabled());
    }

    /** With the result switch on (unlocked), sending a status shows the server's answer. */
    @Test
    public void elInterruptorDeResultadoMuestraLaRespuestaDelEnvio() throws Exception {
        // In a shift and available, so the action buttons actually send a frame.
        preferencias.edit().putBoolean("inJornada", true).putInt("disponibilidad", 1).commit();
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(10.9878);
        fijo.setLongitude(-74.7889);
        // A fixed GPS point tied to driver 101 gives the frame a position without a location fix.
        NMTaxiApp.setGpsPointBean(new GpsPointBean(fijo, 101));
        AccionesActivity acciones = Robolectric.buildActivity(AccionesActivity.class).setup().get();
        acciones.findViewById(R.id.btnFueraDeServicio).performClick();
        // With the result switch still off, one frame is sent and the toast shows only the
        // action's name.
        esperar(() -> servidor.tramas().size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fuera de servicio", ShadowToast.getTextOfLatestToast());

        PrefenciaActivity ajustes = abrir();
        escribir(ajustes, "Contraseña de configuración", "novus");
        // Tapping the row turns the switch on; it is reachable only after the unlock.
        tocar(ajustes, "Ver resultado de transmisión");
        acciones.findViewById(R.id.btnDisponible).performClick();
        // The frame was confirmed over UDP.
        esperar(() -> "OK".equals(ShadowToast.getTextOfLatestToast()));
        // The second press added exactly one more frame.
        assertEquals(2, servidor.tramas().size());
    }

    /** Clearing the cache forgets a stuck service and turn. */
    @Test
    public void limpiarCacheOlvidaElServicioYElTurno() {
        // Values left as a stuck service and a pending turn would leave them.
        preferencias.edit().putBoolean("inServicio", true).putBoolean("turnoPendiente", true)
                .putLong("bahiaIdTurnoAsignado", 3).putInt("BahiasDescargadas", 1).commit();
        tocar(abrir(), "Limpiar caché");
        // The defaults passed are true and -1, so a false or 0 read back means the values were
        // written as reset, not simply absent.
        assertFalse(preferencias.getBoolean("inServicio", true));
        assertFalse(preferencias.getBoolean("turnoPendiente", true));
        assertEquals(0, preferencias.getLong("bahiaIdTurnoAsignado", -1));
        assertEquals(0, preferencias.getInt("BahiasDescargadas", -1));
    }

    @Test
    public void registroDeGpsAbreElRegistro() {
        PrefenciaActivity ajustes = abrir();
        tocar(ajustes, "Registro de GPS");
        // The row starts LogGpsActivity directly, with no dialog.
        assertEquals(LogGpsActivity.class.getName(), shadowOf(ajustes).getNextStartedActivity().getComponent().getClassName());
    }

    /** The company's logo and ringtone are fetched again for the driver's company. */
    @Test
    public void descargarRecursosGuardaElLogoYElTono() throws Exception {
        tocar(abrir(), "Descargar recursos");
        esperar(() -> "Recursos descargados".equals(ShadowToast.getTextOfLatestToast()));
        // The request carries the driver's company id, 7.
        assertEquals(7, servidor.recibidos("properties/recursos").get(0).getLong("empresaId"));
        // Both files must exist with content in the app's "empresa" folder on external storage.
        assertTrue(new File(app.getExternalFilesDir("empresa"), "app_logo.png").length() > 0);
        assertTrue(new File(app.getExternalFilesDir("empresa"), "ring_solicitud_servicio.mp3").length() > 0);
    }

    /** The database is copied into the app's backup folder. */
    @Test
    public void copiaLaBaseDeDatos() {
        tocar(abrir(), "Copia de la base de datos");
        File[] copias = app.getExternalFilesDir("backupDatabase").listFiles();
        // Exactly one copy, equal in size to the NMTaxi.db database file.
        assertEquals(1, copias.length);
        assertEquals(app.getDatabasePath("NMTaxi.db").length(), copias[0].length());
    }

    /** Where the storage's root folder cannot be written, the copy still goes to the app's own folder. */
    @Test
    public void copiaLaBaseDeDatosSinLaRaizDelAlmacenamiento() throws Exception {
        File raiz = File.createTempFile("almacenamiento", ""); // a plain file: no folder can be made in it
        raiz.deleteOnExit();
        // The external storage root becomes a plain file, so no folder can be created under it.
        ShadowEnvironment.setExternalStorageDirectory(raiz.toPath());
        tocar(abrir(), "Copia de la base de datos");
        // The copy still lands in the app's own external "backupDatabase" folder.
        assertEquals(1, app.getExternalFilesDir("backupDatabase").listFiles().length);
    }

    /** The offer switches reach the app's preferences; notifications off also takes the offer window off. */
    @Test
    public void losInterruptoresDeOfertaLleganALasPreferencias() {
        PrefenciaActivity ajustes = abrir();
        MyPreferencia myPreferencia = MyPreferencia.getInstance(app);
        // Each tap flips the switch and writes through to MyPreferencia, so two taps restore it.
        tocar(ajustes, "Mostrar ventana de servicios en oferta");
        assertFalse(myPreferencia.isMostrarVentanaServicioOferta());
        tocar(ajustes, "Mostrar ventana de servicios en oferta");
        assertTrue(myPreferencia.isMostrarVentanaServicioOferta());

        // Turning notifications off also clears the window setting and unchecks its switch on
        // screen.
        tocar(ajustes, "Notificar servicios en oferta");
        assertFalse(myPreferencia.isNotificarServicioOferta());
        assertFalse(myPreferencia.isMostrarVentanaServicioOferta());
        assertFalse(((SwitchPreference) preferencia(ajustes, "Mostrar ventana de servicios en oferta")).isChecked());
    }

    @Test
    public void elServidorDeMensajesElegidoSeGuarda() {
        PrefenciaActivity ajustes = abrir();
        tocar(ajustes, "Servidor de mensajes");
        AlertDialog lista = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the second entry of the list dialog stores the second host string and updates
        // the row summary.
        shadowOf(lista).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.mqtt_host_2), MyPreferencia.getInstance(app).getHostMQTT());
        assertEquals("Servidor 2", resumen(ajustes, "Servidor de mensajes"));
    }

    @Test
    public void calificarAbreLaTienda() {
        PrefenciaActivity ajustes = abrir();
        tocar(ajustes, "Calificar la aplicación");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent abierto = shadowOf(ajustes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        // The store link is a market URI carrying the app's package name.
        assertEquals("market://details?id=com.fenvirel.nmtaxi", abierto.getDataString());
    }

    /** The side menu opens the payments and the settings, and the company's support link. */
    @Test
    public void elMenuLateralAbrePagosAjustesYSoporte() throws Exception {
        String soporte = servidor.getSemilla().getJSONObject("empresa").getJSONObject("parametros").getString("linkSoporte");
        // The support link is read from the "preferencias" file, so it is seeded there before the
        // menu opens.
        preferencias.edit().putString("linkSoporte", soporte).commit();
        MenuPrincipalActivity menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
        Menu lateral = ((NavigationView) menu.findViewById(R.id.navviewLeft)).getMenu();

        // Each menu action is followed by abierta, which drains the intents and returns only the
        // one that action started.
        lateral.performIdentifierAction(R.id.action_lista_pagos, 0);
        assertEquals(PagosActivity.class.getName(), abierta(menu).getComponent().getClassName());
        lateral.performIdentifierAction(R.id.action_configuracion, 0);
        assertEquals(PrefenciaActivity.class.getName(), abierta(menu).getComponent().getClassName());
        lateral.performIdentifierAction(R.id.action_soporte, 0);
        Intent enlace = abierta(menu);
        assertEquals(Intent.ACTION_VIEW, enlace.getAction());
        assertEquals(soporte, enlace.getDataString());
    }

    /** The last screen the menu opened, the ones it opens on its own start aside. */
    private static Intent abierta(MenuPrincipalActivity menu) {
        // Every started intent is consumed, so the next call sees only newer ones; with none it
        // returns null.
        Intent ultima = null;
        for (Intent i; (i = shadowOf(menu).getNextStartedActivity()) != null; ) ultima = i;
        return ultima;
    }

    /**
     * Builds a new screen each time, so a reopened screen shows only what was persisted.
     */
    private static PrefenciaActivity abrir() {
        return Robolectric.buildActivity(PrefenciaActivity.class).setup().get();
    }

    /** The row showing that title (categories aside), as the driver sees it. */
    private static int fila(PrefenciaActivity ajustes, String titulo) {
        ListAdapter filas = ajustes.getListView().getAdapter();
        for (int i = 0; i < filas.getCount(); i++) {
            Preference p = (Preference) filas.getItem(i);
            if (!(p instanceof PreferenceCategory) && titulo.equals(String.valueOf(p.getTitle()))) return i;
        }
        throw new AssertionError("Sin fila " + titulo);
    }

    private static Preference preferencia(PrefenciaActivity ajustes, String titulo) {
        return (Preference) ajustes.getListView().getAdapter().getItem(fila(ajustes, titulo));
    }

    /**
     * String.valueOf turns a missing summary into "null" rather than throwing.
     */
    private static String resumen(PrefenciaActivity ajustes, String titulo) {
        return String.valueOf(preferencia(ajustes, titulo).getSummary());
    }

    /**
     * The click is given a freshly built row view along with the position and id, as a tap from
     * the list would be.
     */
    private static void tocar(PrefenciaActivity ajustes, String titulo) {
        ListView lista = ajustes.getListView();
        int i = fila(ajustes, titulo);
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, lista.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row, types the text in its dialog and accepts. */
    private static void escribir(PrefenciaActivity ajustes, String titulo, String texto) {
        // The tap opens the row's dialog; the text goes into the preference's own EditText and is
        // accepted with the positive button, then the looper is idled so the change listeners have
        // run.
        tocar(ajustes, titulo);
        ((EditTextPreference) preferencia(ajustes, titulo)).getEditText().setText(texto);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
