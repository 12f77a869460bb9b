/*
 * Checks whether an active service exists for servicioId and taxistaId and, if so, claims it
 * locally and alerts the user. doInBackground goes on only while the saved button state is
 * DISPONIBLE. validaServicioEnFireBase then fetches the service from the network, and a successful
 * answer passes to servicioEntrante. That method rechecks the saved preferences, stores the
 * notification, marks the state as in service, shows a notification and opens AlarmaActivity. Once
 * past its guards, it sends a GPS point carrying the service id and a state code. The preferences
 * are the shared state that gates and records each step.
 */
package com.fenvirel.nmtaxi.asynctask;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.actividades.AccionesActivity;
import com.fenvirel.nmtaxi.actividades.AlarmaActivity;
import com.fenvirel.nmtaxi.actividades.SolicitarTurnoActivity;
import com.fenvirel.nmtaxi.actividades.TurnoActivity;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.NotificacionNMTaxiManager;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.Date;

public
class AsyncPreguntarServicioActivoTask extends AsyncTask<Void, Void, Void> {

    public static final String TAG = AsyncPreguntarServicioActivoTask.class.getSimpleName();
    private Context mContext = NMTaxiApp.getContext();
    private long servicioId;
    private long taxistaId;
    private MyPreferencia myPreferencia;
    private NotificacionNMTaxiManager notificacionNMTaxiManager;

    public
    AsyncPreguntarServicioActivoTask(long servicioId, long taxistaId){
        this.servicioId = servicioId;
        this.taxistaId = taxistaId;
        myPreferencia = MyPreferencia.getInstance(mContext);
        notificacionNMTaxiManager = NotificacionNMTaxiManager.getInstance(mContext);
    }

    @Override
    protected
    Void doInBackground(Void... voids) {

        if( myPreferencia.getEstadoBoton() == AccionesActivity.DISPONIBLE ){
            validaServicioEnFireBase();
        }

        return null;
    }

    @Override
    protected
    void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    private
    void validaServicioEnFireBase() {

        try{
            // A servicioId of zero or less is only logged, and no request is made.
            if( servicioId > 0 ){
                NotificacionBean notificacionBean = NetworkUtilities.getServicioFromFireBase(servicioId, taxistaId);
                // A null answer, or one without success, ends the check with nothing stored or
                // sent.
                if( notificacionBean != null && notificacionBean.isSuccess() ) { // ENCONTRAMOS UN SERVICIO ACTIVO
                    servicioEntrante(notificacionBean);
                }
            } else{
                Utils.log(TAG, "ServicioId no valido, " + servicioId);
            }
        }catch(Exception e){
            Utils.log(TAG, e);
        }


    }

    private void servicioEntrante(NotificacionBean notificacionBean) throws Exception {
        // These returns come before the try, so when any of them fires nothing is stored and no
        // GPS point is sent; the preferences may have changed since doInBackground checked the
        // button state.
        if(myPreferencia.isGpsFakeActivado()) return;
        if(!myPreferencia.inJornada()) return;
        if(myPreferencia.getEstadoBoton() != AccionesActivity.DISPONIBLE ) return;
        if(myPreferencia.inServicio()) return;

        NotificacionDao notificacionDao = NotificacionDao.getInstance(mContext);

        // The state code sent in finally is 2 after a stored notification, 31 when insert returns
        // no positive id, 29 for a null bean, and 30 when an exception is thrown inside the try.
        int estadoId = 0;

        try{
            if (notificacionBean != null) {
                estadoId = 2;
                notificacionBean.setPendiente(true);
                notificacionBean.setLongDate(new Date().getTime());
                notificacionBean.setEstadoId(2);
                notificacionBean.setMostrarServicio(true);

                long nofiId = notificacionDao.insert(notificacionBean);

                if ( nofiId > 0 ) {
                    notificacionBean.setId(nofiId);

                    // Once the service flag is set, the inServicio guard above makes later runs of
                    // this task return before storing anything.
                    myPreferencia.setEstadoBoton( 2 );
                    myPreferencia.setServicio(true);

                    mostrarNotification(notificacionBean);
                    mostrarActivityServicio();
                } else{
                    estadoId = 31;
                }
            } else {
                estadoId = 29;
            }
        }catch(Exception e){
            estadoId = 30;
            Utils.log(TAG, e);
            // Rethrown only after finally has queued the GPS point; validaServicioEnFireBase
            // catches and logs it.
            throw e;
        } finally{
            // Always report the resulting service state
            try{
                // The point returned by LocalizacionService is edited in place and then queued;
                // the serial executor sends queued tasks one after another.
                GpsPointBean gpsPointBean = LocalizacionService.getGpsPointBean();
                gpsPointBean.setServicioId(notificacionBean != null ? notificacionBean.getServicioId() : -1);
                gpsPointBean.setEstadoServicioId(estadoId);

                AsyncSendGpsPointBean task = new AsyncSendGpsPointBean();
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, gpsPointBean);
            }catch(Exception e){
                Utils.log(TAG, e);
            }
        }
    }

    private
    void mostrarNotification(NotificacionBean notificacionBean) {
        try{
            if( notificacionNMTaxiManager != null ){
                Notification notification = notificacionNMTaxiManager.generarNotificacionMQTT(notificacionBean);
                // The service id, cast to int, is passed as the notification id.
                notificacionNMTaxiManager.mostrarNotificacion((int)notificacionBean.getServicioId(), notification, true);
            }

        }catch(Exception e){
            Utils.log(TAG, e);
        }
    }

    private
    void mostrarActivityServicio() {

        try{

            // If one of these three screens is in front, it is finished before AlarmaActivity
            // opens; any other screen stays where it is.
            if( NMTaxiApp.getCurrentActivity() != null ){
                String nombreActivityActual = NMTaxiApp.getCurrentActivity().getClass().getSimpleName();
                if( nombreActivityActual.equals(AlarmaActivity.class.getSimpleName()) ||
                    nombreActivityActual.equals(SolicitarTurnoActivity.class.getSimpleName()) ||
                    nombreActivityActual.equals(TurnoActivity.class.getSimpleName()) ) {
                    NMTaxiApp.getCurrentActivity().finish();
                }
            }

            Intent intent = new Intent(mContext, AlarmaActivity.class);
            // NEW_TASK allows the start from a non-activity context, while CLEAR_TOP with
            // SINGLE_TOP reuses an AlarmaActivity already at the top of the task instead of
            // stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(intent);

        }catch(Exception e){
            Utils.log(TAG, e);
        }
    }
}
