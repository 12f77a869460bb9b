package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.CamarasDao;
import com.fenvirel.nmtaxi.modelo.CamaraBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Parametro;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/**
 * Adds a speed camera at the position MapaCamarasActivity passes in "locationCamera". The camera
 * is stored on the phone, sent to the server as pending ("P") and handed back in "camaraBean".
 */
public class AgregarCamaraActivity extends BaseActionBarActivity {

    private static final double RADIO_EXTERNO = 250;
    private static final double RADIO_MEDIO = 150;
    private static final double RADIO_INTERNO = 50;

    private LatLng ubicacion;
    private Spinner spnVelocidad, spnTipo;
    private EditText txtDireccion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_camara);
        configurarActionBar(true);

        ubicacion = getIntent().getParcelableExtra(Parametro.LOCATION_CAMERA);
        // The new camera is numbered after the ones already on the map.
        actionBar.setTitle("Cámara " + (getIntent().getIntExtra("cam", 0) + 1));

        spnVelocidad = (Spinner) findViewById(R.id.spnVelocidad);
        spnTipo = (Spinner) findViewById(R.id.spnTipo);
        txtDireccion = (EditText) findViewById(R.id.txtDireccion);
        TextView txtUbicacion = (TextView) findViewById(R.id.txtUbicacion);
        if (ubicacion != null) {
            txtUbicacion.setText(ubicacion.latitude + ", " + ubicacion.longitude);
        }
    }

    public void guardarCamara(View v) {
        if (ubicacion == null) {
            miToast.show("Esperando ubicación...");
            return;
        }
        int velocidad = Integer.parseInt(spnVelocidad.getSelectedItem().toString());
        CamaraBean camaraBean = new CamaraBean();
        camaraBean.setLatitud(ubicacion.latitude);
        camaraBean.setLongitud(ubicacion.longitude);
        camaraBean.setVelocidad(velocidad);
        // The spinner positions follow the type codes: 0 externo, 1 preventiva, 2 antibloqueo,
        // 3 copia preventiva.
        camaraBean.setTipo(spnTipo.getSelectedItemPosition());
        camaraBean.setEstado("P");
        camaraBean.setRadioExterno(RADIO_EXTERNO);
        camaraBean.setRadioMedio(RADIO_MEDIO);
        camaraBean.setRadioInterno(RADIO_INTERNO);
        camaraBean.setDireccion(txtDireccion.getText().toString().trim());
        new GuardarCamara().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, camaraBean);
    }

    private class GuardarCamara extends AsyncTask<CamaraBean, Void, JSONObject> {

        private CamaraBean camaraBean;

        @Override
        protected JSONObject doInBackground(CamaraBean... camaras) {
            camaraBean = camaras[0];
            CamarasDao.getInstance(mContext).insert(camaraBean);
            return NetworkUtilities.setCamara(camaraBean);
        }

        @Override
        protected void onPostExecute(JSONObject respuesta) {
            // The camera stays stored on the phone even when the server could not be reached.
            if (respuesta == null) {
                miToast.show("Cámara guardada, sin envío al servidor");
            }
            Intent data = new Intent();
            data.putExtra(Parametro.CAMARA_BEAN, camaraBean);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
