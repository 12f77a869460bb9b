package com.fenvirel.nmtaxi;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.fenvirel.nmtaxi.servicio.LocalizacionService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the shift tests: the seed driver is logged in (stored as the login stores it), and the
 * location service can be run as the platform runs a started service, with fixes from the
 * platform's GPS provider.
 */
public abstract class PruebaEnJornada extends PruebaConServidor {

    protected ServiceController<LocalizacionService> localizacion;

    @After
    public void detenerLocalizacion() {
        if (localizacion != null) localizacion.destroy();
    }

    protected android.content.SharedPreferences preferencias() {
        return app.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }

    /** The driver with location permission, logged in, inside the shift and available. */
    protected void entrarEnJornada() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        iniciarSesion();
        preferencias().edit().putBoolean("inJornada", true).putInt("disponibilidad", 1).commit();
    }

    /** Runs the location service as the platform does after startService, and lists it as running. */
    protected LocalizacionService arrancarLocalizacion() {
        localizacion = Robolectric.buildService(LocalizacionService.class, new Intent(app, LocalizacionService.class)).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, LocalizacionService.class);
        List<ActivityManager.RunningServiceInfo> lista = new ArrayList<>(Collections.singletonList(info));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(lista);
        return localizacion.get();
    }

    /** A fix from the GPS provider, a little more than a second after the previous one. */
    protected void fijar(double latitud, double longitud, float velocidad, boolean simulada) {
        SystemClock.sleep(1100);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitud);
        l.setLongitude(longitud);
        l.setSpeed(velocidad);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(Duration.ofMillis(SystemClock.elapsedRealtime()).toNanos());
        l.setMock(simulada);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }
}
