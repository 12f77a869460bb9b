package com.fenvirel.nmtaxi.servicio;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.fenvirel.nmtaxi.actividades.BaseActionBarActivity;
import com.fenvirel.nmtaxi.utils.MyPreferencia;

/**
 * Service que vigila el servicio activo mientras dura. Cuando termina o lo cancelan por fuera
 * ("inServicio" falso) avisa a las ventanas con FINALIZAR_SERVICIO para que se cierren y se detiene.
 */
public class ServiceServicio extends Service {
    private static final long INTERVALO = 3000;
    private final Handler mHandler = new Handler();
    private final Runnable vigilar = new Runnable() {
        @Override
        public void run() {
            if (MyPreferencia.getInstance(ServiceServicio.this).inServicio()) {
                mHandler.postDelayed(this, INTERVALO);
            } else {
                Intent broadcastIntent = new Intent(LocalizacionService.SERVICE_RESULT);
                broadcastIntent.putExtra("casoMensaje", BaseActionBarActivity.FINALIZAR_SERVICIO);
                sendBroadcast(broadcastIntent);
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler.removeCallbacks(vigilar);
        mHandler.postDelayed(vigilar, INTERVALO);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(vigilar);
        super.onDestroy();
    }
}
