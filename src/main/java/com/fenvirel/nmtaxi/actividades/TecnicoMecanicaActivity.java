/*
 * Shows the technical-mechanical inspection record of a vehicle passed in by the caller. onCreate
 * reads a DetalleVehiculo parcelable from the Intent extras, binds seven TextViews and copies each
 * field of its getTecnicoMecanica() record into them. When either the vehicle or that record is
 * null, the views keep whatever text the layout gives them. onResume and onPause add and clear
 * FLAG_KEEP_SCREEN_ON, so the screen is held awake only while the activity is in the foreground.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.DetalleVehiculo;
import com.fenvirel.nmtaxi.utils.Utils;

public class TecnicoMecanicaActivity extends Activity {
	/**
	 * Tag passed to Utils.log when filling the views throws.
	 */
	private static final String TAG = TecnicoMecanicaActivity.class.getSimpleName();
	/**
	 * Stays null when the Intent carries no parcelable under the expected key; the check in
	 * onCreate then skips filling the views.
	 */
	private DetalleVehiculo detalleVehiculo;
    private TextView txtNDeControl;
    private TextView txtNConsecutivoRunt;
    private TextView txtCentroDeDiagnosticoAutomotor;
    private TextView txtNit;
    private TextView txtFechaDeExpedicionTMC;
    private TextView txtFechaDeVencimiento;
    private TextView txtNoCertificadoDeAcreditacion;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tecnico_mecanica);
		// The key must match the caller's key exactly as spelled here. The Intent must also carry
		// extras, because getExtras() is dereferenced without a check.
		detalleVehiculo = getIntent().getExtras().getParcelable("detalletVehiculo");
		txtNDeControl = (TextView) findViewById(R.id.txtNDeControl);
		txtNConsecutivoRunt = (TextView) findViewById(R.id.txtNConsecutivoRunt);
		txtCentroDeDiagnosticoAutomotor = (TextView) findViewById(R.id.txtCentroDeDiagnosticoAutomotor);
		txtNit = (TextView) findViewById(R.id.txtNit);
		txtFechaDeExpedicionTMC = (TextView) findViewById(R.id.txtFechaDeExpedicionTMC);
		txtFechaDeVencimiento = (TextView) findViewById(R.id.txtFechaDeVencimiento); 
		txtNoCertificadoDeAcreditacion = (TextView) findViewById(R.id.txtNoCertificadoDeAcreditacion);
		
		if(detalleVehiculo != null && detalleVehiculo.getTecnicoMecanica() != null){
			// All seven setText calls share one try, so an exception on one field leaves that
			// field and every later field unfilled, while earlier fields keep their values.
			try {
				txtNDeControl.setText(detalleVehiculo.getTecnicoMecanica().getNroControl());
				txtNConsecutivoRunt.setText(detalleVehiculo.getTecnicoMecanica().getNroConsecutivoRunt());
				txtCentroDeDiagnosticoAutomotor.setText(detalleVehiculo.getTecnicoMecanica().getCentroDianosticoAutomotor());
				txtNit.setText(detalleVehiculo.getTecnicoMecanica().getNit());
				txtFechaDeExpedicionTMC.setText(detalleVehiculo.getTecnicoMecanica().getFechaExpedicion());
				txtFechaDeVencimiento.setText(detalleVehiculo.getTecnicoMecanica().getFechaVencimiento());
				txtNoCertificadoDeAcreditacion.setText(detalleVehiculo.getTecnicoMecanica().getNroCertificadoAcredicaion());
			} catch (Exception e) {
				Utils.log(TAG, e);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the clearFlags in onPause, so the keep-awake flag only lives between resume
		// and pause.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
