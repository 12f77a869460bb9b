/*
 * Completes app widget configuration without waiting for input. It reads the widget id from the
 * launching Intent (0 if absent), saves it in preferences and asks WidgetTaximetro to refresh that
 * widget. It then returns RESULT_OK with the same id and finishes.
 */
package com.fenvirel.nmtaxi.actividades;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.WidgetTaximetro;

public class WidgetConfig extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_config);

		int appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		myPreferencia.setWidgetId(appWidgetId);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		WidgetTaximetro.actualizarWidget(this, manager, appWidgetId);

		// Devolvemos un id OK (resultado satisfactorio de configuracion
		// del widget ).
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

}
