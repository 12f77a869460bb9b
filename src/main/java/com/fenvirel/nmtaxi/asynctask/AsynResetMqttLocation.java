/*
 * Restarts the location service and then shows the user a stored message as a toast. The
 * background step does nothing, so all the work runs in onPostExecute on the main thread. If the
 * service is not running, it is started at once. If it is running, it is stopped and a three
 * second timer starts it again. Exceptions from the check, start or stop are logged, and the toast
 * is shown either way.
 */
package com.fenvirel.nmtaxi.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.Utils;

public class AsynResetMqttLocation extends AsyncTask<Void, Void, Void> {

    public static final String TAG = AsynResetMqttLocation.class.getSimpleName();
    private Context mContext = NMTaxiApp.getContext();

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Running here puts the service calls, the timer and the toast on the main thread, whose
        // Looper the CountDownTimer and Toast callbacks use.
        ejecutarResetService();
    }

    private void ejecutarResetService() {
        try {
            boolean existeServicio = Utils.isMyServiceRunning(mContext, LocalizacionService.class);

            if(!existeServicio) {
                Intent intent = new Intent(mContext, LocalizacionService.class);
                mContext.startService(intent);
            } else {
                if(Utils.isMyServiceRunning(mContext, LocalizacionService.class)){
                    Intent intent = new Intent(mContext, LocalizacionService.class);
                    mContext.stopService(intent);

                    // Restart the service a few seconds after stopping it
                    CountDownTimer timer = new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            Intent intent = new Intent(mContext, LocalizacionService.class);
                            mContext.startService(intent);
                        }
                    };

                    // The timer runs 3000 ms with 1000 ms ticks; onTick does nothing, so only
                    // onFinish acts, starting the service about three seconds after the stop
                    // request.
                    timer.start();
                }
            }

        } catch(Exception e){
            Utils.log(TAG, e);
        }

        // Reached after either branch and after a logged exception, so the message appears whether
        // or not the restart succeeded.
        mostrarMensajeAlUsuario();
    }

    private void mostrarMensajeAlUsuario() {
        String mensaje = MyPreferencia.getInstance(mContext).getMensajeAppSinTransmitir();
        Toast.makeText(mContext, mensaje, Toast.LENGTH_SHORT).show();
    }
}
