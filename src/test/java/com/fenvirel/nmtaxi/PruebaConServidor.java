package com.fenvirel.nmtaxi;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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

    @Before
    public void levantarServidores() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FirebaseDatabase.getInstance().reiniciar();
        servidor = ServidorDespacho.iniciar();
        servidor.reiniciar();
        apuntarAlServidor(app, servidor);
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

    /** Runs what is due on the main looper and sleeps, until the condition holds; fails after the seconds given. */
    protected static void esperarHasta(Callable<Boolean> condicion, int segundos) throws Exception {
        long limite = System.currentTimeMillis() + segundos * 1000L;
        while (!condicion.call()) {
            if (System.currentTimeMillis() > limite) throw new AssertionError("La condición no se cumplió en " + segundos + " s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
