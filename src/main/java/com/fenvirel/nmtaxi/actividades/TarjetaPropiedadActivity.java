/*
 * Shows a vehicle's property card (tarjeta de propiedad) as read-only text. onCreate takes a
 * DetalleVehiculo from the launching Intent's extras under the key "detalletVehiculo". It then
 * binds 32 TextViews by id and copies each string from the vehicle's TarjetaPropiedad into the
 * matching view. When the vehicle or its card is missing, the views keep whatever text the layout
 * gives them. onResume adds the keep-screen-on window flag and onPause clears it, so the display
 * stays lit only while this screen is in the foreground.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.DetalleVehiculo;
import com.fenvirel.nmtaxi.utils.Utils;

public class TarjetaPropiedadActivity extends Activity {

    /**
     * One view per property-card entry. Each is assigned once in onCreate from the id of the same
     * name, and filled only by the matching card getter in the try block.
     */
    private TextView txtLicenciaDeTransito, txtPlaca,txtMarca,txtLinea,txtModelo,
            txtCilindradaCc,txtColor,txtServicio,txtClaseDeVehiculo,
            txtTipoCarroceria,txtCombustible,txtCapacidadKg_Psj,
            txtNumeroDeMotor,txtReg,txtVin,txtNumeroDeSerie,txtNumeroDeChasis,txtPropietario,
            txtTipoIdentificacion,txtIdentificacion,txtRestriccionMovilidad,txtBlindaje,txtPotenciaHp,
            txtDeclaracionDeImportación,txtI_E,txtFechaImport,txtPuertas,txtLimitacionALaPropiedad,
            txtFechaMatricula,txtFechaExpLicTto,txtFechaVencimiento,txtOrganismoDeTransito;

    /**
     * Parcelable read from the launching Intent. It is null when the extras hold nothing under the
     * expected key, which the check before filling handles.
     */
    private DetalleVehiculo detalleVehiculo;
    /**
     * Tag passed to Utils.log when filling the views throws.
     */
    private final static String TAG = TarjetaPropiedadActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below. Otherwise every lookup returns
        // null and the first setText fails.
        setContentView(R.layout.tarjeta_propiedad_layout);

        // The key must match the one used by whoever starts this activity, spelling included. A
        // mismatch yields null and leaves the layout text unchanged.
        detalleVehiculo = getIntent().getExtras().getParcelable("detalletVehiculo");

        txtLicenciaDeTransito = (TextView) findViewById(R.id.txtLicenciaDeTransito);
        txtPlaca = (TextView) findViewById(R.id.txtPlaca);
        txtMarca = (TextView) findViewById(R.id.txtMarca);
        txtLinea = (TextView) findViewById(R.id.txtLinea);
        txtModelo = (TextView) findViewById(R.id.txtModelo);
        txtCilindradaCc = (TextView) findViewById(R.id.txtCilindradaCc);
        txtColor = (TextView) findViewById(R.id.txtColor);
        txtServicio = (TextView) findViewById(R.id.txtServicio);
        txtClaseDeVehiculo = (TextView) findViewById(R.id.txtClaseDeVehiculo);
        txtTipoCarroceria = (TextView) findViewById(R.id.txtTipoCarroceria);
        txtCombustible  = (TextView) findViewById(R.id.txtCombustible);
        txtCapacidadKg_Psj = (TextView) findViewById(R.id.txtCapacidadKg_Psj);
        txtNumeroDeMotor = (TextView) findViewById(R.id.txtNumeroDeMotor);
        txtReg = (TextView) findViewById(R.id.txtReg);
        txtVin = (TextView) findViewById(R.id.txtVin);
        txtNumeroDeSerie = (TextView) findViewById(R.id.txtNumeroDeSerie);
        txtNumeroDeChasis = (TextView) findViewById(R.id.txtNumeroDeChasis);
        txtPropietario = (TextView) findViewById(R.id.txtPropietario);
        txtTipoIdentificacion = (TextView) findViewById(R.id.txtTipoIdentificacion);
        txtIdentificacion = (TextView) findViewById(R.id.txtIdentificacion);
        txtRestriccionMovilidad = (TextView) findViewById(R.id.txtRestriccionMovilidad);
        txtBlindaje = (TextView) findViewById(R.id.txtBlindaje);
        txtPotenciaHp = (TextView) findViewById(R.id.txtPotenciaHp);
        txtDeclaracionDeImportación = (TextView) findViewById(R.id.txtDeclaracionDeImportación);
        txtI_E = (TextView) findViewById(R.id.txtI_E);
        txtFechaImport = (TextView) findViewById(R.id.txtFechaImport);
        txtPuertas = (TextView) findViewById(R.id.txtPuertas);
        txtLimitacionALaPropiedad = (TextView) findViewById(R.id.txtLimitacionALaPropiedad);
        txtFechaMatricula = (TextView) findViewById(R.id.txtFechaMatricula);
        txtFechaExpLicTto = (TextView) findViewById(R.id.txtFechaExpLicTto);
        txtFechaVencimiento = (TextView) findViewById(R.id.txtFechaVencimiento);
        txtOrganismoDeTransito = (TextView) findViewById(R.id.txtOrganismoDeTransito);

        // Both levels are checked because every setText below dereferences getTarjetaPropiedad().
        // With either one null, nothing is filled and no exception is raised.
        if(detalleVehiculo != null && detalleVehiculo.getTarjetaPropiedad() != null){

            // Views are filled in order. If a getter or setText throws, the views already set stay
            // filled, the rest keep their layout text, and the error is only logged.
            try{
                // getTarjetaPropiedad() is called again for each field, so every line goes back
                // through the vehicle object instead of a local reference.
                txtLicenciaDeTransito.setText(detalleVehiculo.getTarjetaPropiedad().getLicenciaTransito());
                txtPlaca.setText(detalleVehiculo.getTarjetaPropiedad().getPlaca());
                txtMarca.setText(detalleVehiculo.getTarjetaPropiedad().getMarca());
                txtLinea.setText(detalleVehiculo.getTarjetaPropiedad().getLinea());
                txtModelo.setText(detalleVehiculo.getTarjetaPropiedad().getModelo());
                txtCilindradaCc.setText(detalleVehiculo.getTarjetaPropiedad().getCilindradaCc());
                txtColor.setText(detalleVehiculo.getTarjetaPropiedad().getColor());
                txtServicio.setText(detalleVehiculo.getTarjetaPropiedad().getServicio());
                txtClaseDeVehiculo.setText(detalleVehiculo.getTarjetaPropiedad().getClaseVehiculo());
                txtTipoCarroceria.setText(detalleVehiculo.getTarjetaPropiedad().getTipoCarroceria());
                txtCombustible.setText(detalleVehiculo.getTarjetaPropiedad().getCombustible());
                txtCapacidadKg_Psj.setText(detalleVehiculo.getTarjetaPropiedad().getCapacidadKgPsj());
                txtNumeroDeMotor.setText(detalleVehiculo.getTarjetaPropiedad().getNumeroMotor());
                txtReg.setText(detalleVehiculo.getTarjetaPropiedad().getNumeroMotorReg());
                txtVin.setText(detalleVehiculo.getTarjetaPropiedad().getVin());
                txtNumeroDeSerie.setText(detalleVehiculo.getTarjetaPropiedad().getNumeroSerie());
                txtNumeroDeChasis.setText(detalleVehiculo.getTarjetaPropiedad().getNumeroChasis());
                txtPropietario.setText(detalleVehiculo.getTarjetaPropiedad().getPropietario());
                txtTipoIdentificacion.setText(detalleVehiculo.getTarjetaPropiedad().getTipoIdentificacion());
                txtIdentificacion.setText(detalleVehiculo.getTarjetaPropiedad().getIdentificacion());
                txtRestriccionMovilidad.setText(detalleVehiculo.getTarjetaPropiedad().getRestriccionMovilidad());
                txtBlindaje.setText(detalleVehiculo.getTarjetaPropiedad().getBlindaje());
                txtPotenciaHp.setText(detalleVehiculo.getTarjetaPropiedad().getPotenciaHp());
                txtDeclaracionDeImportación.setText(detalleVehiculo.getTarjetaPropiedad().getDeclaracionImportacion());
                txtI_E.setText(detalleVehiculo.getTarjetaPropiedad().getIE());
                txtFechaImport.setText(detalleVehiculo.getTarjetaPropiedad().getFechaImport());
                txtPuertas.setText(detalleVehiculo.getTarjetaPropiedad().getPuertas());
                txtLimitacionALaPropiedad.setText(detalleVehiculo.getTarjetaPropiedad().getLimitacionALaPropiedad());
                txtFechaMatricula.setText(detalleVehiculo.getTarjetaPropiedad().getFechaMatricula());
                txtFechaExpLicTto.setText(detalleVehiculo.getTarjetaPropiedad().getFechaExpLictto());
                txtFechaVencimiento.setText(detalleVehiculo.getTarjetaPropiedad().getFechaVencimiento());
                txtOrganismoDeTransito.setText(detalleVehiculo.getTarjetaPropiedad().getOrganismoTransito());

            }catch (Exception ex){
                Utils.log(TAG, ex);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Added on each resume so the card stays on screen without the display timing out while it
        // is being read.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared on pause so leaving this screen restores the normal screen timeout. The add and
        // clear must stay paired across these two callbacks.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}//end class TarjetaPropiedadActivity
