/*
 * Launches a reserved taxi service when a broadcast arrives carrying a servicioId. It looks up the
 * stored notification for that id and skips it if it is missing or of type 4. Otherwise it
 * prepares a ringtone, reports TAXISTA_ACEPTA with the current GPS point through ThrowServicio,
 * marks the driver busy in preferences, starts ServiceServicio and opens the service map, then
 * plays the sound. onReceive stores the context, player and user in fields that ThrowServicio and
 * playSound read afterwards.
 */
package com.fenvirel.nmtaxi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.actividades.AccionesActivity;
import com.fenvirel.nmtaxi.actividades.AlarmaActivity;
import com.fenvirel.nmtaxi.actividades.MapaServicioV2Activity;
import com.fenvirel.nmtaxi.basedato.NMTaxiContract.EstadoServicio;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.servicio.ServiceServicio;
import com.fenvirel.nmtaxi.servicio.ServicioMinimizadoService;
import com.fenvirel.nmtaxi.sync.ClienteUdp;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.Utils;

import java.io.File;

public class ServicioReservaReceiver extends BroadcastReceiver {
    private static final String TAG = ServicioReservaReceiver.class.getSimpleName();

    private MyPreferencia myPreferencia;
    private MediaPlayer mMediaPlayer;
    private Context mContext;

    private PersonaBean personaBean;

    private NotificacionDao notificacionDao;
    public void onReceive(Context context, Intent intent)
    {
        mContext = context;
        Utils.log(TAG, "Se lanzara un servicio en reserva");

        Bundle extras = intent.getExtras();
        if (extras != null) {

            notificacionDao = NotificacionDao.getInstance(mContext);

            // Bundle.getLong returns 0 for a missing key, so an intent without servicioId lands in
            // the "must be greater than 0" branch.
            long servicioId = extras.getLong("servicioId");

            if (servicioId > 0){
                //Las notificaciones de tipo 4 no se lanzan
                NotificacionBean mNotificacionBean = notificacionDao.getByServicioId(servicioId);
                // A missing notification and a type 4 notification both fall to the else branch,
                // which logs which of the two it was.
                if (mNotificacionBean != null
                        && mNotificacionBean.getType() != 4) {

                    myPreferencia = MyPreferencia.getInstance(mContext);

                    try {
                        // A ring file in the app's external empresa folder takes priority; without
                        // it, the device's default ringtone is used. If no player gets created,
                        // playSound has nothing to play.
                        String rutaGuardar = mContext.getExternalFilesDir("empresa") + File.separator + "ring_servicio_reserva.mp3";
                        File archivo = new File(rutaGuardar);

                        if (archivo.exists()){
                            mMediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(archivo));
                        }else{
                            mMediaPlayer = MediaPlayer.create(mContext,
                                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                        }
                    }catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                    try{
                        // A failure here is only logged, and the flow still reports and launches
                        // the service.
                        personaBean = UserBeanDao.getInstance(context).getUserBean();
                    }catch (Exception io)
                    {
                        Log.e(TAG, io.toString());
                    }

                    // The task runs on the thread pool alongside the preference writes and
                    // activity launch that follow. The notification's servicioId is its only
                    // parameter.
                    new ThrowServicio(EstadoServicio.TAXISTA_ACEPTA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            mNotificacionBean.getServicioId());

                    try{
                        // Marks the driver OCUPADO, flags an active service and shows the
                        // cancel-service button.
                        myPreferencia.setEstadoBoton(AccionesActivity.OCUPADO);
                        myPreferencia.setServicio(true);
                        myPreferencia.verBotonCancelarServicio(true);

                        context.startService(new Intent(context,
                                ServiceServicio.class));

                        Intent iServicio = new Intent(context,
                                MapaServicioV2Activity.class);
                        // The map receives the notification's coordinates, its service id and the
                        // whole notification bean as extras.
                        iServicio.putExtra("latitud",
                                mNotificacionBean.getLatitud());
                        iServicio.putExtra("longitud",
                                mNotificacionBean.getLongitud());
                        iServicio.putExtra("servicioId",
                                mNotificacionBean.getServicioId());
                        iServicio.putExtra("notificacion", mNotificacionBean);

                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's
                        // context. CLEAR_TOP removes any activities above an existing map instance
                        // in its task.
                        iServicio
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(iServicio);

                        // The sound is played last, after the activity has been requested.
                        playSound();
                    }catch (Exception e){
                        Log.e(TAG, e.toString());
                    }

                }else{
                    if (mNotificacionBean == null){
                        Utils.log(TAG, "La notificacion no puede ser nula");
                    }else if (mNotificacionBean.getType() == 4){
                        Utils.log(TAG, "La notificacion no puede ser de tipo 4");
                    }
                }
            }else{
                Utils.log(TAG, "El id del servicio debe ser mayor a 0");
            }


        }else{
            Utils.log(TAG, "Datos recibidos no pueden ser nulos");
        }
    }

    /**
     * Start is triggered from the prepared callback, and on completion the player is stopped and
     * released and the field is cleared. Nothing happens when there is no player or it is already
     * playing.
     */
    private void playSound(){
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {

            try{
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mMediaPlayer.start();
                    }
                });

                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mMediaPlayer != null){
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }
                    }
                });
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }
    }

    private boolean finalizarServicioActivo(){
        if (Utils.isVentanaServicioActivaOferta()) {
            if (!NMTaxiApp.getCurrentActivity().getClass().getSimpleName()
                    .equals(AlarmaActivity.class.getSimpleName())) {

                if (NMTaxiApp.getCurrentActivity().getClass().getSimpleName()
                        .equals(MapaServicioV2Activity.class.getSimpleName())) {
                    return true;
                }
            }
        }

        return true;
    }

    /**
     * Reports a service state change. onPreExecute stops ServicioMinimizadoService on the calling
     * thread. Then doInBackground tags the current GPS point with the service id and the
     * constructor's state and sends it through ClienteUdp's WEBSERVICES channel.
     */
    private class ThrowServicio extends AsyncTask<Long, Void, Void> {
        private int estado;

        public ThrowServicio(int estado) {
            this.estado = estado;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            finalizarServicioMinimizado();
        }

        private void finalizarServicioMinimizado() {
            try {
                Intent it = new Intent(mContext, ServicioMinimizadoService.class);
                mContext.stopService(it);
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }

        @Override
        protected Void doInBackground(Long... params) {
            try {
                GpsPointBean gpsPointBean = LocalizacionService.getGpsPointBean();
                // The service id and state are set on the point returned by LocalizacionService
                // before sending. Any exception is only logged.
                gpsPointBean.setServicioId(params[0]);
                gpsPointBean.setEstadoServicioId(this.estado);

                ClienteUdp.send(mContext, personaBean, gpsPointBean, ClienteUdp.WEBSERVICES);
            } catch (Exception e) {
                Utils.log(TAG, e);
            }

            return null;
        }
    }
}
