/*
 * Emergency screen where each button handler speaks and toasts its label, then passes an alert
 * code to botonPrecionado. That method checks that a shift is active, records the code through
 * setEmergencia and in estadoSeleccionado, and starts SendUdp when the app holds a GPS point.
 * SendUdp shows a progress dialog and works in the background. When each transmission preference
 * is on, it pushes an Alerta to Firebase under alertas, the company id and noatendidas, and sends
 * the point over UDP. It then toasts the resulting string.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.Alerta;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.sync.ClienteUdp;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.firebase.database.DatabaseReference;

import java.lang.ref.WeakReference;

public class EmergenciaActivity extends BaseActionBarActivity {

    /**
     * Alert codes that go into both the Alerta record and the UDP message; doInBackground maps
     * each one to the event name stored in Firebase.
     */
    public static final int PANICO = 8;
    public static final int AMBULANCIA = 9;
    public static final int POLICIA = 10;
    public static final int MECANICO = 11;
    public static final int BOMBEROS = 12;
    public static final int GRUA = 13;
    public static final int ACCIDENTE = 14;
    public static final int LINEA_USUARIO = 22;
    public static final int GPS_APAGADO = 23;

    /**
     * Stays -1 until a button is pressed during a shift. SendUdp reads it on a background thread
     * when the task runs, not when the task is created.
     */
    private int estadoSeleccionado = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emergencia);
        configurarActionBar(true);
    }

    /**
     * Any exception from speaking, toasting or sending is logged at debug level and is not shown
     * to the user; the other handlers follow the same pattern.
     */
    public void accidente(View v) {

        try {
            leerTexto("accidente");
            Toast.makeText(mContext, "accidente", Toast.LENGTH_SHORT).show();

            botonPrecionado(ACCIDENTE);

        } catch (Exception e) {
            log(Log.DEBUG, e);
        }

    }

    public void asistenciaMecanica(View v) {

        try {

            leerTexto("asistencia mecánica");
            Toast.makeText(mContext, "Asistencia Mecánica", Toast.LENGTH_SHORT).show();

            botonPrecionado(MECANICO);

        } catch (Exception e) {
            log(Log.DEBUG, e);
        }

    }

    public void grua(View v) {

        try {

            leerTexto("grúa");
            Toast.makeText(mContext, "grúa", Toast.LENGTH_SHORT).show();

            botonPrecionado(GRUA);
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }

    }

    public void policia(View v) {

        try {

            leerTexto("Policía");
            Toast.makeText(mContext, "Policía", Toast.LENGTH_SHORT).show();

            botonPrecionado(POLICIA);

        } catch (Exception e) {
            log(Log.DEBUG, e);
        }

    }

    public void bombero(View v) {

        try {

            leerTexto("Bomberos");
            Toast.makeText(mContext, "Bomberos", Toast.LENGTH_SHORT).show();

            botonPrecionado(BOMBEROS);
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }

    }

    public void ambulancia(View v) {

        try {

            leerTexto("Ambulancia");
            Toast.makeText(mContext, "Ambulancia", Toast.LENGTH_SHORT).show();

            botonPrecionado(AMBULANCIA);

        } catch (Exception e) {
            log(Log.DEBUG, e);
        }

    }

    /**
     * Unlike the other buttons, panic reads no text aloud and only toasts before sending.
     */
    public void panico(View v) {

        try {
            Toast.makeText(mContext, "Pánico", Toast.LENGTH_SHORT).show();

            botonPrecionado(PANICO);
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }

    }

    private void botonPrecionado(int estado) throws Exception {

        // This runs before the shift check, so it still happens when the alert is refused.
        presedButton(true);
        if (inJornada()) {

            setEmergencia(estado);
            // This must be set before the task starts, because doInBackground reads the field
            // instead of receiving the code as a parameter.
            estadoSeleccionado = estado;

            GpsPointBean punto = NMTaxiApp.getGpsPointBean();

            if (punto != null) {
                // The thread-pool executor lets sends run in parallel instead of queuing one after
                // another. Two quick presses start two tasks, and each reads whatever code is
                // stored when its background work begins.
                new SendUdp(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, punto);
            } else {

                // Without a point nothing is sent and the press is not retried later; only this
                // message appears.
                Toast.makeText(mContext, "Esperando respuesta...", Toast.LENGTH_SHORT).show();
            }

        } else {
            miToast.show("Debe iniciar turno para usar esta opción");
        }

    }

    private class SendUdp extends AsyncTask<GpsPointBean, Void, String> {

        /**
         * Holding a weak reference keeps the task from keeping the activity alive. It is used only
         * to skip the dialog when the activity is gone or finishing.
         */
        private final WeakReference<EmergenciaActivity> emergenciaActivityWeakRef;
        private ProgressDialog pDialog;

        public SendUdp(EmergenciaActivity context) {
            emergenciaActivityWeakRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            if (emergenciaActivityWeakRef.get() != null && !emergenciaActivityWeakRef.get().isFinishing()) {

                try {
                    pDialog = new ProgressDialog(mContext);
                    pDialog.setMessage("Enviando...");
                    // A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
                    pDialog.setCancelable(false);
                    pDialog.show();
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            }
        }

        @Override
        protected String doInBackground(GpsPointBean... params) {

            try {
                // The two transmissions are independent. A Firebase failure is caught and logged
                // here, and the UDP send below is still attempted.
                if (myPreferencia.isTransmisionFirebaseGps()) {
                    DatabaseReference myRef = NMTaxiApp.getDatabase().getReference().child("alertas")
                            .child(String.valueOf(personaBean.getEmpresaId())).child("noatendidas");

                    // Stays empty for a code missing from the switch, such as -1.
                    String event = "";

                    switch (estadoSeleccionado) {
                        case PANICO:
                            event = "PANICO";
                            break;
                        case AMBULANCIA:
                            event = "AMBULANCIA";
                            break;
                        case POLICIA:
                            event = "POLICIA";
                            break;
                        case MECANICO:
                            event = "MECANICO";
                            break;
                        case BOMBEROS:
                            event = "BOMBEROS";
                            break;
                        case GRUA:
                            event = "GRUA";
                            break;
                        case ACCIDENTE:
                            event = "ACCIDENTE";
                            break;
                        case LINEA_USUARIO:
                            event = "LINEA_USUARIO";
                            break;
                        case GPS_APAGADO:
                            event = "GPS_APAGADO";
                            break;
                    }

                    Alerta alerta = new Alerta(personaBean.getId(), estadoSeleccionado, params[0].getmLongitude(), params[0].getmLatitude(), event);

                    // push() creates a new unique child key, so each press adds a separate alert
                    // instead of overwriting an earlier one.
                    String alertaId = myRef.push().getKey();
                    myRef.child(alertaId).setValue(alerta);
                }

            }catch (Exception e) {
                Utils.log(TAG, e);
            }

            // With UDP transmission off, "NOK_ACTION" is returned and toasted, even if the
            // Firebase write above was made.
            if (myPreferencia.isTransmisionUdpGps()) {
                return ClienteUdp.send(mContext, personaBean, params[0], estadoSeleccionado, ClienteUdp.UDP);
            }
            return "NOK_ACTION";
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {

                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // The result string is shown as returned, whether it is the UDP reply or
                // "NOK_ACTION".
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }
    }

    public void mediLinea(View v) {

        try {

            leerTexto("Enviando solicitud a Medi línea");
            Toast.makeText(mContext, "MediLínea", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            log(Log.DEBUG, e);
        }

    }

}
