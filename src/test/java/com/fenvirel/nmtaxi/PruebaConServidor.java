package com.fenvirel.nmtaxi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvirel.nmtaxi.basedato.NMTaxiBaseDato;
import com.fenvirel.nmtaxi.dao.BahiaDao;
import com.fenvirel.nmtaxi.dao.CamarasDao;
import com.fenvirel.nmtaxi.dao.ChatDao;
import com.fenvirel.nmtaxi.dao.EstadoServicioDao;
import com.fenvirel.nmtaxi.dao.GPSPointPruebaDao;
import com.fenvirel.nmtaxi.dao.LugarRecargoDao;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.dao.PerfilDao;
import com.fenvirel.nmtaxi.dao.PuntoCamaraDao;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.dao.ZonaLugarRecargoDao;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.NMTaximetro;
import com.fenvirel.nmtaxi.utils.NotificacionNMTaxiManager;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import servidor.ServidorDespacho;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stand-ins: the dispatch server (HTTP on a free
 * port, UDP on 7916) with its seed reloaded, the app's server settings pointed at it, and the
 * Firebase database emptied and given the company node by the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaConServidor {

    protected Application app;
    protected ServidorDespacho servidor;
    protected PersonaBean conductor;

    @Before
    public void levantarServidores() throws Exception {
        app = RuntimeEnvironment.getApplication();
        olvidarSingletons();
        FirebaseDatabase.getInstance().reiniciar();
        servidor = ServidorDespacho.iniciar();
        servidor.reiniciar();
        apuntarAlServidor(app, servidor);
    }

    /**
     * Robolectric keeps static fields from one test to the next, but each test has a new
     * application: the app's singletons would keep the previous test's context, preferences and
     * database.
     */
    private void olvidarSingletons() throws InterruptedException {
        // The clocks of the last test stop first, so that no tick of theirs builds a singleton again.
        LocalizacionService.RelojLocalizacion reloj = ReflectionHelpers.getStaticField(LocalizacionService.RelojLocalizacion.class, "ourInstance");
        if (reloj != null) {
            reloj.setIniciarReloj(false);
            reloj.join(3000);
        }
        NMTaximetro.Reloj relojTaximetro = ReflectionHelpers.getStaticField(NMTaximetro.Reloj.class, "ourInstance");
        if (relojTaximetro != null) {
            relojTaximetro.setIniciarReloj(false);
            relojTaximetro.join(3000);
        }
        Class<?>[] clases = {MyPreferencia.class, NMTaximetro.class, NMTaxiBaseDato.class, NotificacionNMTaxiManager.class,
                UserBeanDao.class, NotificacionDao.class, PerfilDao.class, LugarRecargoDao.class, ZonaLugarRecargoDao.class,
                EstadoServicioDao.class, CamarasDao.class, BahiaDao.class, ChatDao.class, GPSPointPruebaDao.class,
                PuntoCamaraDao.class, NMTaxiApp.class, LocalizacionService.class, LocalizacionService.RelojLocalizacion.class};
        for (Class<?> clase : clases) {
            for (Field campo : clase.getDeclaredFields()) {
                int m = campo.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !campo.getType().isPrimitive() && campo.getType() != String.class && campo.getType() != NMTaxiApp.class) {
                    ReflectionHelpers.setStaticField(clase, campo.getName(), null);
                }
            }
        }
        ReflectionHelpers.setStaticField(NetworkUtilities.class, "pref", PreferenceManager.getDefaultSharedPreferences(app));
    }

    /** The seed driver 101, stored as the login stores the user it gets back. */
    protected PersonaBean iniciarSesion() throws Exception {
        JSONObject persona = servidor.getSemilla().getJSONArray("conductores").getJSONObject(0).getJSONObject("persona");
        conductor = PersonaBean.jsonToUserBan(persona);
        conductor.setUser("conductor1");
        UserBeanDao.getInstance(app).insert(conductor);
        return conductor;
    }

    /** The button showing that word, as the user sees it. */
    public static Button boton(Activity activity, String texto) {
        Button boton = buscarBoton(activity.getWindow().getDecorView(), texto);
        if (boton == null) throw new AssertionError("Sin botón " + texto);
        return boton;
    }

    private static Button buscarBoton(View vista, String texto) {
        if (vista instanceof Button && texto.equals(((Button) vista).getText().toString())) return (Button) vista;
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                Button boton = buscarBoton(((ViewGroup) vista).getChildAt(i), texto);
                if (boton != null) return boton;
            }
        }
        return null;
    }

    /** The settings the user would type in Preferences, and the Firebase REST URL, aimed at the stand-in. */
    public static void apuntarAlServidor(Application app, ServidorDespacho servidor) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.configuracion_str_ip), servidor.getIp())
                .putString(app.getString(R.string.configuracion_str_puerto), String.valueOf(servidor.getPuerto()))
                .putString(app.getString(R.string.configuracion_str_next_url), ServidorDespacho.RUTA)
                .commit();
        final String firebase = servidor.getUrl().substring(0, servidor.getUrl().length() - 1);
        Context base = app.getBaseContext();
        Resources r = base.getResources();
        // Same ResourcesImpl as the app's (themes and drawables keep working), one string replaced.
        Resources conUrl = new Resources(r.getClass().getClassLoader()) {
            @Override
            public String getString(int id) {
                return id == R.string.firebase_database_url ? firebase : super.getString(id);
            }
        };
        conUrl.setImpl(r.getImpl());
        ReflectionHelpers.setField(base, "mResources", conUrl);
    }

    /**
     * Runs the main looper with the clock moving on (Picasso delivers in delayed batches) and sleeps
     * while the app's tasks talk to the server, until the condition holds; fails after the seconds given.
     */
    protected static void esperarHasta(Callable<Boolean> condicion, int segundos) throws Exception {
        long limite = System.currentTimeMillis() + segundos * 1000L;
        while (!condicion.call()) {
            if (System.currentTimeMillis() > limite) throw new AssertionError("La condición no se cumplió en " + segundos + " s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
