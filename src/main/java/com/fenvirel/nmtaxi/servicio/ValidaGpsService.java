/*
 * Restarts location tracking when a broadcast arrives while the driver is in shift and that
 * service is not running; otherwise it does nothing.
 */
package com.fenvirel.nmtaxi.servicio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.Utils;

/**
 * Receiver de la alarma periodica de RebootReceiver: durante la jornada vuelve a iniciar el
 * trackeo GPS (LocalizacionService) si no esta corriendo.
 */
public class ValidaGpsService extends BroadcastReceiver {
    private static final String TAG = ValidaGpsService.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (MyPreferencia.getInstance(context).inJornada()
                    && !Utils.isMyServiceRunning(context, LocalizacionService.class)) {
                // From Android 8 (O) an app in the background must use startForegroundService, and
                // the started service then has to call startForeground itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, LocalizacionService.class));
                } else {
                    context.startService(new Intent(context, LocalizacionService.class));
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so a failing check never propagates out of
            // onReceive.
            Utils.log(TAG, e);
        }
    }
}
