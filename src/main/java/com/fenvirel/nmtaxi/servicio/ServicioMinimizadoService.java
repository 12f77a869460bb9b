/*
 * Shows a pending service request as a foreground notification and stops itself when the remaining
 * response time runs out. Each start replaces the notification and restarts the countdown;
 * onDestroy cancels the pending stop and removes the notification.
 */
package com.fenvirel.nmtaxi.servicio;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.utils.NotificacionNMTaxiManager;
import com.fenvirel.nmtaxi.utils.Utils;

/**
 * Service que mantiene la solicitud de servicio minimizada como notificacion en primer plano
 * (abre AlarmaActivity) hasta que se detiene o se agota el tiempo para responder.
 */
public class ServicioMinimizadoService extends Service {
    private static final String TAG = "ServicioMinimizadoService";
    public static final int SERVICIO_MINIMIZADO = 236;
    private final Handler mHandler = new Handler();
    private final Runnable finalizar = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            NotificacionBean notificacion = intent.getParcelableExtra("notificacion");
            // A missing extra gives 0, so the service stops on the next Handler turn; with 5000 it
            // stays about 5 s.
            long tiempoFaltante = intent.getLongExtra("tiempoFaltante", 0);
            startForeground(SERVICIO_MINIMIZADO, NotificacionNMTaxiManager.getInstance(this)
                    .generarNotificacionForegroundServicioMinimizado(notificacion));
            // Drops any earlier countdown so that a second start restarts the timer instead of
            // stopping at the old deadline.
            mHandler.removeCallbacks(finalizar);
            // A negative remaining time, an already passed deadline, is clamped to 0.
            mHandler.postDelayed(finalizar, Math.max(tiempoFaltante, 0));
        } catch (Exception e) {
            // If reading the extras or building the notification fails, the service stops.
            Utils.log(TAG, e);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(finalizar);
        stopForeground(true);
        super.onDestroy();
    }
}
