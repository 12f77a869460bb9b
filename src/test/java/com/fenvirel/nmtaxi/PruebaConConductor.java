package com.fenvirel.nmtaxi;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.utils.MyPreferencia;

import com.fenvirel.nmtaxi.servicio.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the service tests: the seed driver 101
 * logged in as the login stores it, in shift and available as the status screen leaves him, with
 * the last fix the location service keeps.
 */
public abstract class PruebaConConductor extends PruebaConServidor {

    protected MyPreferencia preferencia;

    /** AsyncTasks run on real threads, counted so that a test can wait for them. */
    private static final AtomicInteger PENDIENTES = new AtomicInteger();
    private static final Executor HILOS = Executors.newCachedThreadPool();

    @Before
    public void conductorEnJornada() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable tarea) {
                PENDIENTES.incrementAndGet();
                HILOS.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tarea.run();
                        } finally {
                            PENDIENTES.decrementAndGet();
                        }
                    }
                });
            }
        });
        iniciarSesion();

        preferencia = MyPreferencia.getInstance(app);
        preferencia.setInJornada(true);
        preferencia.setEstadoBoton(1);

        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(10.9930);
        fijo.setLongitude(-74.8030);
        fijo.setAccuracy(5f);
        fijo.setTime(System.currentTimeMillis());
        LocalizacionService.setGpsPointBean(new GpsPointBean(fijo, conductor.getId()));
    }

    /** The seed service as dispatch pushes it (topic "servicio"), offered to the driver. */
    protected Map<String, String> pushDeServicio(long servicioId) throws Exception {
        JSONArray servicios = servidor.getSemilla().getJSONArray("servicios");
        JSONObject s = null;
        for (int i = 0; i < servicios.length(); i++) {
            if (servicios.getJSONObject(i).getLong("servicioId") == servicioId) s = servicios.getJSONObject(i);
        }
        servidor.ofrecerServicio(servicioId, conductor.getId());
        Map<String, String> datos = new HashMap<>();
        datos.put("topic", "servicio");
        datos.put("cliente", s.getString("nombreCliente"));
        datos.put("telefono", s.getString("telefonoCliente"));
        datos.put("msgInterno", s.getString("mensajeInterno"));
        for (String clave : new String[]{"servicioId", "type", "placa", "titulo", "msg", "latitud", "longitud", "observaciones",
                "edificio", "hasDestino", "destinoDescripcion", "destinoDireccion", "destinoLatitud", "destinoLongitud", "valor",
                "informacionAdicional", "informacionAdicionalColor"}) {
            if (s.has(clave)) datos.put(clave, s.getString(clave));
        }
        return datos;
    }

    /** Delivers a push data message to the app's messaging service and waits for what it starts. */
    protected void entregarPush(Map<String, String> datos) throws Exception {
        Intent intent = FirebaseMessagingService.intentMensaje(app, datos);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        FirebaseMessagingService.esperarMensajes();
        esperarTareas();
    }

    /** Idles the main looper until the app's background tasks are done and nothing is due. */
    protected static void esperarTareas() throws Exception {
        for (int quietas = 0; quietas < 2; ) {
            esperarHasta(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return PENDIENTES.get() == 0;
                }
            }, 30);
            boolean pendiente = !shadowOf(android.os.Looper.getMainLooper()).isIdle();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            quietas = pendiente || PENDIENTES.get() > 0 ? 0 : quietas + 1;
        }
    }

    /** The next activity the app started, or null. */
    protected Intent siguienteActividad() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The first activity of that class the app started since the last look, or null. */
    protected Intent iniciada(Class<? extends Activity> clase) {
        for (Intent i = siguienteActividad(); i != null; i = siguienteActividad()) {
            if (clase.getName().equals(nombre(i))) return i;
        }
        return null;
    }

    /** Forgets the activities started so far. */
    protected void olvidarActividades() {
        while (siguienteActividad() != null) ;
    }

    protected static String nombre(Intent intent) {
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
