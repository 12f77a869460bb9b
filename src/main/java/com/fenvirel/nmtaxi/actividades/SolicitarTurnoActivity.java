package com.fenvirel.nmtaxi.actividades;

import android.os.Bundle;

import com.fenvirel.nmtaxi.R;

/**
 * Turn request window. Turns are requested from TurnoActivity; this window only closes when the
 * turn ends (broadcast FINALIZAR_TURNO) or when a service arrives and the callers finish it.
 */
public class SolicitarTurnoActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitar_turno);
        configurarActionBar(true);
    }

    @Override
    protected void onFinishVentanaTurno() {
        finish();
    }
}
