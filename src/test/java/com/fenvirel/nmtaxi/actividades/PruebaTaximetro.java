package com.fenvirel.nmtaxi.actividades;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.fenvirel.nmtaxi.PruebaConServidor;
import com.fenvirel.nmtaxi.dao.LugarRecargoDao;
import com.fenvirel.nmtaxi.dao.ZonaLugarRecargoDao;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.utils.NMTaximetro;
import com.fenvirel.nmtaxi.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The driver is in shift and available, with the location service running: the meter counts from
 * the fixes it receives. Fixes go through the platform's LocationManager, one clock second apart.
 */
abstract class PruebaTaximetro extends PruebaConServidor {

    /** Outside every surcharge place, and the point 150 m north of it. */
    static final double[] CENTRO = {10.9685, -74.7813};
    static final double[] CENTRO_NORTE = {10.96985, -74.7813};
    /** Inside the seeded zones of the airport (3) and the bus terminal (1). */
    static final double[] AEROPUERTO = {10.8864, -74.7759};
    static final double[] TERMINAL = {10.90875, -74.7935};
    static final double[] ANTES_TERMINAL = {10.9074, -74.7935};

    private TimeZone zonaOriginal;
    protected SharedPreferences preferencias;
    protected ServiceController<LocalizacionService> localizacion;

    @Before
    public void enJornadaDisponible() throws Exception {
        zonaOriginal = TimeZone.getDefault();
        horaLocal(false);
        preferencias = app.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        ShadowSettings.setCanDrawOverlays(true);
        iniciarSesion();
        // The surcharge places and their zones, as the splash seeds them on the first run.
        LugarRecargoDao.getInstance(app).dummyData();
        ZonaLugarRecargoDao.getInstance(app).dummyData();
        preferencias.edit().putBoolean("inJornada", true).putInt("disponibilidad", 1).commit();
        localizacion = Robolectric.buildService(LocalizacionService.class).create().startCommand(0, 1);
    }

    /**
     * Stops the meter's and the service's clocks and lets their last second and the reports
     * already sent finish, so that no thread of this test reaches the app's singletons in the next.
     */
    @After
    public void detenerRelojes() throws InterruptedException {
        NMTaximetro.Reloj.getInstance().setIniciarReloj(false);
        localizacion.destroy();
        TimeZone.setDefault(zonaOriginal);
        Thread.sleep(1200);
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100 && (tareas.getActiveCount() > 0 || !tareas.getQueue().isEmpty()); i++) {
            Thread.sleep(100);
        }
    }

    /** One clock second later, the GPS reports this position at this speed (m/s). */
    protected void fix(double[] punto, float velocidad) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(punto[0]);
        location.setLongitude(punto[1]);
        location.setSpeed(velocidad);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The meter's clock ticks each real second; wait for the next tick to reach the screen. */
    protected void esperarTic() throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the clock where it is now the coming Sunday at midday. */
    protected void domingoAMediodia() {
        zonaEnLaQue(calendario -> calendario.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                && calendario.get(Calendar.HOUR_OF_DAY) == 12);
    }

    /** Puts the clock where it is now well inside the night, or midday on a weekday that is no holiday. */
    protected void horaLocal(boolean deNoche) {
        zonaEnLaQue(calendario -> deNoche ? calendario.get(Calendar.HOUR_OF_DAY) == 1
                : calendario.get(Calendar.HOUR_OF_DAY) == 12 && calendario.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
                && !Utils.festivo(calendario));
    }

    /** Picks the first zone, whole hours ahead of UTC within a week, in which it is now as asked. */
    private void zonaEnLaQue(Predicate<Calendar> ahora) {
        for (int horas = 0; horas < 24 * 8; horas++) {
            TimeZone zona = new SimpleTimeZone(horas * 3600000, "Prueba");
            if (ahora.test(Calendar.getInstance(zona))) {
                TimeZone.setDefault(zona);
                return;
            }
        }
        throw new IllegalStateException("no time zone fits");
    }
}
