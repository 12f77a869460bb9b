/*
 * Blocks the way forward while a fake GPS is detected. The message and the continue button both
 * read the same stored flag, each time they are used, so the screen lets the driver through as
 * soon as the flag is off.
 */
package com.fenvirel.nmtaxi.actividades;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;

/**
 * Aviso de GPS falso: el conductor sigue al menu principal solo cuando "gpsFakeActivado" esta
 * apagado.
 */
public class AlertaGpsFalsoActivity extends BaseActionBarActivity {
    public static final String TAG = "AlertaGpsFalsoActivity";
    private TextView txtAlerta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerta_gps_falso);
        txtAlerta = (TextView) findViewById(R.id.txtAlerta);
    }

    /**
     * The text is set here and not in onCreate, so it follows the flag each time the screen comes
     * back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (myPreferencia.isGpsFakeActivado()) {
            txtAlerta.setText("Se detectó el uso de un GPS falso. Desactive la aplicación de ubicación falsa para continuar.");
        } else {
            txtAlerta.setText("GPS verificado, puede continuar.");
        }
    }

    public void continuar(View v) {
        // The flag is read again at tap time, so the shown text cannot let the driver pass.
        if (myPreferencia.isGpsFakeActivado()) {
            miToast.show("GPS falso activo, no es posible continuar");
        } else {
            finalizarVentana();
        }
    }
}
