/*
 * Drives the taximeter screen: a start/stop button, live counters, fare settings and surcharge
 * checkboxes. All fare figures come from shared preferences and the static NMTaximetro.Reloj
 * clock; the activity only reads those keys and writes none. onCreate binds the views, applies a
 * digital-style font and shows the configured tariffs. onResume syncs the button label and calls
 * actualizarUITaximetro to restore totals, checkboxes and the home-screen widget, while the
 * onTaximetroUpdate override redraws the live counters through actualizarTaximetro. The two
 * refresh methods write some of the same views, so whichever runs last decides what txtCosto and
 * txtValotTotal show.
 */
package com.fenvirel.nmtaxi.actividades;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.WidgetTaximetro;
import com.fenvirel.nmtaxi.utils.NMTaximetro;
import com.fenvirel.nmtaxi.utils.Parametro;
import com.fenvirel.nmtaxi.utils.Utils;

public class TaximetroActivity extends BaseActionBarActivity {
    private Button btnEstadoTaximetro;
    private TextView txtContadorTiempo, txtContadorDistancia, lblValorAeropuerto, lblValorGranabastos, lblValorTerminal, lblValorUnidad, lblValorDescuento, lblValorNocturno, lblValorMinima, lblLimiteDistancia, lblLimiteTiempo;
    private CheckBox chkDescuento,chkPorHora, chkNocturno, chkMinima, chkAeropuerto, chkGranabastos, chkTerminal;
    /**
     * Discount read from myPreferencia in onCreate. It is used only to fill its label and to tick
     * chkDescuento.
     */
    private int descuento;
    private TextView txtUnidadTotal, txtUnidadTiempo, txtUnidadDistancia, txtCosto, txtRecargo, txtTiempoTotalServ, txtDistancia, txtValotTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taximetro);
        configurarActionBar(true);

        btnEstadoTaximetro = (Button) findViewById(R.id.btnEstadoTaximetro);
        if (btnEstadoTaximetro != null) {
            btnEstadoTaximetro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stopping is refused with a short vibration and a toast while inServicio()
                    // returns true. Starting is allowed only when getEstadoBoton() reports
                    // DISPONIBLE or SUSPENDIDO.
                    if (taximetroCorriendo()) {
                        if(!inServicio()){
                            leerTexto("Taxímetro detenido");
                            finalizarTaximetro();
                            btnEstadoTaximetro.setText(getText(R.string.texto_boton_taximetro_iniciar));
                        }else{
                            vibrador.vibrate(Parametro.VIBRAR_SHORT);
                            Toast.makeText(mContext,"Accion no disponible durante un servicio",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any other state gets a toast and a short vibration and leaves the meter
                        // stopped.
                        if (getEstadoBoton() == AccionesActivity.DISPONIBLE || getEstadoBoton() == AccionesActivity.SUSPENDIDO) {
                            leerTexto("Taxímetro iniciado");
                            iniciarTaximetro();
                            btnEstadoTaximetro.setText(getText(R.string.texto_boton_taximetro_detener));
                        } else {
                            Toast.makeText(mContext, "Debes estar DISPONIBLE", Toast.LENGTH_SHORT).show();
                            vibrador.vibrate(Parametro.VIBRAR_SHORT);
                        }
                    }
                }
            });
        }

        txtContadorTiempo = (TextView) findViewById(R.id.txtContadorTiempo);
        // A single Typeface is loaded from the assets folder and shared by all counter views.
        // createFromAsset throws if the font path is absent from assets, which would end onCreate.
        Typeface type = Typeface.createFromAsset(getAssets(), "font/letra_velocimetro.ttf");

        txtContadorTiempo.setTypeface(type);

        txtContadorDistancia = (TextView) findViewById(R.id.txtContadorDistancia);
        if (txtContadorDistancia != null) {
            txtContadorDistancia.setTypeface(type);
        }

        final TextView txtUnidadBase = (TextView) findViewById(R.id.txtUnidadBase);
        if (txtUnidadBase != null) {
            txtUnidadBase.setTypeface(type);
            // Base units default to 29 when the preference is absent. The same value seeds
            // txtUnidadTotal, so both start out equal before any update.
            txtUnidadBase.setText(mSharedPreferences.getInt("taximetroBase", 29) +"");
        }

        txtUnidadTiempo = (TextView) findViewById(R.id.txtUnidadTiempo);
        if (txtUnidadTiempo != null) {
            txtUnidadTiempo.setTypeface(type);
        }

        txtUnidadDistancia = (TextView) findViewById(R.id.txtUnidadDistancia);
        if (txtUnidadDistancia != null) {
            txtUnidadDistancia.setTypeface(type);
        }

        txtUnidadTotal = (TextView) findViewById(R.id.txtUnidadTotal);
        if (txtUnidadTotal != null) {
            txtUnidadTotal.setTypeface(type);
            txtUnidadTotal.setText( mSharedPreferences.getInt("taximetroBase", 29) + "" );
        }

        txtCosto = (TextView) findViewById(R.id.txtCosto);
        if (txtCosto != null) {
            txtCosto.setTypeface(type);
        }

        txtRecargo = (TextView) findViewById(R.id.txtRecargo);
        if (txtRecargo != null) {
            txtRecargo.setTypeface(type);
        }

        txtTiempoTotalServ = (TextView) findViewById(R.id.txtTiempoTotalServ);
        if (txtTiempoTotalServ != null) {
            txtTiempoTotalServ.setTypeface(type);
        }

        txtDistancia = (TextView) findViewById(R.id.txtDistancia);
        if (txtDistancia != null) {
            txtDistancia.setTypeface(type);
        }

        txtValotTotal = (TextView) findViewById(R.id.txtValotTotal);
        if (txtValotTotal != null) {
            txtValotTotal.setTypeface(type);
            // The initial total shows the minimum fare from taximetroValorMinima, with a default
            // of 6000 here. onResume runs right after onCreate, and actualizarUITaximetro then
            // replaces this with the stored totalServicio string.
            txtValotTotal.setText("$"+Utils.formatDoubleTo2(mSharedPreferences.getInt("taximetroValorMinima", 6000)));
        }

        chkTerminal = (CheckBox) findViewById(R.id.chkTerminal);
        chkGranabastos = (CheckBox) findViewById(R.id.chkGranabastos);
        chkAeropuerto = (CheckBox) findViewById(R.id.chkAeropuerto);
        chkNocturno = (CheckBox) findViewById(R.id.chkNocturno);
        chkMinima = (CheckBox) findViewById(R.id.chkMinima);
        chkPorHora = (CheckBox) findViewById(R.id.chkPorHora);
        chkDescuento = (CheckBox) findViewById(R.id.chkDescuento);

        lblValorMinima = (TextView) findViewById(R.id.lblValorCarreraMinima);
        lblValorMinima.setText("$"+mSharedPreferences.getInt("taximetroValorMinima", 5000));

        lblValorTerminal = (TextView) findViewById(R.id.lblValorTerminal);
        lblValorTerminal.setText("$"+mSharedPreferences.getInt("taximetroPoiTtrasporte", 2400));

        lblValorGranabastos = (TextView) findViewById(R.id.lblValorGranabastos);
        lblValorGranabastos.setText("$"+mSharedPreferences.getInt("taximetroPoiGranabasto", 2700));

        lblValorAeropuerto = (TextView) findViewById(R.id.lblValorAeropuerto);
        lblValorAeropuerto.setText("$"+mSharedPreferences.getInt("taximetroPoiAeropuerto", 4200));

        lblValorNocturno = (TextView) findViewById(R.id.lblValorNocturno);
        lblValorNocturno.setText("$"+mSharedPreferences.getInt("taximetroNocturno", 1100));

        lblValorUnidad = (TextView) findViewById(R.id.lblValorUnidad);
        // The unit price is stored as a float under taximetroValorUnidadF; actualizarTaximetro
        // multiplies the same key by the unit count.
        lblValorUnidad.setText("$"+Utils.formatDoubleTo2(mSharedPreferences.getFloat("taximetroValorUnidadF", 79.0F)));

        lblValorDescuento = (TextView) findViewById(R.id.lblValorDescuento);
        descuento = myPreferencia.getTaximetroDescuento();

        lblValorDescuento.setText("$"+descuento);

        // Checked only for a positive discount; zero or a negative value leaves it unchecked.
        if(descuento > 0) chkDescuento.setChecked(true);
        else chkDescuento.setChecked(false);

        lblLimiteTiempo = (TextView) findViewById(R.id.lblLimiteTiempo);
        // The stored time limit is divided by 1000 before " seg" is appended, so the stored unit
        // is a thousandth of the displayed second.
        lblLimiteTiempo.setText(String.valueOf((myPreferencia.getLimiteTaximetroTiempo()/1000)) + " seg");

        lblLimiteDistancia = (TextView) findViewById(R.id.lblLimiteDistancia);
        lblLimiteDistancia.setText(String.valueOf(myPreferencia.getLimiteTaximetroDistancia() + " m"));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The meter may have started or stopped while this screen was away. The label is therefore
        // rechecked on every resume, not only in the click handler.
        if(taximetroCorriendo()){
            btnEstadoTaximetro.setText(getText(R.string.texto_boton_taximetro_detener));
        }else{
            btnEstadoTaximetro.setText(getText(R.string.texto_boton_taximetro_iniciar));
        }

         actualizarUITaximetro();
    }

    @Override protected void onTaximetroUpdate(){
        actualizarTaximetro();
    }

    /**
     * Reads units, distance and clock values afresh on each call and keeps no state of its own.
     * For example, a unit price of 79.0 and 29.0 units give a total of 2291.0. A distance of
     * 1534.7 m shows as "1534 m", next to 1.5347 km passed through formatDoubleTo.
     */
    private void actualizarTaximetro(){
        try{



            float unidadesF = mSharedPreferences.getFloat("taximetroUnidadF", 29.0F);
            int unidadesTiempo = mSharedPreferences.getInt("taximetroUnidadTiempo", 0);
            int unidadesDistancia = mSharedPreferences.getInt("taximetroUnidadDistancia", 0);



            double distancia = mSharedPreferences.getFloat("taximetroDistancia", 0);
            int distanciaActual = mSharedPreferences.getInt("taximetroDistanciaCont", 0);

            long tiempoTotalServicio = NMTaximetro.Reloj.tiempoTotal;
            long tiempoRecorido = NMTaximetro.Reloj.tiempoRecorido;

            // The int cast truncates, so metres are shown without decimals.
            String distanciaTotalFormat = (int)distancia+" m";
            double kmF = distancia/1000;
            String distanciaKmFormat = Utils.formatDoubleTo(kmF)+" km";
            String unidades = String.valueOf(Utils.formatDoubleTo1(unidadesF));
            String tiempoTotalServFormat = Utils.convertSecondsToHMmSs(tiempoTotalServicio);

            float unidadValor = mSharedPreferences.getFloat("taximetroValorUnidadF", 79.0F);
            // The product of two floats is computed in float and only then widened to double.
            double valorTotal = unidadValor * unidadesF;

            String totalFormateado = "$"+String.valueOf(Utils.formatDoubleTo2(valorTotal));

            txtUnidadTotal.setText( unidades );
            txtUnidadTiempo.setText( String.valueOf(unidadesTiempo) );
            txtUnidadDistancia.setText( String.valueOf(unidadesDistancia) );
            txtDistancia.setText(distanciaTotalFormat +" - "+ distanciaKmFormat);

            txtContadorDistancia.setText(String.valueOf(distanciaActual)+" m");
            txtTiempoTotalServ.setText(tiempoTotalServFormat);
            txtContadorTiempo.setText(Utils.convertSecondsToSs(tiempoRecorido));

            txtCosto.setText(totalFormateado);
            // Cost and total both get the same amount here. actualizarUITaximetro instead shows
            // the pre-surcharge amount in txtCosto.
            txtValotTotal.setText(totalFormateado);

        }catch (Exception ex){
            // Any failure, such as a missing preference type or view, is logged at DEBUG. Views
            // set before the failure keep their new text, and the rest keep their previous text.
            log(Log.DEBUG, ex);
        }

    }

    /**
     * Takes a View so it can serve as a click handler; it opens MapaTaximetroActivity.
     */
    public void verMapa(View v){

        startActivity(new Intent(mContext, MapaTaximetroActivity.class));
    }

    @Override
    protected void actualizarUITaximetro() {

        try{
            // Zeroed first so that if a later read throws, surcharge and total show $0.00 instead
            // of stale amounts.
            txtRecargo.setText("$0.00");
            txtValotTotal.setText("$0.00");

            double totalSinRecargo = mSharedPreferences.getFloat("totalValorSinRecargosF", 0);

            String costoTotalFormateado = "$"+String.valueOf(Utils.formatDoubleTo2(totalSinRecargo));
            // Surcharge and total are stored as ready-formatted strings and shown as they are. The
            // pre-surcharge amount is a float that is formatted here.
            String valorServicio=mSharedPreferences.getString("recargoServicio","$0.00");
            String valorServicioTotal=mSharedPreferences.getString("totalServicio","$0.00");
            // Each checkbox mirrors a boolean key and stays unchecked when the key is absent.
            chkTerminal.setChecked(mSharedPreferences.getBoolean("placeTerminal", false));
            chkGranabastos.setChecked(mSharedPreferences.getBoolean("placeGranabastos", false));
            chkAeropuerto.setChecked(mSharedPreferences.getBoolean("placeAeropuerto", false));
            chkMinima.setChecked(mSharedPreferences.getBoolean("carreraMinima", false));
            chkNocturno.setChecked(mSharedPreferences.getBoolean("recargoNocturno", false));
            chkPorHora.setChecked(mSharedPreferences.getBoolean("servicioHora", false));

            txtCosto.setText(costoTotalFormateado);
            txtRecargo.setText(valorServicio);
            txtValotTotal.setText(valorServicioTotal);

        }catch (Exception ex){
            log(Log.DEBUG, ex);
        }


        //Widget
        try {
            // Refreshes the widget only for an id other than -1. It sits in its own try, so a
            // widget failure cannot interrupt the screen update above, and vice versa.
            if(myPreferencia.getWidgetId() != -1) {
                // Uses the application context, so the widget update does not hold a reference to
                // this activity.
                AppWidgetManager appWigManag = AppWidgetManager.getInstance(NMTaxiApp.getContext());
                WidgetTaximetro.actualizarWidget(NMTaxiApp.getContext(), appWigManag, myPreferencia.getWidgetId());
            }
        }catch (Exception e){
            log(Log.DEBUG,e);
        }
    }

}
