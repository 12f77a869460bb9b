/*
 * Puts a meter widget on the shadow home screen, runs WidgetConfig on it with the configure
 * intent, then starts the meter and checks that the widget follows the fare. The configuration
 * must finish at once with RESULT_OK and the same widget id, and store that id under
 * nmtaxiWidgetId.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.WidgetTaximetro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigTest extends PruebaTaximetro {

    @Test
    public void elWidgetMuestraLaTarifaEnCurso() throws Exception {
        ShadowAppWidgetManager escritorio = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = escritorio.createWidget(WidgetTaximetro.class, R.layout.widget_taximetro);

        Intent configurar = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetConfig config = Robolectric.buildActivity(WidgetConfig.class, configurar).setup().get();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(widgetId, preferencias.getInt("nmtaxiWidgetId", -1));
        TextView valor = (TextView) escritorio.getViewFor(widgetId).findViewById(R.id.txtValorWidget);
        // Before any trip the widget shows the 29 base units at $79: 29 x 79 = $2291.
        assertEquals("$2291.0", valor.getText().toString());

        fix(CENTRO, 0);
        Robolectric.buildActivity(TaximetroActivity.class).setup().get().findViewById(R.id.btnEstadoTaximetro).performClick();
        fix(CENTRO_NORTE, 10);
        // The clock refreshes the widget each second from its own thread.
        for (int tic = 0; tic < 5 && !"$2370.0".equals(valor.getText().toString()); tic++) {
            esperarTic();
            valor = (TextView) escritorio.getViewFor(widgetId).findViewById(R.id.txtValorWidget);
        }
        assertEquals("$2370.0", valor.getText().toString());
    }
}
