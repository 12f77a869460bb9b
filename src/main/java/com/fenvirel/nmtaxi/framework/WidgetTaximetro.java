/*
 * Home-screen widget that shows the current fare. For each widget id it reads the unit count and
 * unit price from the "preferencias" shared preferences, multiplies them and shows the result with
 * a "$" prefix. The static actualizarWidget can refresh a single widget without a provider
 * instance.
 */
package com.fenvirel.nmtaxi.framework;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.utils.Utils;

/**
 * Widget de escritorio con el valor del taximetro en curso (unidades por valor de la unidad).
 */
public class WidgetTaximetro extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            actualizarWidget(context, appWidgetManager, widgetId);
        }
    }

    public static void actualizarWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        // When no taximeter values have been saved yet, the defaults give 29 × 79 = 2291, which is
        // formatted by Utils.formatDoubleTo2.
        float unidades = mSharedPreferences.getFloat("taximetroUnidadF", 29.0F);
        float valorUnidad = mSharedPreferences.getFloat("taximetroValorUnidadF", 79.0F);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_taximetro);
        views.setTextViewText(R.id.txtValorWidget, "$" + Utils.formatDoubleTo2(unidades * valorUnidad));
        appWidgetManager.updateAppWidget(widgetId, views);
    }
}
