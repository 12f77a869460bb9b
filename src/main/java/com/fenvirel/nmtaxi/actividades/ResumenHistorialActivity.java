/*
 * Shows a saved trip summary: onCreate reads a ResumenBean from the intent extras under
 * "ResumenRecorrido" and copies its twelve values into the matching text views. The screen is kept
 * on only while the activity is in the foreground.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.ResumenBean;

public class ResumenHistorialActivity extends Activity {

	private ResumenBean mResumenRecorrido;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.resumen_recorrido);

		Bundle extras = getIntent().getExtras();
		// The key must match the one used by the caller that put the Parcelable; with no such
		// entry the result is null.
		mResumenRecorrido = extras.getParcelable("ResumenRecorrido");

		TextView txtRecorrido = (TextView) findViewById(R.id.txtRecorrido);
		TextView txtEncendido = (TextView) findViewById(R.id.txtEncedido);
		TextView txtApagados = (TextView) findViewById(R.id.txtApagados);
		TextView txtExcesoVelocidad = (TextView) findViewById(R.id.txtExcesoVelocidad);
		TextView txtPanico = (TextView) findViewById(R.id.txtPanico);
		TextView txtHoraUso = (TextView) findViewById(R.id.txtHoraUso);
		TextView txtTiempoDetenido = (TextView) findViewById(R.id.txtTiempoDetenido);
		TextView txtTiempoMovimiento = (TextView) findViewById(R.id.txtTiempoMovimiento);
		TextView txtVelocidadMaxima = (TextView) findViewById(R.id.txtVelocidadMaxima);
		TextView txtVelocidadPromedio = (TextView) findViewById(R.id.txtVelocidadPromedio);
		TextView txtUbicacionInicial = (TextView) findViewById(R.id.txtUbicacionInicial);
		TextView txtUbicacionFinal = (TextView) findViewById(R.id.txtUbicacionFinal);

		// With no summary, every view keeps the text from the resumen_recorrido layout.
		if (mResumenRecorrido != null) {
			txtRecorrido.setText(mResumenRecorrido.getTotalRecorrido());
			txtEncendido.setText(mResumenRecorrido.getEncendidas());
			txtApagados.setText(mResumenRecorrido.getApagadas());
			txtExcesoVelocidad.setText(mResumenRecorrido.getExcesos());
			txtPanico.setText(mResumenRecorrido.getPanico());
			txtHoraUso.setText(mResumenRecorrido.getHorasUso());
			txtTiempoDetenido.setText(mResumenRecorrido.getTiempoDetenido());
			txtTiempoMovimiento.setText(mResumenRecorrido.getTiempoMovimiento());
			txtVelocidadMaxima.setText(mResumenRecorrido.getVelocidadMaxima());
			txtVelocidadPromedio
					.setText(mResumenRecorrido.getVelocidadPromedio());
			txtUbicacionInicial.setText(mResumenRecorrido
					.getUbicacionInicial());
			txtUbicacionFinal.setText(mResumenRecorrido.getUbicacionFinal());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Window window = getWindow();
		// Added here and cleared in onPause, so the screen stays awake only while this summary is
		// visible.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onPause() {
		super.onPause();

		Window window = getWindow();
		// Clearing on pause lets the device sleep normally once another screen or app takes over.
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
