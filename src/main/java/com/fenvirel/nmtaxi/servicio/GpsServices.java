package com.fenvirel.nmtaxi.servicio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.IBinder;

/**
 * Service que espera, con el GPS apagado durante la jornada, a que se vuelva a encender; entonces
 * valida que el trackeo siga corriendo (ValidaGpsService) y se detiene.
 */
public class GpsServices extends Service {

    private final BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                sendBroadcast(new Intent(context, ValidaGpsService.class));
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(gpsReceiver);
        super.onDestroy();
    }
}
