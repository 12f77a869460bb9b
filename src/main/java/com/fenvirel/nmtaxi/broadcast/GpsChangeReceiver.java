/*
 * Checks whether the GPS provider is enabled whenever this receiver gets a broadcast. When GPS is
 * off, it clears the fake-GPS flag, tells an optional LocationCallBack, starts GpsServices if it
 * is not running and, during a jornada, reports a GPS_APAGADO alert off the main thread through
 * SendGpsOff. Otherwise it only tells the callback that GPS is on. onReceive fills the
 * myPreferencia and personaBean fields that SendGpsOff reads later, so the task relies on
 * onReceive having run first.
 */
package com.fenvirel.nmtaxi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.actividades.EmergenciaActivity;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.modelo.Alerta;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.servicio.GpsServices;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.sync.ClienteUdp;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.firebase.database.DatabaseReference;

public class GpsChangeReceiver extends BroadcastReceiver {
    private static final String TAG = GpsChangeReceiver.class.getSimpleName();

    private MyPreferencia myPreferencia;
    protected PersonaBean personaBean;
    private LocationCallBack locationCallBack;

    /**
     * With this constructor locationCallBack stays null, so onReceive sends no turnedOn or
     * turnedOff notifications.
     */
    public GpsChangeReceiver() { }

    public GpsChangeReceiver(LocationCallBack locationCallBack) {
        this.locationCallBack = locationCallBack;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        myPreferencia = MyPreferencia.getInstance(context);
        personaBean = UserBeanDao.getInstance(context).getUserBean();

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // A null LocationManager falls through to the else branch and is reported to the
            // callback as GPS on.
            if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                myPreferencia.setGpsFakeActivado(false);

                if (locationCallBack != null){
                    locationCallBack.turnedOff();
                }
                if (myPreferencia.inJornada()) {
                    new SendGpsOff()
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                }

                // The service is started only when Utils.isMyServiceRunning reports that it is not
                // already running.
                if (!Utils.isMyServiceRunning(context, GpsServices.class)) {
                    Intent mIntent = new Intent(context, GpsServices.class);
                    context.startService(mIntent);
                }
            }else{
                if (locationCallBack != null){
                    locationCallBack.turnedOn();
                }
            }

        }catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Sends the GPS-off alert on a worker thread over up to two channels, each switched by its own
     * preference: a Firebase push and a UDP send. A failure in the Firebase part is only logged
     * and does not stop the UDP attempt. The result is the ClienteUdp.send reply, or NOK_ACTION
     * when UDP transmission is off.
     */
    private class SendGpsOff extends AsyncTask<Context, Void, String> {
        @Override
        protected String doInBackground(Context... context) {
            try {
                if (myPreferencia.isTransmisionFirebaseGps()) {
                    DatabaseReference referenceAlerta =
                            NMTaxiApp.getDatabase()
                                    .getReference()
                                    .child("alertas")
                                    .child(String.valueOf(personaBean.getEmpresaId()))
                                    .child("noatendidas");

                    // The Firebase alert takes its position from NMTaxiApp's point, while the UDP
                    // send below uses LocalizacionService's point. The alert receives longitude
                    // before latitude.
                    GpsPointBean gpsPointBean = NMTaxiApp.getGpsPointBean();

                    Alerta mAlerta = new Alerta(personaBean.getId(), EmergenciaActivity.GPS_APAGADO,
                            gpsPointBean.getmLongitude(), gpsPointBean.getmLatitude(), "GPS_APAGADO");

                    // push().getKey() generates a new unique child key, so each alert is stored as
                    // a separate entry under noatendidas.
                    referenceAlerta.child(referenceAlerta.push().getKey()).setValue(mAlerta);
                }
            }catch (Exception e) {
                Utils.log(TAG, e);
            }

            if (myPreferencia.isTransmisionUdpGps()){
                return ClienteUdp.send(context[0], personaBean,
                        LocalizacionService.getGpsPointBean(), EmergenciaActivity.GPS_APAGADO, ClienteUdp.UDP);
            }

            return "NOK_ACTION";
        }
    }

    public interface LocationCallBack{
        void turnedOn();
        void turnedOff();
    }
}
