/*
 * Screen where the driver changes work status with six image buttons. A single click listener
 * class dispatches on view id and checks the shift flag (inJornada) and service flag (inServicio)
 * before acting. Plain status changes record a code with setEstadoBoton and post the current GPS
 * point through EnviarEstadoServidor. Starting or ending a shift runs SetInicioTurno or
 * SetFinTurno on the thread pool behind a non-cancelable progress dialog. Their result goes to
 * mostrarMensajeRespuesta, which shows and speaks the server message and, on success, updates the
 * status, the shift flag and LocalizacionService. The options menu can restart that location
 * service during a shift.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class AccionesActivity extends BaseActionBarActivity {

    /**
     * Status codes passed to setEstadoBoton and compared with getEstadoBoton. The values are not
     * contiguous (16, 20 and 21 follow 7), so code should use the names rather than assume a
     * range.
     */
    public static final int SIN_ESTADO    = 0;
    public static final int DISPONIBLE    = 1;
    public static final int OCUPADO       = 2;
    public static final int INICIO_TURNO  = 3;
    public static final int FIN_TURNO     = 4;
    public static final int DESCANSO      = 5;
    public static final int FUERA_DE_SERVICIO = 6;
    public static final int SUSPENDIDO    = 7;
    public static final int SERVICIO_TIERRA = 16;
    public static final int BLOQUEADO     = 21;
    public static final int ERROR_RTC     =20;

    private ImageView btnDisponible,btnOcupado,btnInicioTurno,btnFinTurno,btnDescanzo,btnFueraDeServicio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acciones);

        configurarActionBar(true);

        btnDisponible       = findViewById(R.id.btnDisponible);
        btnOcupado          = findViewById(R.id.btnOcupado);
        btnInicioTurno      = findViewById(R.id.btnInicioTurno);
        btnFinTurno         = findViewById(R.id.btnFinTurno);
        btnDescanzo         = findViewById(R.id.btnDescanzo);
        btnFueraDeServicio  = findViewById(R.id.btnFueraDeServicio);


        // Each button gets its own listener instance, but all of them branch on the clicked view's
        // id, so one class handles every button.
        btnDisponible.setOnClickListener(new OnClicImageButton());
        btnOcupado.setOnClickListener(new OnClicImageButton());
        btnInicioTurno.setOnClickListener(new OnClicImageButton());
        btnFinTurno.setOnClickListener(new OnClicImageButton());
        btnDescanzo.setOnClickListener(new OnClicImageButton());
        btnFueraDeServicio.setOnClickListener(new OnClicImageButton());

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_acciones, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home acts like back. The reset item starts LocalizacionService if it is not running, or
     * stops it and starts it again a few seconds later; outside a shift it only shows a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_resetar_gps_service:
                try{
                    if(inJornada()) {
                        if (!Utils.isMyServiceRunning(mContext, LocalizacionService.class)) {
                            mContext.startService(new Intent(mContext, LocalizacionService.class));
                        } else if (Utils.isMyServiceRunning(mContext, LocalizacionService.class)) {
                            stopService(new Intent(mContext, LocalizacionService.class));
                            // Restart the location service after a short pause
                            new CountDownTimer(3000, 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    startService(new Intent(AccionesActivity.this.mContext, LocalizacionService.class));
                                }

                            }.start();
                        }
                    }else {
                        miToast.show("Debe iniciar Jornada");
                    }
                }catch (Exception ex){
                    Utils.log(TAG,ex);
                }
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    /**
     * A null response comes from a task that returned null, either because personaBean was null or
     * the network call failed, and is reported as no Internet. Otherwise the "mensaje" text (or
     * "Mensaje") is shown and spoken. Example: {"mensaje":"OK","success":true} with setEstado
     * DISPONIBLE and estadoCurrent INICIO_TURNO sets DISPONIBLE, turns the shift on and starts
     * LocalizacionService if it is stopped.
     */
    private void mostrarMensajeRespuesta(JSONObject respuesta, int setEstado,int estadoCurrent) {
        try {
            if(respuesta!=null) {
                String mensaje = "Mensaje";
                if (respuesta.has("mensaje")) {
                    mensaje =  respuesta.getString("mensaje");
                }
                miToast.show(mensaje);
                leerTexto(mensaje);
                // getBoolean throws when "success" is absent. That exception is caught below and
                // logged, so the message is still shown but no state changes.
                if(respuesta.getBoolean("success")){
                    setEstadoBoton(setEstado);
                    // Any estadoCurrent other than the two shift codes only gets the button state
                    // set.
                    switch (estadoCurrent){
                        case INICIO_TURNO:
                            setInJornada(true);

                            if(!Utils.isMyServiceRunning(mContext, LocalizacionService.class)) {
                                mContext.startService(new Intent(mContext, LocalizacionService.class));
                            }
                            break;
                        case FIN_TURNO:
                            setInJornada(false);

                            if(Utils.isMyServiceRunning(mContext, LocalizacionService.class)) {
                                mContext.stopService(new Intent(mContext, LocalizacionService.class));
                            }
                            break;
                    }
                }
            }else{
                miToast.show("No tienes Internet para procesar esta solicitud");
                leerTexto("No tienes Internet para procesar esta solicitud");
            }
        }catch (Exception ex){
            log(Log.DEBUG,ex);
        }
    }

    private class OnClicImageButton implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Read once per click and may be null if no point has been set yet; it is passed to
            // the status task as is.
            GpsPointBean gpsPointBean = NMTaxiApp.getGpsPointBean();
            switch (v.getId()){
                case R.id.btnDisponible:
                    // Becoming available needs an active shift, a stopped taximeter and no service
                    // in progress, checked in that order. If the status is already DISPONIBLE, the
                    // app only speaks and sends nothing.
                    if(inJornada()) {
                        if (taximetroCorriendo()){
                            miToast.show("Taxímetro corriendo, deténgalo para colocarse disponible");
                            leerTexto("Taxímetro corriendo, deténgalo para colocarse disponible");
                        }else if(AccionesActivity.this.inServicio()){
                            miToast.show("Acción no disponble durante un servicio");
                        }else{
                            if (getEstadoBoton() == DISPONIBLE) {
                                leerTexto("estás disponible");
                            } else {
                                presedButton(true);
                                miToast.show("disponible");
                                leerTexto("disponible");
                                setEstadoBoton(DISPONIBLE);
                                new EnviarEstadoServidor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gpsPointBean);
                            }
                        }
                    }else {
                        miToast.show("Debe iniciar jornada para colocarse DISPONIBLE");
                    }
                    break;
                case R.id.btnOcupado:
                    if(inJornada()) {
                        if(AccionesActivity.this.inServicio()){
                            miToast.show("Acción no disponble durante un servicio");
                        }else{
                            // When the status is already OCUPADO, the app only announces it.
                            // Otherwise it records SERVICIO_TIERRA (16), not OCUPADO, sends it,
                            // starts the taximeter and opens TaximetroActivity.
                            if (getEstadoBoton() == OCUPADO) {
                                miToast.show("ocupado");
                                leerTexto("ocupado");
                            } else {
                                miToast.show("Servicio por tierra");
                                leerTexto("Servicio por tierra");
                                setEstadoBoton(SERVICIO_TIERRA);
                                new EnviarEstadoServidor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gpsPointBean);
                                // Iniciar el servicio de taximetro
                                iniciarTaximetro();
                                leerTexto("taxímetro iniciado");
                                try {
                                    // Blocks the UI thread for 100 ms between starting the
                                    // taximeter and opening TaximetroActivity.
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    Utils.log(TAG, e);
                                }
                                Intent intent = new Intent(mContext, TaximetroActivity.class);
                                startActivity(intent);
                            }
                        }
                    }else {
                        miToast.show("Debe iniciar jornada para indicar un Servicio por Tierra");
                    }
                    break;
                case R.id.btnInicioTurno:
                    // Unlike the other status buttons, starting a shift does not require
                    // inJornada. The status and shift flag change only later, in
                    // mostrarMensajeRespuesta, once the server answers.
                    if(inServicio()){
                        miToast.show("Acción no disponble durante un servicio");
                        leerTexto("Acción no disponble durante un servicio");
                    }else{
                        presedButton(true);
                        miToast.show("inicio de jornada");

                        new SetInicioTurno().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    break;
                case R.id.btnFinTurno:
                    if(inServicio()){
                        miToast.show("Acción no disponble durante un servicio");
                        leerTexto("Acción no disponble durante un servicio");
                    }else{
                        presedButton(true);
                        miToast.show("fin de jornada");
                        // The taximeter is finalized and the current status sent before the
                        // end-of-shift request. The two tasks run on the thread pool concurrently,
                        // so nothing orders their server calls.
                        finalizarTaximetroInServicio();
                        new EnviarEstadoServidor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gpsPointBean);
                        new SetFinTurno().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    break;
                case R.id.btnDescanzo:
                    if(inJornada()) {
                        if(inServicio()){
                            miToast.show("Acción no disponble durante un servicio");
                            leerTexto("Acción no disponble durante un servicio");
                        }else{
                            // Unlike DISPONIBLE and FUERA_DE_SERVICIO, a repeated DESCANSO press
                            // still posts the status to the server.
                            if (getEstadoBoton() == DESCANSO) {
                                leerTexto("estás descansando");
                                new EnviarEstadoServidor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gpsPointBean);
                            } else {
                                presedButton(true);
                                miToast.show("descanso");
                                leerTexto("estás descansando");
                                setEstadoBoton(DESCANSO);
                                new EnviarEstadoServidor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gpsPointBean);
                            }

                        }
                    }else {
                        miToast.show("Debe iniciar jornada para indicar un descanso corto");
                    }
                    break;
                case R.id.btnFueraDeServicio:
                    // This is the only shift-gated button that is not blocked during a service.
                    if(inJornada()) {
                        if (getEstadoBoton() == FUERA_DE_SERVICIO) {
                            leerTexto("estás fuera de servicio");
                        } else {
                            presedButton(true);
                            miToast.show("fuera de servicio");
                            leerTexto("fuera de servicio");
                            setEstadoBoton(FUERA_DE_SERVICIO);
                            new EnviarEstadoServidor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gpsPointBean);
                        }
                    }else {
                        miToast.show("Debe iniciar jornada para indicar que esta fuera de servicio");
                    }
                    break;
            }
        }
    }

    /**
     * Starts a shift. Before the request it refreshes the device messaging token, and its result
     * drives mostrarMensajeRespuesta with DISPONIBLE as the new status.
     */
    private class SetInicioTurno extends AsyncTask<Void,Void,JSONObject>{

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(AccionesActivity.this.mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage(AccionesActivity.this.getString(R.string.cargando));
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            final String token = FirebaseInstanceId.getInstance().getToken();
            // A missing token, the literal text "null" or an empty string is ignored, and the
            // stored id is left unchanged.
            if (token != null && !token.equalsIgnoreCase("null") && !token.equals("")) {
                setRegistrationId(token);
            }
            if(personaBean!=null){
                // Without a personaBean nothing is sent, and the null result is reported as no
                // Internet.
                return NetworkUtilities.setInicioTurno(personaBean);
            }
            return null;
        }

        /**
         * Runs on the background thread. It saves the token, reloads personaBean from UserBeanDao,
         * marks its code for update and hands it to NetworkUtilities.setUserBean. An exception
         * after the preferences commit is only logged, so the saved token can differ from the
         * stored user.
         */
        private void setRegistrationId(String registrationId) {
            SharedPreferences shared = getSharedPreferences("preferencias",MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("registration_id",registrationId);
            editor.commit();
            try {
                UserBeanDao userDao = UserBeanDao.getInstance(AccionesActivity.this.mContext);
                // Replaces the activity's personaBean, which the shift request on the next line
                // then uses.
                personaBean = userDao.getUserBean();
                personaBean.setCodigoGcm(registrationId);
                personaBean.setActualizarCodigoGcm(true);
                NetworkUtilities.setUserBean(personaBean);
            }catch(Exception ex){
                Utils.log(TAG,ex);
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                // The dialog is dismissed only if it is still showing. A failure here is logged,
                // and the response is still processed.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }catch(Exception ex){
                Utils.log(TAG,ex);
            }
            mostrarMensajeRespuesta(jsonObject,DISPONIBLE,INICIO_TURNO);
        }
    }

    /**
     * Ends a shift. On success the status returns to SIN_ESTADO and mostrarMensajeRespuesta turns
     * the shift flag off and stops LocalizacionService.
     */
    private class SetFinTurno extends AsyncTask<Void,Void,JSONObject>{

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(AccionesActivity.this.mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage(AccionesActivity.this.getString(R.string.cargando));
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // A null personaBean skips the request and yields null, which is shown as no Internet.
            if(personaBean!=null)
                return NetworkUtilities.setFinTurno(personaBean);
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }catch(Exception ex){
                log(Log.DEBUG,ex);
            }
            mostrarMensajeRespuesta(jsonObject,SIN_ESTADO, FIN_TURNO);
        }
    }
}
