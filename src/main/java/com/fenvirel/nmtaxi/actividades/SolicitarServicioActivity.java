/*
 * Collects a pickup address and contact data, checks the street name and phone, and builds a
 * Servicio stamped with the logged-in person's ids and a position. The Servicio is then sent on a
 * background task. onCreate must bind the views before solicitarServicio reads them. The task
 * shows a non-cancellable progress dialog while NetworkUtilities.setServicio runs off the main
 * thread, then passes the answer to mostrarRespuesta. personaBean, mSharedPreferences and mContext
 * are inherited fields.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.RespuestaTurno;
import com.fenvirel.nmtaxi.modelo.Servicio;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;

/**
 * Form to request a service for a client: the pickup address, phone, contact and notes. The
 * request carries this driver's company, id, vehicle and position, and the server's answer is
 * shown in a dialog.
 */
public class SolicitarServicioActivity extends BaseActionBarActivity {

    private Spinner spnTipoVia;
    /**
     * Bound once in onCreate and only read afterwards.
     */
    private EditText txtNombreVia, txtDuplicador, txtNumeroPuerta, txtTelefono, txtContacto, txtObservacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which looks the views up in it.
        setContentView(R.layout.activity_solicitar_servicio);
        configurarActionBar(true);
        spnTipoVia = (Spinner) findViewById(R.id.spnTipoVia);
        txtNombreVia = (EditText) findViewById(R.id.txtNombreVia);
        txtDuplicador = (EditText) findViewById(R.id.txtDuplicador);
        txtNumeroPuerta = (EditText) findViewById(R.id.txtNumeroPuerta);
        txtTelefono = (EditText) findViewById(R.id.txtTelefono);
        txtContacto = (EditText) findViewById(R.id.txtContacto);
        txtObservacion = (EditText) findViewById(R.id.txtObservacion);
    }

    /**
     * Validation stops at the first bad field, so an empty street name is reported before the
     * phone is checked and only one error shows at a time.
     */
    public void solicitarServicio(View v) {
        String nombreVia = txtNombreVia.getText().toString().trim();
        String telefono = txtTelefono.getText().toString().trim();
        if (nombreVia.isEmpty()) {
            txtNombreVia.setError("Campo requerido");
            return;
        }
        long numeroTelefono;
        try {
            // The phone must parse as a long. "3001234567" passes, while empty text, spaces or
            // dashes such as "300 123", and values above Long.MAX_VALUE all fail and show the
            // error.
            numeroTelefono = Long.parseLong(telefono);
        } catch (NumberFormatException e) {
            txtTelefono.setError("Teléfono inválido");
            return;
        }

        Servicio servicio = new Servicio();
        servicio.setTipoVia(spnTipoVia.getSelectedItem().toString());
        servicio.setNombreVia(nombreVia);
        servicio.setDuplicador(txtDuplicador.getText().toString().trim());
        servicio.setNumeroPuerta(txtNumeroPuerta.getText().toString().trim());
        // With street type "Calle", name "10", duplicator "5" and door "20" this gives "Calle 10 #
        // 5 - 20". Empty optional fields still keep their separators, as in "Calle 10 #  - ".
        servicio.setUbicacion(servicio.getTipoVia() + " " + nombreVia + " # " + servicio.getDuplicador() + " - " + servicio.getNumeroPuerta());
        servicio.setTelefono(numeroTelefono);
        servicio.setContacto(txtContacto.getText().toString().trim());
        servicio.setObservacion(txtObservacion.getText().toString().trim());
        // Without a logged-in person the ids keep Servicio's defaults and the request is still
        // sent.
        if (personaBean != null) {
            servicio.setEmpresaId(personaBean.getEmpresaId());
            servicio.setSolicitanteId(personaBean.getId());
            servicio.setVehiculoId(personaBean.getIdDispositivo());
        }
        // The live GPS point when there is one, otherwise the last saved position.
        if (NMTaxiApp.getGpsPointBean() != null) {
            servicio.setLatitud(NMTaxiApp.getGpsPointBean().getmLatitude());
            servicio.setLongitud(NMTaxiApp.getGpsPointBean().getmLongitude());
        } else {
            // A key never written reads as 0, so without any fix the request goes out at 0,0.
            servicio.setLatitud(mSharedPreferences.getFloat("latitud", 0));
            servicio.setLongitud(mSharedPreferences.getFloat("longitud", 0));
        }
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing it on
        // the serial executor.
        new EnviarServicio().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, servicio);
    }

    /**
     * Takes the Servicio in and brings the server's RespuestaTurno back to the main thread. The
     * answer is null when there is none.
     */
    private class EnviarServicio extends AsyncTask<Servicio, Void, RespuestaTurno> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage("Enviando solicitud...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected RespuestaTurno doInBackground(Servicio... servicios) {
            // Only the first Servicio passed is sent.
            return NetworkUtilities.setServicio(servicios[0]);
        }

        @Override
        protected void onPostExecute(RespuestaTurno respuesta) {
            // Guarded so a dialog that is missing or no longer showing is not dismissed.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            mostrarRespuesta(respuesta);
        }
    }

    /**
     * A successful request closes the form when the dialog is accepted; otherwise the form stays
     * filled so it can be sent again.
     */
    private void mostrarRespuesta(final RespuestaTurno respuesta) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (respuesta == null) {
            builder.setTitle("Solicitud de servicio");
            builder.setMessage("No hubo respuesta del servidor");
        } else {
            // A missing title falls back to the default text, while the message is shown exactly
            // as the server sent it.
            builder.setTitle(respuesta.getTitulo() != null ? respuesta.getTitulo() : "Solicitud de servicio");
            builder.setMessage(respuesta.getMensaje());
        }
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (respuesta != null && respuesta.getSuccess()) {
                    finish();
                }
            }
        });
        builder.show();
    }
}
